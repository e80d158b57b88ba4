/*
 * Stand-in, not the real thing: the ad SDK's ad registry (com.support.google.AdManager), which
 * no registry serves. It fetches nothing: ads holds the ads by app id, and whoever uses the
 * stand-in (a test) puts them there.
 */
package com.support.google;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdManager {
    private static final AdManager instance = new AdManager();

    /** The registered ads by app id, in the order they were put. */
    public final Map<Integer, AdItem> ads = new LinkedHashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    public static class AdItem {
        /** Cached as "video" + videoName. */
        public String videoName;
        /** Cached as "down" + buttonImage; "" for the plain "Download" button. */
        public String buttonImage = "";
        /** The button's centre, as a fraction of the screen height. */
        public float buttonPosition;
        /** Milliseconds before the button shows; 0 shows it at once. */
        public long buttonDelay;
        public String packageName;
    }
}
