/*
 * Presents a cart screen that supplies its own main content and service fragments, has no action
 * bar, slides up on entry, and uses a transparent window background and status bar.
 */
package com.dorrenia.wish.activity.cart.oneclickbuy;

import android.graphics.Color;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.BaseActivity;
import com.dorrenia.wish.activity.ServiceFragment;
import com.dorrenia.wish.activity.UiFragment;
import com.dorrenia.wish.activity.actionbar.ActionBarManager;
import com.dorrenia.wish.activity.cart.CartActivity;
import com.dorrenia.wish.analytics.GoogleAnalyticsLogger;

public class OneClickBuyActivity extends CartActivity {
    @Override
    @NonNull
    protected UiFragment createMainContentFragment() {
        return new OneClickBuyFragment();
    }

    @Override
    @NonNull
    protected ServiceFragment createServiceFragment() {
        return new OneClickBuyServiceFragment();
    }

    @Override
    public boolean immediatelyEnforceNotTaskRoot() {
        return true;
    }

    @Override
    public boolean canHaveActionBar() {
        return false;
    }

    @Override
    @NonNull
    public GoogleAnalyticsLogger.PageViewType getGoogleAnalyticsPageViewType() {
        return GoogleAnalyticsLogger.PageViewType.ONE_CLICK_BUY;
    }

    @Override
    protected void initializeActionBarManager(@NonNull ActionBarManager actionBarManager) {
        // The base setup runs first, so the status bar change below is applied after whatever the
        // parent class configures.
        super.initializeActionBarManager(actionBarManager);

        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // color; the null check skips the change when no window is attached.
        if (getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    @NonNull
    protected BaseActivity.ActivityAnimationTypes getDefaultActivityAnimation() {
        return BaseActivity.ActivityAnimationTypes.SLIDE_UP;
    }

    @Override
    @ColorInt
    public int getBackgroundColor() {
        // ContextCompat.getColor resolves the resource color on every API level, including those
        // before the Context.getColor method existed.
        return ContextCompat.getColor(getBaseContext(), R.color.transparent);
    }
}
