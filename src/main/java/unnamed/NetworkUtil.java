package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;

/** Connectivity state from ConnectivityManager, and the "no network" messages. */
public class NetworkUtil {
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    public static boolean isNetworkAvailable(Context context) { return isConnected(context); }
    public static boolean isOnline(Context context) { return isConnected(context); }

    public static void showNetworkAlert(Activity activity, String title) {
        if (!activity.isFinishing())
            new AlertDialog.Builder(activity).setTitle(title).setMessage(R.string.network_problem)
                    .setPositiveButton(android.R.string.ok, null).show();
    }
    public static void showNoNetworkDialog(Activity activity) { showNetworkAlert(activity, activity.getString(R.string.app_name)); }
    public static void showNetworkError(Activity activity) { showNoConnectionMessage(activity); }
    public static void showNoConnectionMessage(Activity activity) { Toast.makeText(activity, R.string.network_problem, Toast.LENGTH_LONG).show(); }
}
