package com.dorrenia.wish.analytics;

import android.util.Log;

/**
 * Stand-in: no analytics service is part of this build, so each page view is written to the
 * Android log under this class's tag.
 */
public class GoogleAnalyticsLogger {

    public static final String TAG = "GoogleAnalyticsLogger";

    public enum PageViewType {
        ONE_CLICK_BUY,
        THUMBNAIL_VIEWER
    }

    public static void logPageView(PageViewType pageViewType) {
        Log.i(TAG, "page view " + pageViewType);
    }
}
