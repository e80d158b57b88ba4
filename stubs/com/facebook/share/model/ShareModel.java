// Replacement of the share SDK's class com.facebook.share.b.q, written from its callers; not the real one.
package com.facebook.share.b;

import android.os.Parcelable;

/** Marker for share models that can travel in a Parcel. */
public interface q extends Parcelable {
}
