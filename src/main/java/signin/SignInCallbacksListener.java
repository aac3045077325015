/*
 * A binder interface with the one callback for a sign-in response.
 */
package signin;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacksListener extends IInterface {
	void onSignInResponse(zak response);
}
