/*
 * Stand-in, not the real thing: the app's ad, rating and privacy SDK (com.android.client), which
 * no registry serves. It shows no ads and asks no server; it keeps the application context for
 * the other SDK stand-ins and writes down each call in calls, so that the app's code runs and can
 * be watched. rateUs opens the app's store page, as a rating prompt leads to.
 */
package com.android.client;

import android.content.Context;

import com.dornelor.speed.test.util.AppStoreHelper;

import java.util.ArrayList;
import java.util.List;

public class AndroidSdk {
    /** Every call made, in order: "rateUs", "resetGDPR", "showFullAd:gift", "track:Loading". */
    public static final List<String> calls = new ArrayList<>();
    /** Whether the privacy (GDPR) consent applies; false unless set. */
    public static boolean gdpr;
    /** The SDK's remote extra data, a JSON text; "{}" sets no interval. */
    public static String extraData = "{}";
    private static Context context;

    public static void onCreate(Context c) {
        context = c.getApplicationContext();
        calls.clear();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean hasGDPR() {
        return gdpr;
    }

    public static void resetGDPR() {
        calls.add("resetGDPR");
    }

    public static void rateUs() {
        calls.add("rateUs");
        AppStoreHelper.openStore(context, context.getPackageName());
    }

    public static void showFullAd(String scene) {
        calls.add("showFullAd:" + scene);
    }

    public static void track(String category, String action, String label, int value) {
        calls.add("track:" + category);
    }

    public static String getExtraData() {
        return extraData;
    }
}
