/*
 * Links a row of child views to a ViewPager: setUpWithViewPager gives each child a click handler
 * that reports its index to the listener, and listens to the pager so the tab of the selected page
 * gets the selected state and the highlight colour.
 */
package com.dornelor.speed.test.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tab bar under the pager: each child view is a tab. A tap on a tab tells the listener, and
 * the pager's current page marks its tab as selected.
 */
public class YzzTab extends LinearLayout {
    private OnTabSelecterListener listener;

    public interface OnTabSelecterListener {
        void onTabClick(int position, View v);
    }

    public YzzTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonTabSelecterListener(OnTabSelecterListener listener) {
        this.listener = listener;
    }

    /**
     * Only children present at this call get click handlers. A tap does not change the page
     * itself, so the listener must move the pager for the highlight to follow.
     */
    public void setUpWithViewPager(ViewPager viewPager) {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabClick(position, v);
                    }
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Adding the listener does not report the page already showing, so the initial tab is
        // marked here.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position ? 0xFF1E88E5 : 0xFF263238);
        }
    }
}
