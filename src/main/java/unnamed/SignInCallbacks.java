/*
 * Relays sign-in and connection callbacks for one client to a ClientManager. A sign-in success
 * stores its response and scopes, and the client receives them only once the callbacks are also
 * marked signed in. Both orders work, because either path calls sendSignInIfReady. Connection
 * failures are posted to the manager's handler; sign-in failures go to the ClientConnection
 * registered for this apiKey, if there is one.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class SignInCallbacks implements BaseClient.ConnectionProgressCallbacks, SignInListener {

    public final ClientManager manager;
    public final com.google.android.gms.common.api.a.f client;
    public final ApiKey<?> apiKey;
    /**
     * Both stay null until a success with non-null arguments arrives.
     */
    public SignInResponse signInResponse = null;
    public Set<Scope> scopes = null;
    public boolean signedIn = false;

    public SignInCallbacks(ClientManager clientManager, com.google.android.gms.common.api.a.f client, ApiKey<?> apiKey) {
        this.manager = clientManager;
        this.client = client;
        this.apiKey = apiKey;
    }

    public static com.google.android.gms.common.api.a.f clientOf(SignInCallbacks callbacks) {
        return callbacks.client;
    }

    public static ApiKey<?> apiKeyOf(SignInCallbacks callbacks) {
        return callbacks.apiKey;
    }

    // The flag argument is not read; the callbacks are always marked as signed in.
    public static void markSignedIn(SignInCallbacks callbacks, boolean signedIn) {
        callbacks.signedIn = true;
    }

    public static void trySendSignIn(SignInCallbacks callbacks) {
        callbacks.sendSignInIfReady();
    }

    @Override
    public final void onFailure(ConnectionResult connectionResult) {
        // The failure is handled on the manager's handler thread, not on the calling thread.
        ClientManager.getHandler(this.manager).post(new ConnectionFailureRunnable(this, connectionResult));
    }

    @Override
    public final void onSignInFailure(ConnectionResult connectionResult) {
        // No connection registered under this apiKey means the failure is dropped.
        ClientConnection o = (ClientConnection) ClientManager.getClientConnections(this.manager).get(this.apiKey);
        if (o != null) {
            o.onSignInFailed(connectionResult);
        }
    }

    @Override
    public final void onSignInSuccess(SignInResponse signInResponse, Set<Scope> set) {
        // A null response or scope set is logged and turned into a sign-in failure instead of
        // being stored.
        if (signInResponse == null || set == null) {
            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
            onSignInFailure(new ConnectionResult(4));
            return;
        }
        this.signInResponse = signInResponse;
        this.scopes = set;
        sendSignInIfReady();
    }

    public final void sendSignInIfReady() {
        // Needs both the signed-in flag and a stored response; whichever arrives second triggers
        // the send.
        if (!this.signedIn || this.signInResponse == null) {
            return;
        }
        this.client.n(this.signInResponse, this.scopes);
    }
}
