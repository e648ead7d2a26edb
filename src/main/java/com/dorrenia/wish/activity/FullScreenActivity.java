/*
 * Full-screen base screen: it sets the window's full-screen flag before BaseActivity.onCreate runs
 * and adds its fragments.
 */
package com.dorrenia.wish.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A screen whose window hides the status bar.
 */
public abstract class FullScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
