package com.dorrenia.wish.util;

import com.dorrenia.wish.application.WishApplication;

public class TabletUtil {

    /**
     * A tablet's smallest screen width is 600dp or more.
     */
    public static boolean isTablet() {
        return WishApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
