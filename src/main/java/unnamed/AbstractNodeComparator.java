/*
 * Declares a comparison hook for nodes, taking two integer parameters.
 */
package unnamed;

public abstract class AbstractNodeComparator extends BaseNode {
	public abstract boolean compareNodes(BaseNode base, int facts, int arg);
}
