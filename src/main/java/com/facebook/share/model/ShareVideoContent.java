package com.facebook.share.b;

import android.os.Parcel;
import android.os.Parcelable;

public final class z extends f<z, Object> implements q {
    public static final Parcelable.Creator<z> CREATOR = new Parcelable.Creator<z>() {
        @Override
        public final z[] newArray(int size) {
            return new z[size];
        }

        @Override
        public final z createFromParcel(Parcel parcel) {
            return new z(parcel);
        }
    };
    public final String a;
    public final String b;
    public final v c;
    public final y d;

    z(Parcel parcel) {
        super(parcel);
        a = parcel.readString();
        b = parcel.readString();
        v.a contentBuilder = new v.a().a(parcel);
        if (contentBuilder.c == null && contentBuilder.b == null) {
            c = null;
        } else {
            c = contentBuilder.a();
        }
        y.a videoBuilder = new y.a().a(parcel);
        d = new y(videoBuilder, (byte) 0);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(a);
        parcel.writeString(b);
        parcel.writeParcelable(c, 0);
        parcel.writeParcelable(d, 0);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
