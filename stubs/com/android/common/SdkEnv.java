/*
 * Stand-in, not the real thing: the ad SDK's environment helper (com.android.common.SdkEnv),
 * which no registry serves. It gives the screen size from the display metrics, posts delayed
 * work on the main looper, writes each analytics event down in events instead of sending it,
 * and opens an app's store page with a referrer.
 */
package com.android.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.android.client.AndroidSdk;

import java.util.ArrayList;
import java.util.List;

public class SdkEnv {
    /** Every event sent, in order, as "id:category:label:value", e.g. "1:delicious:tag:2". */
    public static final List<String> events = new ArrayList<>();
    private static final SdkEnv instance = new SdkEnv();
    private static Handler handler;

    public int screenWidth;
    public int screenHeight;

    /** The shared instance, its screen size read afresh from the display metrics. */
    public static SdkEnv env() {
        DisplayMetrics metrics = AndroidSdk.getContext().getResources().getDisplayMetrics();
        instance.screenWidth = metrics.widthPixels;
        instance.screenHeight = metrics.heightPixels;
        return instance;
    }

    private static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper())
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    public static void remove(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }

    public static void sendEvent(int id, String category, String label, int value) {
        events.add(id + ":" + category + ":" + label + ":" + value);
    }

    /** Opens market://details?id=PKG&referrer=REF (no referrer part when it is null). */
    public static void openPlayStore(String packageName, String referral) {
        String url = "market://details?id=" + packageName;
        if (referral != null)
            url += "&referrer=" + Uri.encode(referral);
        Context context = AndroidSdk.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
