/*
 * Controller over ew1 states, built on the tracker that k93.c(context, taskExecutor).d() returns.
 * b selects work specs whose j.b() equals iw1.NOT_ROAMING. From API 24, c returns true unless
 * state.a() and state.c() both hold. Below 24, c checks only state.a() and logs a message through
 * qh1 on every call.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class NetworkNotRoamingController extends m10<ew1> {
    public static final String TAG = qh1.f("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, z33 taskExecutor) {
        super(k93.c(context, taskExecutor).d());
    }

    @Override
    public boolean b(dp3 workSpec) {
        return workSpec.j.b() == iw1.NOT_ROAMING;
    }

    @Override
    public boolean c(ew1 state) {
        if ( Build.VERSION.SDK_INT >=  24) {
            return !(state.a() && state.c());
        } else {
            qh1.c().a(TAG,
                    "Not-roaming network constraint is not supported before API 24, "
                            + "only checking for connected state.");
            return !state.a();
        }
    }
}
