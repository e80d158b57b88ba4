/*
 * Applies one typeface to the spanned text both when it is measured and when it is drawn, so
 * widths and line breaks match the glyphs painted.
 */
package com.dornelor.speed.test.myview;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that sets its typeface on the text it covers.
 */
public class FontTextView extends MetricAffectingSpan {
    private final Typeface typeface;

    public FontTextView(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
