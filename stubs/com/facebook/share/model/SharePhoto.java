// Replacement of the share SDK's class com.facebook.share.model.SharePhoto, written from its callers; not the real one.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** A photo: an image Uri and a caption, either of which may be null. */
public final class SharePhoto implements Parcelable {
    public static final Parcelable.Creator<SharePhoto> CREATOR = new Parcelable.Creator<SharePhoto>() {
        @Override
        public SharePhoto[] newArray(int size) {
            return new SharePhoto[size];
        }

        @Override
        public SharePhoto createFromParcel(Parcel parcel) {
            return new SharePhoto(parcel);
        }
    };
    /**
     * These are public fields here; the SDK's SharePhoto extends ShareMedia, uses getters, and
     * also holds a bitmap and a user-generated flag.
     */
    public final Uri imageUrl;
    public final String caption;

    private SharePhoto(SharePhoto.Builder builder) {
        imageUrl = builder.imageUrl;
        caption = builder.caption;
    }

    SharePhoto(Parcel parcel) {
        imageUrl = parcel.readParcelable(Uri.class.getClassLoader());
        caption = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(imageUrl, 0);
        parcel.writeString(caption);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder {
        Uri imageUrl;
        String caption;

        /** Reads a SharePhoto written with writeParcelable; leaves the builder as it is when that was null. */
        final SharePhoto.Builder readFrom(Parcel parcel) {
            SharePhoto photo = parcel.readParcelable(SharePhoto.class.getClassLoader());
            if (photo != null) {
                imageUrl = photo.imageUrl;
                caption = photo.caption;
            }
            return this;
        }

        /**
         * Package-private here, unlike the SDK's public build().
         */
        final SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
