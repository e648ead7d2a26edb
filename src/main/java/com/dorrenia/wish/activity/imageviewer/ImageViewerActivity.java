/*
 * Full-screen, bar-less screen whose content fragment reads the photo list and the first page from
 * the starting intent through the two getters here. Without a bar, BaseActivity requests no title,
 * and the dark background replaces BaseActivity's white one.
 */
package com.dorrenia.wish.activity.imageviewer;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.FullScreenActivity;
import com.dorrenia.wish.activity.UiFragment;
import com.dorrenia.wish.api.model.WishProductExtraImage;
import com.dorrenia.wish.util.IntentUtil;

import java.util.ArrayList;

/**
 * Full-screen pager of the photos passed in "ExtraExtraImages", starting at "ExtraStartIndex".
 */
public class ImageViewerActivity extends FullScreenActivity {

    @Override
    protected UiFragment createMainContentFragment() {
        return new ImageViewerFragment();
    }

    @Override
    public boolean canHaveActionBar() {
        return false;
    }

    public ArrayList<WishProductExtraImage> getExtraImages() {
        return IntentUtil.getParcelableArrayListExtra(getIntent(), "ExtraExtraImages");
    }

    public int getStartIndex() {
        // A missing extra starts at the first photo.
        return getIntent().getIntExtra("ExtraStartIndex", 0);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.dark_window_background);
    }
}
