package unnamed;

import android.view.View;

public class ViewTreeOwners {
    /**
     * Stores the given owner in the view's tag.
     */
    public static void setViewModelStoreOwner(
            View view,
            ViewModelStoreOwner viewModelStoreOwner
    ) {
        // Stored under a dedicated id key, so the plain tag is untouched. Calling again replaces
        // the earlier owner.
        view.setTag(
                ViewTreeIds.view_tree_view_model_store_owner,
                viewModelStoreOwner
        );

    }
}
