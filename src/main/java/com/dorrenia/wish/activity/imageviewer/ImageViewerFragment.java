/*
 * Photo pager that reads the list once from its activity in initialize() and builds one
 * NetworkImageView per page as the pager asks for it. A page drops its image when the pager
 * destroys it, and the fragment's release and restore calls reach only the pages the pager still
 * holds. The start index from the intent applies only on first creation.
 */
package com.dorrenia.wish.activity.imageviewer;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.UiFragment;
import com.dorrenia.wish.api.model.WishProductExtraImage;
import com.dorrenia.wish.ui.image.ImageRestorable;
import com.dorrenia.wish.ui.image.NetworkImageView;

import java.util.ArrayList;

/**
 * Pages through the screen's photos, one network image per page.
 */
public class ImageViewerFragment extends UiFragment<ImageViewerActivity> {

    private ViewPager mViewPager;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.image_viewer_fragment;
    }

    @Override
    protected void initialize() {
        final ArrayList<WishProductExtraImage> images = getBaseActivity().getExtraImages();
        mViewPager = (ViewPager) findViewById(R.id.image_viewer_fragment_view_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing list gives a pager with no pages, so instantiateItem is never asked
                // for one.
                return images == null ? 0 : images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                NetworkImageView imageView = new NetworkImageView(container.getContext());
                imageView.setPlaceholderColor(getResources().getColor(R.color.thumbnail_viewer_image_placeholder_background));
                imageView.setImage(images.get(position).getImage());
                container.addView(imageView);
                return imageView;
            }

            // The page's image is released before its view is removed, leaving the destroyed page
            // showing only its placeholder.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((NetworkImageView) object).releaseImages();
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its view itself, which is what instantiateItem
                // returns.
                return view == object;
            }
        });
        // A re-created pager restores its own page.
        if (getSavedInstanceState() == null) {
            mViewPager.setCurrentItem(getBaseActivity().getStartIndex());
        }
    }

    @Override
    public void releaseImages() {
        // Pages the pager has already destroyed were released in destroyItem, so this loop covers
        // the ones it still holds.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            ((ImageRestorable) mViewPager.getChildAt(i)).releaseImages();
        }
    }

    @Override
    public void restoreImages() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            ((ImageRestorable) mViewPager.getChildAt(i)).restoreImages();
        }
    }
}
