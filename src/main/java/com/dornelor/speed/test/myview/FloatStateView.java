/*
 * Shows the floating speed label as centred white text on a translucent dark background, whose
 * corners setDragState reshapes as the bubble moves; it starts in the left-docked shape.
 */
package com.dornelor.speed.test.myview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.dornelor.speed.test.util.AppStoreHelper;

/**
 * The floating bubble: the speed text on a rounded background. width and height are the window's
 * size. The drag state shapes the background: 0 while dragged, round on all sides; 1 resting at
 * the left edge and 2 at the right, flat on the side that meets the edge.
 */
public class FloatStateView extends TextView {
    public int width = AppStoreHelper.dpToPx(72);
    public int height = AppStoreHelper.dpToPx(28);
    private final GradientDrawable background = new GradientDrawable();

    public FloatStateView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        background.setColor(0xCC263238);
        setBackground(background);
        setDragState(1);
    }

    public void setSpeedText(String text) {
        setText(text);
    }

    public void setDragState(int state) {
        // The radius is half the height, so rounded ends are full semicircles, 14 dp at the
        // default height; any state but 1 or 2 rounds all four corners.
        float r = height / 2f;
        float left = state == 1 ? 0 : r;
        float right = state == 2 ? 0 : r;
        // The eight radii are x,y pairs clockwise from top-left, so state 1 flattens both left
        // corners and state 2 both right ones.
        background.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
    }
}
