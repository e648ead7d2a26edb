/*
 * Hosts the photo thumbnail screen in full screen, with no action bar and no sign-in needed. It
 * supplies ThumbnailViewerFragment as its content and exposes the product from the launching
 * intent, which the fragment reads while it initializes.
 */
package com.dorrenia.wish.activity.thumbnailviewer;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.FullScreenActivity;
import com.dorrenia.wish.activity.UiFragment;
import com.dorrenia.wish.analytics.GoogleAnalyticsLogger;
import com.dorrenia.wish.analytics.WishAnalyticsLogger;
import com.dorrenia.wish.api.model.WishProduct;
import com.dorrenia.wish.util.IntentUtil;

public class ThumbnailViewerActivity extends FullScreenActivity {
    
    @Override
    protected UiFragment createMainContentFragment() {
        return new ThumbnailViewerFragment();
    }

    @Override
    public final boolean canHaveActionBar() {
        return false;
    }
    
    @Override
    public boolean requiresAuthentication() {
        return false;
    }
    
    /**
     * Casts because the helper returns a general parcelable; the fragment calls this once in
     * initialize and caches the result, so later changes to the intent are not seen.
     */
    public WishProduct getProduct() {
        return (WishProduct) IntentUtil.getParcelableExtra(getIntent(), "ExtraProduct");
    }
    
    @Override
    public GoogleAnalyticsLogger.PageViewType getGoogleAnalyticsPageViewType() {
        return GoogleAnalyticsLogger.PageViewType.THUMBNAIL_VIEWER;
    }

    @Override
    public WishAnalyticsLogger.WishAnalyticsEvent getWishAnalyticsPageViewType() {
        return WishAnalyticsLogger.WishAnalyticsEvent.IMPRESSION_MOBILE_THUMBNAIL_VIEWER;
    }
    
    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.dark_window_background);
    }
}
