/*
 * Builds the photo screen from three parts: a toolbar whose back arrow finishes the activity, a
 * view pager backed by ThumbnailViewerAdapter, and a tab strip. In the tab strip the selected
 * tab's text is white and the others translucent. initialize copies the product from the activity
 * first, because the adapter reads it through getProduct for counts, titles and pages. One
 * prefetcher is shared by all pages. It is seeded with the product's main and extra images and
 * paused or resumed along with the pages' images. The selected tab index survives recreation
 * through the saved-state bundle.
 */
package com.dorrenia.wish.activity.thumbnailviewer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.BaseFragment;
import com.dorrenia.wish.activity.UiFragment;
import com.dorrenia.wish.api.datacenter.ExperimentDataCenter;
import com.dorrenia.wish.api.model.WishProduct;
import com.dorrenia.wish.api.model.WishProductExtraImage;
import com.dorrenia.wish.application.WishApplication;
import com.dorrenia.wish.http.ImageHttpPrefetcher;
import com.dorrenia.wish.ui.viewpager.PagerSlidingTabStrip;

public class ThumbnailViewerFragment extends UiFragment<ThumbnailViewerActivity> {
    
    private Toolbar mToolbar;
    
    private ViewPager mViewPager;
    private ThumbnailViewerAdapter mAdapter;
    
    private PagerSlidingTabStrip mTabStrip;
    
    private ImageHttpPrefetcher mImagePrefetcher;
    
    private WishProduct mProduct;
    
    /**
     * Selected tab index used for tab text colors and saved state; set by the tab strip's page
     * listener and by updateSelectedTab.
     */
    private int mCurrentIndex;
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.thumbnail_viewer_fragment;
    }
    
    @Override
    public void restoreImages() {
        if (mAdapter != null) {
            mAdapter.restoreImages();
        }
        if (mImagePrefetcher != null) {
            mImagePrefetcher.resumePrefetching();
        }
    }
    
    @Override
    public void releaseImages() {
        if (mAdapter != null) {
            mAdapter.releaseImages();
        }
        if (mImagePrefetcher != null) {
            mImagePrefetcher.pausePrefetching();
        }
    }
    
    @Override
    protected void initialize() {
        // Runs first so mProduct is set before the adapter and tab strip below read it through
        // getProduct.
        withActivity(new BaseFragment.ActivityTask<ThumbnailViewerActivity>() {
            @Override
            public void performTask(ThumbnailViewerActivity baseActivity) {
                mProduct = baseActivity.getProduct();
            }
        });
        
        mToolbar = (Toolbar) findViewById(R.id.thumbnail_viewer_fragment_toolbar);
        mToolbar.setNavigationIcon(R.drawable.action_bar_back);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setBackgroundColor(getResources().getColor(R.color.dark_translucent_toolbar));
        mToolbar.setTitle(getString(R.string.photos));
        
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                withActivity(new BaseFragment.ActivityTask<ThumbnailViewerActivity>() {
                    @Override
                    public void performTask(ThumbnailViewerActivity baseActivity) {
                        baseActivity.finishActivity();
                    }
                });
            }
        });
        
        mViewPager = (ViewPager) findViewById(R.id.thumbnail_viewer_fragment_view_pager);
        mAdapter = new ThumbnailViewerAdapter(getBaseActivity(), this);
        // Created and handed to the adapter before setAdapter so every page the pager instantiates
        // receives this prefetcher.
        mImagePrefetcher = new ImageHttpPrefetcher();
        mAdapter.setImagePrefetcher(mImagePrefetcher);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            
            @Override
            public void onPageSelected(int position) { }
        });
        
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.thumbnail_viewer_fragment_tab_strip);
        // The strip builds its tabs from the pager's adapter, so the adapter must already be set;
        // the strip's listener, not the pager's, tracks the selected index.
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                refreshTabStripFontColors();
            }
        }); 
        
        // Colors the tabs once right away so the starting state is drawn before any page change.
        refreshTabStripFontColors();
        mTabStrip.setUnderlineHeight(0);
        mTabStrip.setUnderlineColorResource(R.color.white);
        mTabStrip.setIndicatorHeight(WishApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.thumbnail_viewer_fragment_tab_strip_indicator_height));
        mTabStrip.setIndicatorColorResource(R.color.white);
        mTabStrip.setDividerColorResource(R.color.transparent);
        mTabStrip.setTextColorResource(R.color.white);
        mTabStrip.setTextSize(WishApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.thumbnail_viewer_fragment_tab_strip_text_size));
        
        // In the no-tabs experiment the adapter has a single page, so the strip is hidden rather
        // than showing one lone tab.
        if (ExperimentDataCenter.getInstance().shouldSeeRedesignedPhotoViewerWithNoTabs()) {
            mTabStrip.setVisibility(View.GONE);
        }
        
        // queue up images from the product's page
        if (mProduct != null) {
            mImagePrefetcher.queueImage(mProduct.getImage());
            if (mProduct.getExtraPhotos() != null) {
                for (WishProductExtraImage productImage : mProduct.getExtraPhotos()) {
                    mImagePrefetcher.queueImage(productImage.getImage());
                }
            }
        }
        
        // Restores the saved index, or 0 when absent; this only updates mCurrentIndex and the tab
        // colors, not the pager's current item.
        if (getSavedInstanceState() != null) {
            updateSelectedTab(getSavedInstanceState().getInt(SAVED_STATE_INDEX, 0));
        } else {
            updateSelectedTab(0);
        }
    }
    
    private final static String SAVED_STATE_INDEX = "SavedStateIndex";
    
    @Override
    public void handleSaveInstanceState(Bundle outState) {
        // Written under SAVED_STATE_INDEX and read back in initialize.
        outState.putInt(SAVED_STATE_INDEX, mCurrentIndex);
    }
    
    private void updateSelectedTab(int index) {
        mCurrentIndex = index;
        refreshTabStripFontColors();
    }
    
    private void refreshTabStripFontColors() {
        // Treats the strip's first child as the row of tabs and matches child i to page i; only
        // text tabs are recolored.
        LinearLayout tabLayout = (LinearLayout) mTabStrip.getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {    
            if (mTabStrip.getTabType(i) == PagerSlidingTabStrip.TabType.TEXT_TAB) {
                TextView tabText = (TextView) tabLayout.getChildAt(i);
                if (i == mCurrentIndex) {
                    tabText.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tabText.setTextColor(getResources().getColor(R.color.translucent_white));
                }
            }
        }
    }
    
    public WishProduct getProduct() {
        return mProduct;
    }
}
