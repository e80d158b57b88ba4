/*
 * Stand-in, not the real thing: the ad SDK's banner of other ads (BannerFactory), which no
 * registry serves. It builds a horizontal row of square GifViews, one for each registered ad
 * other than the one shown; a tap on one passes that ad to the listener. The banner JSON is not
 * read. Each GifView's tag is its AdItem.
 */
package com.support.delicious;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.view.GifView;
import com.support.google.AdManager;

import java.util.Map;

import org.json.JSONObject;

public class BannerFactory {
    public interface OnAdSelectedListener {
        void onAdSelected(GifView gifView, AdManager.AdItem item);
    }

    public static View createBanner(Context context, int appId, JSONObject banner, int height,
                                    final OnAdSelectedListener listener) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (Map.Entry<Integer, AdManager.AdItem> entry : AdManager.getInstance().ads.entrySet()) {
            if (entry.getKey() == appId)
                continue;
            final AdManager.AdItem item = entry.getValue();
            final GifView gifView = new GifView(context);
            gifView.setTag(item);
            gifView.setContentDescription(item.packageName);
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdSelected(gifView, item);
                }
            });
            row.addView(gifView, new LinearLayout.LayoutParams(height, height));
        }
        return row;
    }
}
