/*
 * Rebuilds a zag from a parcel: createFromParcel reads fields up to the header's end, taking field
 * 1 as a string list and field 2 as a string and skipping any other id. Both go to the zag
 * constructor, with null for an absent field; newArray supplies zag arrays.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

public final class ListStringCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zag[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The value returned is the end position of this object's data, which bounds the loop
        // below.
        int beginHeader = ParcelReader.beginHeader(parcel);
        ArrayList<String> list = null;
        String str = null;
        while (parcel.dataPosition() < beginHeader) {
            int readFieldHeader = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.fieldId(readFieldHeader);
            if (fieldId == 1) {
                list = ParcelReader.readList(parcel, readFieldHeader);
            } else if (fieldId != 2) {
                ParcelReader.skipField(parcel, readFieldHeader);
            } else {
                str = ParcelReader.readString(parcel, readFieldHeader);
            }
        }
        ParcelReader.endHeader(parcel, beginHeader);
        return new zag(list, str);
    }
}
