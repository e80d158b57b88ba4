// Replacement of the share SDK's class com.facebook.share.model.ShareMedia, written from its callers; not the real one.
package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of shareable media. This replacement carries no fields of its own, so its builder copy,
 * parcel constructor and writeToParcel have nothing to move; subclasses add their fields.
 */
public abstract class ShareMedia implements Parcelable {

    protected ShareMedia(ShareMedia.Builder builder) {
    }

    protected ShareMedia(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    /** The kind of media this is. */
    public abstract ShareMedia.Type getMediaType();

    public enum Type {
        PHOTO,
        VIDEO
    }

    public abstract static class Builder {

        /** Copies the fields of {@code media} known to this class into the builder. */
        public ShareMedia.Builder readFrom(ShareMedia media) {
            // The SDK's builder copies the media's parameters here; this one changes nothing.
            return this;
        }
    }
}
