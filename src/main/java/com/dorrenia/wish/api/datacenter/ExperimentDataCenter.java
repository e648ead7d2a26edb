package com.dorrenia.wish.api.datacenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrenia.wish.application.WishApplication;

/**
 * The experiment buckets this install is in. There is no experiment server in this build: each
 * bucket is read from the app's shared preferences ("experiments"), keyed by experiment name.
 */
public class ExperimentDataCenter {

    public static final String PREFERENCES_NAME = "experiments";
    public static final String EXPERIMENT_REDESIGNED_PHOTO_VIEWER_WITH_NO_TABS = "mobile_redesigned_photo_viewer_with_no_tabs";
    public static final String BUCKET_SHOW = "show";

    private static final ExperimentDataCenter sInstance = new ExperimentDataCenter();

    public static ExperimentDataCenter getInstance() {
        return sInstance;
    }

    public boolean shouldSeeRedesignedPhotoViewerWithNoTabs() {
        return BUCKET_SHOW.equals(getBucket(EXPERIMENT_REDESIGNED_PHOTO_VIEWER_WITH_NO_TABS));
    }

    private String getBucket(String experimentName) {
        SharedPreferences preferences = WishApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(experimentName, null);
    }
}
