/*
 * Receives binder transactions for the sign-in callbacks descriptor and turns them into
 * SignInCallbacks calls. dispatchTransaction reads each known code's typed arguments and finishes
 * the read; only code 8 passes its zak on to onSignInResult, which subclasses implement, while
 * codes 3, 4, 6, 7 and 9 are read and dropped. Unknown codes return false, and handled ones write
 * a no-exception reply.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import ipc.ParcelUtils;
import ipc.Stub;

public abstract class SignInCallbacksStub extends Stub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i == 3) {
            ParcelUtils.readTypedItem(parcel, ConnectionResult.CREATOR);
            ParcelUtils.readTypedItem(parcel, zaa.CREATOR);
            ParcelUtils.finishRead(parcel);
        } else if (i != 4) {
            switch (i) {
                case 6:
                    ParcelUtils.readTypedItem(parcel, Status.CREATOR);
                    ParcelUtils.finishRead(parcel);
                    break;
                case 7:
                    ParcelUtils.readTypedItem(parcel, Status.CREATOR);
                    ParcelUtils.readTypedItem(parcel, GoogleSignInAccount.CREATOR);
                    ParcelUtils.finishRead(parcel);
                    break;
                case 8:
                    zak result = (zak) ParcelUtils.readTypedItem(parcel, zak.CREATOR);
                    ParcelUtils.finishRead(parcel);
                    onSignInResult(result);
                    break;
                case 9:
                    ParcelUtils.readTypedItem(parcel, zag.CREATOR);
                    ParcelUtils.finishRead(parcel);
                    break;
                default:
                    return false;
            }
        } else {
            ParcelUtils.readTypedItem(parcel, Status.CREATOR);
            ParcelUtils.finishRead(parcel);
        }
        parcel2.writeNoException();
        return true;
    }
}
