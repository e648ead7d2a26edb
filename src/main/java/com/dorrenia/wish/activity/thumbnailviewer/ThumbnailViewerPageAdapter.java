/*
 * Feeds one page's image list into a StaggeredGridView as square network thumbnails: three columns
 * on phones, and on tablets five in landscape or four in portrait. Recycled views are reused as
 * they are, so the placeholder color and prefetcher are applied only when a view is first created.
 */
package com.dorrenia.wish.activity.thumbnailviewer;

import android.view.View;
import android.view.ViewGroup;

import com.dorrenia.geek.R;
import com.dorrenia.wish.api.model.WishProductExtraImage;
import com.dorrenia.wish.application.WishApplication;
import com.dorrenia.wish.http.ImageHttpPrefetcher;
import com.dorrenia.wish.ui.grid.StaggeredGridView;
import com.dorrenia.wish.ui.image.NetworkImageView;
import com.dorrenia.wish.util.DisplayUtil;
import com.dorrenia.wish.util.TabletUtil;

import java.util.ArrayList;

public class ThumbnailViewerPageAdapter extends StaggeredGridView.Adapter {
    
    private ThumbnailViewerActivity mBaseActivity;
    private ThumbnailViewerFragment mFragment;
    private ArrayList<WishProductExtraImage> mImages;
    private ImageHttpPrefetcher mImagePrefetcher;
    
    public ThumbnailViewerPageAdapter(ThumbnailViewerActivity baseActivity, ThumbnailViewerFragment fragment, ArrayList<WishProductExtraImage> images) {
        mBaseActivity = baseActivity;
        mFragment = fragment;
        mImages = images;
    }
    
    public void setImagePrefetcher(ImageHttpPrefetcher imagePrefetcher) {
        mImagePrefetcher = imagePrefetcher;
    }
    
    @Override
    public int getColumnCount() {
        return TabletUtil.isTablet() ? (DisplayUtil.isLandscape() ? 5 : 4) : 3;
    }
    
    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public WishProductExtraImage getItem(int position) {
        // Out-of-range positions return null instead of throwing; getView then leaves the view's
        // previous image unchanged.
        if (position >= 0 && position < mImages.size()) {
            return mImages.get(position);
        }
        
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkImageView imageView;
        if (convertView != null) {
            imageView = (NetworkImageView) convertView;
        } else {
            imageView = new NetworkImageView(mBaseActivity);
            imageView.setPlaceholderColor(WishApplication.getInstance().getResources().getColor(R.color.thumbnail_viewer_image_placeholder_background));
            
            // A view gets the prefetcher only if setImagePrefetcher ran before the view was
            // created; later calls do not reach existing views.
            if (mImagePrefetcher != null) {
                imageView.setImagePrefetcher(mImagePrefetcher);
            }
        }
        
        WishProductExtraImage productImage =  getItem(position);
        if (productImage != null) {
            // A recycled view is pointed at the new image here, replacing the one it showed
            // before.
            imageView.setImage(productImage.getImage());
        }
        
        return imageView;
    }

    @Override
    public int getItemHeight(int position, int columnWidth) {
        return columnWidth;
    }
}
