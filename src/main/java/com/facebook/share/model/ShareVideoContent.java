package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bundles a video share's description, title, optional preview photo and video, written to a
 * parcel after the base content fields in that order and read back in the same order by the parcel
 * constructor.
 */
public final class ShareVideoContent extends ShareContent<ShareVideoContent, Object> implements ShareModel {
    public static final Parcelable.Creator<ShareVideoContent> CREATOR = new Parcelable.Creator<ShareVideoContent>() {
        @Override
        public final ShareVideoContent[] newArray(int size) {
            return new ShareVideoContent[size];
        }

        @Override
        public final ShareVideoContent createFromParcel(Parcel parcel) {
            return new ShareVideoContent(parcel);
        }
    };
    public final String contentDescription;
    public final String contentTitle;
    public final SharePhoto previewPhoto;
    public final ShareVideo video;

    ShareVideoContent(Parcel parcel) {
        super(parcel);
        contentDescription = parcel.readString();
        contentTitle = parcel.readString();
        SharePhoto.Builder previewPhotoBuilder = new SharePhoto.Builder().readFrom(parcel);
        // A preview with neither caption nor image URL counts as absent, so previewPhoto comes
        // back null.
        if (previewPhotoBuilder.caption == null && previewPhotoBuilder.imageUrl == null) {
            previewPhoto = null;
        } else {
            previewPhoto = previewPhotoBuilder.build();
        }
        ShareVideo.Builder videoBuilder = new ShareVideo.Builder().readFrom(parcel);
        // video is never null after reading: a null parcelled video still yields a ShareVideo,
        // with a null localUrl.
        video = new ShareVideo(videoBuilder);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(contentDescription);
        parcel.writeString(contentTitle);
        parcel.writeParcelable(previewPhoto, 0);
        parcel.writeParcelable(video, 0);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
