/*
 * Main content fragment that inflates its subclass's layout without attaching it, since the
 * fragment manager attaches the returned view, keeps the root view and saved state, and only then
 * calls initialize(). That order lets initialize() use findViewById() and getSavedInstanceState();
 * before onCreateView there is no root view to search. Saving passes the bundle to
 * handleSaveInstanceState(), and the image hooks, which BaseActivity calls on stop and start, do
 * nothing unless overridden.
 */
package com.dorrenia.wish.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrenia.wish.ui.image.ImageRestorable;

/**
 * A screen's main fragment: inflates getLayoutResourceId(), then calls initialize().
 */
public abstract class UiFragment<A extends BaseActivity> extends BaseFragment<A> implements ImageRestorable {

    private View mRootView;
    private Bundle mSavedInstanceState;

    protected abstract int getLayoutResourceId();

    protected abstract void initialize();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);
        initialize();
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        handleSaveInstanceState(outState);
    }

    public void handleSaveInstanceState(Bundle outState) {
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }

    @Override
    public void releaseImages() {
    }

    @Override
    public void restoreImages() {
    }
}
