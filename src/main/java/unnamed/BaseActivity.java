package unnamed;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens: an AppCompatActivity whose support action bar the screens reach under several names. */
public class BaseActivity extends AppCompatActivity {
    public ActionBar getActionBarHost() { return getSupportActionBar(); }
    public ActionBar getActionBarCompat() { return getSupportActionBar(); }
    public ActionBar getActionBarView() { return getSupportActionBar(); }
    public ActionBar getTitleBar() { return getSupportActionBar(); }
    public ActionBar getToolbar() { return getSupportActionBar(); }
}
