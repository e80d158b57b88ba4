package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a video's local Uri on top of ShareMedia's fields and parcels it after them. A parcel is
 * rebuilt either through CREATOR or by Builder.readFrom(Parcel), which reads a whole ShareVideo
 * written with writeParcelable and copies its fields into the builder.
 */
public final class ShareVideo extends ShareMedia {
    public static final Parcelable.Creator<ShareVideo> CREATOR = new Parcelable.Creator<ShareVideo>() {
        @Override
        public final ShareVideo[] newArray(int size) {
            return new ShareVideo[size];
        }

        @Override
        public final ShareVideo createFromParcel(Parcel parcel) {
            return new ShareVideo(parcel);
        }
    };
    public final Uri localUrl;

    ShareVideo(ShareVideo.Builder builder) {
        super(builder);
        localUrl = builder.localUrl;
    }

    ShareVideo(Parcel parcel) {
        super(parcel);
        // Must read in the order writeToParcel writes: the base fields first, then the Uri.
        localUrl = parcel.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(localUrl, 0);
    }

    @Override
    public final ShareMedia.Type getMediaType() {
        return ShareMedia.Type.VIDEO;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final class Builder extends ShareMedia.Builder {
        Uri localUrl;

        @Override
        public final ShareMedia.Builder readFrom(ShareMedia content) {
            // Content that is not a ShareVideo fails this cast with a ClassCastException.
            return readFrom((ShareVideo) content);
        }

        private ShareVideo.Builder readFrom(ShareVideo content) {
            // A null source, as read back for a null parcelable, leaves the builder unchanged,
            // with a null localUrl.
            if (content == null) {
                return this;
            }
            ShareVideo.Builder builder = (ShareVideo.Builder) super.readFrom(content);
            builder.localUrl = content.localUrl;
            return builder;
        }

        final ShareVideo.Builder readFrom(Parcel parcel) {
            return readFrom((ShareVideo) parcel.readParcelable(ShareVideo.class.getClassLoader()));
        }
    }
}
