package com.dorrenia.wish.analytics;

import android.util.Log;

/**
 * Stand-in: no analytics service is part of this build, so each event is written to the Android
 * log under this class's tag.
 */
public class WishAnalyticsLogger {

    public static final String TAG = "WishAnalyticsLogger";

    public enum WishAnalyticsEvent {
        IMPRESSION_MOBILE_THUMBNAIL_VIEWER
    }

    public static void trackEvent(WishAnalyticsEvent event) {
        Log.i(TAG, "event " + event);
    }
}
