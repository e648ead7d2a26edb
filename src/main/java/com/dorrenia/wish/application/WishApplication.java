package com.dorrenia.wish.application;

import android.app.Application;

/**
 * The app's Application. getInstance() gives the running one, for code that has no context.
 */
public class WishApplication extends Application {

    private static WishApplication sInstance;

    public static WishApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
