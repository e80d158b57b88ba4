// Replacement of the share SDK's class com.facebook.share.model.ShareContent, written from its callers; not the real one.
package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of share contents. This replacement carries no fields of its own, so it reads and
 * writes nothing; subclasses still call through it to keep their parcel layout explicit.
 *
 * @param <P> the concrete content type
 * @param <E> the type of its builder
 */
public abstract class ShareContent<P, E> implements Parcelable {

    /**
     * The SDK's version reads shared fields, like contentUrl, here.
     */
    protected ShareContent(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
