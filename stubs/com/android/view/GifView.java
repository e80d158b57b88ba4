/*
 * Stand-in, not the real thing: the ad SDK's animated icon view (com.android.view.GifView),
 * which no registry serves. Here it is a plain ImageView, a solid amber square for one ad's place
 * in the banner; it plays no GIF.
 */
package com.android.view;

import android.content.Context;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFB300);
    }
}
