/*
 * Callbacks for a menu's creation, preparation, item selection and destruction.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface MenuCallback {
	void onMenuCreated(Menu menu, MenuInflater inflater);
	void onMenuDestroyed(Menu menu);
	boolean onMenuItemSelected(MenuItem menuItem);
	void onMenuPrepared(Menu menu);
}
