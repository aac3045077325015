/*
 * Unpacks incoming binder transactions for the sign-in callback interface named by the descriptor.
 * For each known transaction code, handleTransaction reads its arguments from the data parcel, and
 * only code 8 reaches onSignInResponse, which subclasses implement.
 */
package signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import binder.BinderStub;
import binder.ParcelHelper;

public abstract class SignInCallbacksBase extends BinderStub implements SignInCallbacksListener {
	public SignInCallbacksBase() {
		super("com.google.android.gms.signin.internal.ISignInCallbacks");
	}

	@Override
	protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
		// Only transaction 8 is forwarded; the others are read and ignored
		switch (code) {
			case 3:
				ParcelHelper.readParcelable(data, ConnectionResult.CREATOR);
				ParcelHelper.readParcelable(data, zaa.CREATOR);
				break;
			case 4:
			case 6:
				ParcelHelper.readParcelable(data, Status.CREATOR);
				break;
			case 7:
				ParcelHelper.readParcelable(data, Status.CREATOR);
				ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
				break;
			case 8:
				this.onSignInResponse(ParcelHelper.readParcelable(data, zak.CREATOR));
				break;
			case 9:
				ParcelHelper.readParcelable(data, zag.CREATOR);
				break;
			default:
				return false;
		}

		// Each recognised code writes a no-exception header to the reply and returns true. Unknown
		// codes return false without writing to the reply.
		reply.writeNoException();
		return true;
	}
}
