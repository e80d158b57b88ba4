// Replacement of the share SDK's class com.facebook.share.b.v, written from its callers; not the real one.
package com.facebook.share.b;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** A photo: an image Uri and a caption, either of which may be null. */
public final class v implements Parcelable {
    public static final Parcelable.Creator<v> CREATOR = new Parcelable.Creator<v>() {
        @Override
        public v[] newArray(int size) {
            return new v[size];
        }

        @Override
        public v createFromParcel(Parcel parcel) {
            return new v(parcel);
        }
    };
    public final Uri b;
    public final String c;

    private v(v.a builder) {
        b = builder.b;
        c = builder.c;
    }

    v(Parcel parcel) {
        b = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        c = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(b, 0);
        parcel.writeString(c);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class a {
        /** The image Uri. */
        Uri b;
        /** The caption. */
        String c;

        /** Reads a v written with writeParcelable; leaves the builder as it is when that was null. */
        final v.a a(Parcel parcel) {
            v photo = (v) parcel.readParcelable(v.class.getClassLoader());
            if (photo != null) {
                b = photo.b;
                c = photo.c;
            }
            return this;
        }

        final v a() {
            return new v(this);
        }
    }
}
