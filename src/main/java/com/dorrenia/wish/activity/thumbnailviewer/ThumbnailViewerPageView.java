/*
 * Shows one tab's photos as a thumbnail grid, or a no-items view when its list is null or empty.
 * Construction inflates the layout and, through the fragment's activity, wires a
 * ThumbnailViewerPageAdapter with the shared prefetcher. Tapping a thumbnail opens
 * ImageViewerActivity on the whole list, starting at that index. Image release, restore and
 * recycle all delegate to the grid, so the pager adapter can free pages it destroys.
 */
package com.dorrenia.wish.activity.thumbnailviewer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.BaseFragment;
import com.dorrenia.wish.activity.imageviewer.ImageViewerActivity;
import com.dorrenia.wish.api.model.WishProductExtraImage;
import com.dorrenia.wish.http.ImageHttpPrefetcher;
import com.dorrenia.wish.ui.grid.StaggeredGridView;
import com.dorrenia.wish.ui.image.ImageRestorable;
import com.dorrenia.wish.ui.view.Recyclable;
import com.dorrenia.wish.util.IntentUtil;

import java.util.ArrayList;

public class ThumbnailViewerPageView extends FrameLayout implements ImageRestorable, Recyclable {
    
    private ThumbnailViewerFragment mFragment;
    
    private StaggeredGridView mThumbnailList;
    private View mNoItemsView;
    
    private ArrayList<WishProductExtraImage> mImages;
    private ThumbnailViewerPageAdapter mAdapter;
    private ImageHttpPrefetcher mImagePrefetcher;
    
    /**
     * Fields are assigned before init because init reads the image list, the fragment and the
     * prefetcher.
     */
    public ThumbnailViewerPageView(Context context, ThumbnailViewerFragment fragment, ArrayList<WishProductExtraImage> images, ImageHttpPrefetcher imagePrefetcher) {
        super(context);
        
        mFragment = fragment;
        mImages = images;
        mImagePrefetcher = imagePrefetcher;
        
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as root, so the layout's views become children of this
        // FrameLayout and are found below.
        View layout = inflater.inflate(R.layout.thumbnail_viewer_fragment_page, this);
        
        mThumbnailList = (StaggeredGridView) layout.findViewById(R.id.thumbnail_viewer_fragment_page_thumbnail_list);
        mNoItemsView = layout.findViewById(R.id.thumbnail_viewer_fragment_page_no_items);
        
        if (mImages != null && mImages.size() > 0) {
            mNoItemsView.setVisibility(View.GONE);
            mThumbnailList.setVisibility(View.VISIBLE);
            // Adapter creation goes through withActivity because it needs the activity as context;
            // the grid is then told to refresh with the new adapter.
            mFragment.withActivity(new BaseFragment.ActivityTask<ThumbnailViewerActivity>() {
                @Override
                public void performTask(ThumbnailViewerActivity baseActivity) {
                    mAdapter = new ThumbnailViewerPageAdapter(baseActivity, mFragment, mImages);
                    mAdapter.setImagePrefetcher(mImagePrefetcher);
                    mThumbnailList.setAdapter(mAdapter);
                    mThumbnailList.notifyDataSetChanged(true);
                }
            });
            mThumbnailList.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
                @Override
                public void onItemClick(final int index, View view) {
                    // Ignores indices outside the list. Otherwise it passes the full list and the
                    // tapped index, so tapping the third thumbnail opens the viewer at index 2
                    // with every image of this page.
                    if (index >= 0 && index < mImages.size()) {
                        mFragment.withActivity(new BaseFragment.ActivityTask<ThumbnailViewerActivity>() {
                            @Override
                            public void performTask(ThumbnailViewerActivity baseActivity) {
                                Intent intent = new Intent();
                                intent.setClass(baseActivity, ImageViewerActivity.class);
                                IntentUtil.putParcelableArrayListExtra(intent, "ExtraExtraImages", mImages);
                                intent.putExtra("ExtraStartIndex", index);
                                baseActivity.startActivity(intent);
                            }
                        });
                    }
                }
            });
        } else {
            mNoItemsView.setVisibility(View.VISIBLE);
            mThumbnailList.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void releaseImages() {
        if (mThumbnailList != null) {
            mThumbnailList.releaseImages();
        }
    }
    
    @Override
    public void restoreImages() {
        if (mThumbnailList != null) {
            mThumbnailList.restoreImages();
        }
    }

    @Override
    public void recycle() {
        releaseImages();
    }
}
