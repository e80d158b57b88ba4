/*
 * Loads two typefaces from the app's assets and hands out FontTextView instances that use them,
 * through a lazily created shared instance. The typefaces are static and every constructor call
 * reloads them, so a direct new FontManager replaces them for all views created afterwards.
 */
package com.dornelor.speed.test.util;

import android.content.Context;
import android.graphics.Typeface;

import com.dornelor.speed.test.myview.FontTextView;

public class FontManager {
    public static FontManager instance;
    private Context context;
    private static Typeface titleFont;
    private static Typeface bodyFont;

    public FontManager(Context context) {
        this.context=context;
        titleFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Kenzo Regular.otf");
        bodyFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Aerovias_Brasil_NF.ttf");
    }

    public static FontManager getInstance(Context context) {
        // Once an instance exists, the context passed on later calls is ignored.
        if (instance == null)
            instance = new FontManager(context);
        return instance;
    }

    public FontTextView createBodyView() {
        return new FontTextView(bodyFont);
    }

    public FontTextView createTitleView() {
        return new FontTextView(titleFont);
    }
}
