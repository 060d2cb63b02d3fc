/*
 * Single-method interface whose implementations return an object for a given ViewGroup.
 */
package unnamed;

import android.view.ViewGroup;

public interface FragmentProvider {
    androidx.fragment.app.n createFragment(ViewGroup viewGroup);
}
