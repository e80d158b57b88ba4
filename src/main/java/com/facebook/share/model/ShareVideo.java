package com.facebook.share.b;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class y extends i {
    public static final Parcelable.Creator<y> CREATOR = new Parcelable.Creator<y>() {
        @Override
        public final y[] newArray(int size) {
            return new y[size];
        }

        @Override
        public final y createFromParcel(Parcel parcel) {
            return new y(parcel);
        }
    };
    public final Uri b_3;

    // Package-visible entry to the private builder constructor; the byte only tells the two apart.
    y(y.a builder, byte ignored) {
        this(builder);
    }

    private y(y.a builder) {
        super(builder);
        b_3 = builder.b;
    }

    y(Parcel parcel) {
        super(parcel);
        b_3 = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(b_3, 0);
    }

    @Override
    public final i.b a() {
        return i.b.VIDEO;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final class a extends i.a {
        Uri b;

        @Override
        public final i.a a(i content) {
            return a((y) content);
        }

        private y.a a(y content) {
            if (content == null) {
                return this;
            }
            y.a builder = (y.a) super.a(content);
            builder.b = content.b_3;
            return builder;
        }

        final y.a a(Parcel parcel) {
            return a((y) parcel.readParcelable(y.class.getClassLoader()));
        }
    }
}
