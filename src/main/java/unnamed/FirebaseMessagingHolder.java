/*
 * Exposes the given FirebaseMessaging through a final field wherever a ServiceFactory.Provider is
 * expected.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Holds a {@link FirebaseMessaging} instance.
 */
public final class FirebaseMessagingHolder implements ServiceFactory.Provider {
  public final FirebaseMessaging messaging;

  public FirebaseMessagingHolder(FirebaseMessaging messaging) {
    this.messaging = messaging;
  }

}
