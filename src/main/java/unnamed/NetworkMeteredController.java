/*
 * Evaluates a metered-network constraint for work specs, using a tracker built from the context
 * and task executor.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class NetworkMeteredController extends ConstraintController<NetworkState> {
  public static final String TAG = Logger.f("NetworkMeteredCtrlr");

  public NetworkMeteredController(
      Context context, TaskExecutor taskExecutor) {
    super(ConstraintTrackers.c(context, taskExecutor).d());
  }

  @Override
  public boolean b(WorkSpec workSpec) {
    return workSpec.j.b() == NetworkType.METERED;
  }

  @Override
  public boolean c(NetworkState networkState) {
    // Below API 26 only a() decides the result and a warning is logged; from API 26 on, the result
    // is true unless both a() and b() hold.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      Logger.c().a(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
      return !networkState.a();
    }
    return !(networkState.a() && networkState.b());
  }
}
