package unnamed;

public class SystemTimeSource implements TimeSource {
   @Override
   public long now() {
      return System.currentTimeMillis();
   }
}
