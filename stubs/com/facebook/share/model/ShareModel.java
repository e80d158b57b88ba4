// Replacement of the share SDK's class com.facebook.share.model.ShareModel, written from its callers; not the real one.
package com.facebook.share.model;

import android.os.Parcelable;

/** Marker for share models that can travel in a Parcel. */
public interface ShareModel extends Parcelable {
}
