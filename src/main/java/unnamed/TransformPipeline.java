/*
 * Configures itself at construction with ordering 1 and three stages added in order: Step(2),
 * Transform, then Step(1).
 */
package unnamed;

public class TransformPipeline extends Pipeline {
   public TransformPipeline() {
      this.buildPipeline();
   }

   public final void buildPipeline() {
      this.setOrdering(1);
      this.add(new Step(2))
              .add(new Transform())
              .add(new Step(1));
   }
}
