// Stand-in for the app's wrapper of the Ezetap card-terminal SDK (not served): no card device exists on this host, so nothing is charged.
package unnamed;

import android.app.Activity;
import android.widget.Toast;

public class PaymentHelper {
    public static void initializeDevice(Activity activity) {
        Toast.makeText(activity, "Card payment device not available", Toast.LENGTH_LONG).show();
    }

    public static void startPayment(String orderId, String amount, Activity activity) {
        Toast.makeText(activity, "Card payment device not available: order " + orderId + " not charged", Toast.LENGTH_LONG).show();
    }
}
