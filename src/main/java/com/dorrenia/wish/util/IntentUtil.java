/*
 * Static wrappers that pass straight through to the matching Intent extra methods, adding no
 * checks or conversions of their own.
 */
package com.dorrenia.wish.util;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads and writes parcelable intent extras.
 */
public class IntentUtil {

    public static Parcelable getParcelableExtra(Intent intent, String key) {
        return intent.getParcelableExtra(key);
    }

    public static void putParcelableArrayListExtra(Intent intent, String key, ArrayList<? extends Parcelable> list) {
        intent.putParcelableArrayListExtra(key, list);
    }

    /**
     * The type argument T is chosen by the caller and is not checked against the stored elements.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(Intent intent, String key) {
        return intent.<T>getParcelableArrayListExtra(key);
    }
}
