/*
 * Pages a product's photos into tabs of thumbnail grids: all photos, store photos and customer
 * photos, or only the first when the no-tabs experiment is on. Each page builds its image list
 * from the fragment's product on demand and wraps it in a ThumbnailViewerPageView that shares the
 * one prefetcher. Live pages are tracked so the fragment can release or restore all their images
 * together.
 */
package com.dorrenia.wish.activity.thumbnailviewer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorrenia.geek.R;
import com.dorrenia.wish.api.datacenter.ExperimentDataCenter;
import com.dorrenia.wish.api.model.WishProductExtraImage;
import com.dorrenia.wish.application.WishApplication;
import com.dorrenia.wish.http.ImageHttpPrefetcher;

import java.util.ArrayList;

public class ThumbnailViewerAdapter extends PagerAdapter {
    
    private ThumbnailViewerActivity mBaseActivity;
    private ThumbnailViewerFragment mFragment;
    /**
     * Pages attached to the pager; added in instantiateItem and removed in destroyItem, so bulk
     * release and restore touch only live pages.
     */
    private ArrayList<ThumbnailViewerPageView> mPages;
    private ImageHttpPrefetcher mImagePrefetcher;

    public ThumbnailViewerAdapter(ThumbnailViewerActivity baseActivity, ThumbnailViewerFragment fragment) {
        mPages = new ArrayList<ThumbnailViewerPageView>();
        
        mBaseActivity = baseActivity;
        mFragment = fragment;
    }
    
    /**
     * Must be set before the pager instantiates pages, because each page captures the prefetcher
     * when it is constructed.
     */
    public void setImagePrefetcher(ImageHttpPrefetcher imagePrefetcher) {
        mImagePrefetcher = imagePrefetcher;
    }
    
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ArrayList<WishProductExtraImage> extraImages = new ArrayList<WishProductExtraImage>();
        // Page 0 lists the main image then every extra photo, page 1 the main image plus
        // non-rating extras, and page 2 only rating extras, so page 2 can be empty and show the
        // no-items view. A position above 2 yields an empty list.
        if (position == 0) {
            extraImages.add(new WishProductExtraImage(mFragment.getProduct().getImage()));
            if (mFragment.getProduct().getExtraPhotos() != null) {
                extraImages.addAll(mFragment.getProduct().getExtraPhotos());
            }
        } else if (position == 1) {
            extraImages.add(new WishProductExtraImage(mFragment.getProduct().getImage()));
            if (mFragment.getProduct().getNonRatingExtraPhotos() != null) {
                extraImages.addAll(mFragment.getProduct().getNonRatingExtraPhotos());
            }
        } else if (position == 2) {
            if (mFragment.getProduct().getRatingExtraPhotos() != null) {
                extraImages.addAll(mFragment.getProduct().getRatingExtraPhotos());
            }
        }
        ThumbnailViewerPageView pageView = new ThumbnailViewerPageView(mBaseActivity, mFragment, extraImages, mImagePrefetcher);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        collection.addView(pageView);
        mPages.add(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Recycles first so the page's grid drops its images before the view leaves the tracking
        // list and the container.
        ThumbnailViewerPageView pageView = ((ThumbnailViewerPageView) object);
        pageView.recycle();
        mPages.remove(pageView);
        container.removeView(pageView);
    }
    
    public void restoreImages() {
        for (ThumbnailViewerPageView page : mPages) {
            page.restoreImages();
        }
    }
    
    public void releaseImages() {
        for (ThumbnailViewerPageView page : mPages) {
            page.releaseImages();
        }
    }

    @Override
    public int getCount() {
        // No product means no pages; otherwise the no-tabs experiment collapses the pager to the
        // combined first page.
        if (mFragment.getProduct() != null) {
            return ExperimentDataCenter.getInstance().shouldSeeRedesignedPhotoViewerWithNoTabs() ? 1 : 3;
        }
        return 0;
    }
    
    @Override
    public String getPageTitle(int position) { 
        // Counts match instantiateItem: with two extra photos, page 0 shows 3 because the main
        // image is included, page 1 also adds one for the main image, and page 2 counts rating
        // photos alone. Other positions get an empty title.
        if (mFragment.getProduct() != null) {
            if (position < 3) {
                if (position == 0) {
                    int count = 0;
                    if (mFragment.getProduct().getExtraPhotos() != null) {
                        count = mFragment.getProduct().getExtraPhotos().size();
                    }
                    return WishApplication.getInstance().getString(R.string.all_count, (count + 1));
                } else if (position == 1) {
                    int count = 0;
                    if (mFragment.getProduct().getExtraPhotos() != null) {
                        count = mFragment.getProduct().getNonRatingExtraPhotos().size();
                    }
                    return WishApplication.getInstance().getString(R.string.store_photos_count, (count + 1));
                } else if (position == 2) {
                    int count = 0;
                    if (mFragment.getProduct().getExtraPhotos() != null) {
                        count = mFragment.getProduct().getRatingExtraPhotos().size();
                    }
                    return WishApplication.getInstance().getString(R.string.customer_photos_count, count);
                }
            }
        }
        
        return "";
    }
}
