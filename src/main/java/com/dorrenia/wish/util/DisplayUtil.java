/*
 * Reports whether the application's current configuration is in landscape orientation, read afresh
 * on every call.
 */
package com.dorrenia.wish.util;

import android.content.res.Configuration;

import com.dorrenia.wish.application.WishApplication;

public class DisplayUtil {

    public static boolean isLandscape() {
        return WishApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
