// Replacement of the share SDK's class com.facebook.share.b.i, written from its callers; not the real one.
package com.facebook.share.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of shareable media. This replacement carries no fields of its own, so its builder copy,
 * parcel constructor and writeToParcel have nothing to move; subclasses add their fields.
 */
public abstract class i implements Parcelable {

    protected i(i.a builder) {
    }

    protected i(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    /** The kind of media this is. */
    public abstract i.b a();

    public enum b {
        PHOTO,
        VIDEO
    }

    public abstract static class a {

        /** Copies the fields of {@code media} known to this class into the builder. */
        public i.a a(i media) {
            return this;
        }
    }
}
