/*
 * Binds the client to an Activity; startRequest executes a StartRequestCall built on this client.
 */
package unnamed;

import android.app.Activity;

public final class ActivityTask extends ActivityClient {
  public ActivityTask(final Activity activity) {
    super(activity);
  }

  @Override
  public final AsyncResult<Void> startRequest() {
    return execute(new StartRequestCall(this));
  }
}
