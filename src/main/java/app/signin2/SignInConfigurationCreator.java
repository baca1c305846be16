/*
 * Parcelable creator that rebuilds a SignInConfiguration from a parcel by walking its tagged
 * fields until the end position is reached.
 */
package app.signin2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import p0.a_2;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = a_2.F(parcel);
        String str = null;
        GoogleSignInOptions googleSignInOptions = null;
        // Field 2 supplies the string and field 5 the GoogleSignInOptions. Any other field ID is
        // skipped, and a field that never appears stays null in the result.
        while (parcel.dataPosition() < end) {
            int header = a_2.y(parcel);
            int fieldId = a_2.u(header);
            if (fieldId == 2) {
                str = a_2.o(parcel, header);
            } else if (fieldId != 5) {
                a_2.E(parcel, header);
            } else {
                googleSignInOptions = (GoogleSignInOptions) a_2.n(parcel, header, GoogleSignInOptions.CREATOR);
            }
        }
        a_2.t(parcel, end);
        return new SignInConfiguration(str, googleSignInOptions);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Returns an array of the requested size with every element null.
        return new SignInConfiguration[size];
    }
}
