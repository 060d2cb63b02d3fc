/*
 * Reports a sign-in outcome: a failure result, or a response with a set of scopes.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public interface SignInListener {
    void onSignInFailure(ConnectionResult connectionResult);

    void onSignInSuccess(SignInResponse signInResponse, Set<Scope> set);
}
