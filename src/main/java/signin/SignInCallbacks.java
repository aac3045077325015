package signin;

import com.google.android.gms.signin.internal.zak;

/**
 * Default ISignInCallbacks binder that ignores sign-in responses.
 */
public class SignInCallbacks extends SignInCallbacksBase {
	/**
	 * Binds the ISignInCallbacks descriptor through the base class but drops every forwarded
	 * sign-in response.
	 */
	@Override
	public void onSignInResponse(zak response) {
	}
}
