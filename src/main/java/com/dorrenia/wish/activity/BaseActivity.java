/*
 * Base screen that, on first creation only, adds a content fragment under a fixed tag and, if the
 * subclass makes one, a view-less service fragment. Subclasses shape the bar, background,
 * animation and analytics by overriding the hooks below; only createMainContentFragment() has no
 * default. onStop asks the content fragment to drop its images and records that it did, and the
 * next onStart restores them. Screens should close through finishActivity() so that a slide-up
 * screen also slides out.
 */
package com.dorrenia.wish.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.actionbar.ActionBarManager;
import com.dorrenia.wish.analytics.GoogleAnalyticsLogger;
import com.dorrenia.wish.analytics.WishAnalyticsLogger;

/**
 * Base of every screen: shows the main content fragment and the service fragment, plays the
 * screen's open and close animation, logs its page views and releases its images while stopped.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * DEFAULT keeps the platform's transitions; SLIDE_UP slides the screen in from the bottom on
     * create and out downward in finishActivity().
     */
    public enum ActivityAnimationTypes {
        DEFAULT,
        SLIDE_UP
    }

    /**
     * Fixed tags let getMainContentFragment() find the fragment again after the screen is
     * re-created.
     */
    private static final String FRAGMENT_TAG_MAIN_CONTENT = "FragmentTagMainContent";
    private static final String FRAGMENT_TAG_SERVICE = "FragmentTagService";

    /**
     * True only between an onStop that released the content fragment's images and the next
     * onStart, so images are restored only if they were dropped.
     */
    private boolean mImagesReleased;

    protected abstract UiFragment createMainContentFragment();

    /**
     * Returning null, as here, adds no service fragment.
     */
    protected ServiceFragment createServiceFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the fragment transactions below, since window features must be set
        // before content is added.
        if (!canHaveActionBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));

        // A re-created screen gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, createMainContentFragment(), FRAGMENT_TAG_MAIN_CONTENT)
                    .commit();
            ServiceFragment serviceFragment = createServiceFragment();
            if (serviceFragment != null) {
                getSupportFragmentManager().beginTransaction().add(serviceFragment, FRAGMENT_TAG_SERVICE).commit();
            }
        }

        // Every creation, re-creation included, hands the subclass a new manager.
        initializeActionBarManager(new ActionBarManager());
        if (getDefaultActivityAnimation() == ActivityAnimationTypes.SLIDE_UP) {
            // Zero gives the outgoing screen no exit animation.
            overridePendingTransition(R.anim.slide_up_in, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set only when onStop found the main content fragment and released its images.
        if (mImagesReleased) {
            getMainContentFragment().restoreImages();
            mImagesReleased = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen logs a further page view; a
        // null type skips that logger.
        if (getGoogleAnalyticsPageViewType() != null) {
            GoogleAnalyticsLogger.logPageView(getGoogleAnalyticsPageViewType());
        }
        if (getWishAnalyticsPageViewType() != null) {
            WishAnalyticsLogger.trackEvent(getWishAnalyticsPageViewType());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null when no fragment has the tag; the flag then stays false and onStart restores
        // nothing.
        if (getMainContentFragment() != null) {
            getMainContentFragment().releaseImages();
            mImagesReleased = true;
        }
    }

    public UiFragment getMainContentFragment() {
        return (UiFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAIN_CONTENT);
    }

    /**
     * Closes the screen with its open animation played in reverse.
     */
    public void finishActivity() {
        finish();
        // The transition has to follow finish() to replace the closing animation; zero gives the
        // screen underneath no enter animation.
        if (getDefaultActivityAnimation() == ActivityAnimationTypes.SLIDE_UP) {
            overridePendingTransition(0, R.anim.slide_down_out);
        }
    }

    protected void initializeActionBarManager(ActionBarManager actionBarManager) {
    }

    protected ActivityAnimationTypes getDefaultActivityAnimation() {
        return ActivityAnimationTypes.DEFAULT;
    }

    public boolean canHaveActionBar() {
        return true;
    }

    public boolean immediatelyEnforceNotTaskRoot() {
        return false;
    }

    public boolean requiresAuthentication() {
        return true;
    }

    public int getBackgroundColor() {
        return getResources().getColor(R.color.white);
    }

    public GoogleAnalyticsLogger.PageViewType getGoogleAnalyticsPageViewType() {
        return null;
    }

    public WishAnalyticsLogger.WishAnalyticsEvent getWishAnalyticsPageViewType() {
        return null;
    }
}
