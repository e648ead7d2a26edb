/*
 * One-click-buy panel whose close button ends its screen through withActivity(), so a tap after
 * the fragment has lost its activity, or while that activity is already finishing, does nothing.
 * It closes through finishActivity() rather than finish(), so the slide-down exit plays if that
 * screen's animation is SLIDE_UP.
 */
package com.dorrenia.wish.activity.cart.oneclickbuy;

import android.view.View;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.BaseFragment;
import com.dorrenia.wish.activity.UiFragment;

/**
 * The one-click-buy panel at the bottom of its transparent screen. Its close button closes the
 * screen.
 */
public class OneClickBuyFragment extends UiFragment<OneClickBuyActivity> {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.one_click_buy_fragment;
    }

    @Override
    protected void initialize() {
        findViewById(R.id.one_click_buy_fragment_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withActivity(new BaseFragment.ActivityTask<OneClickBuyActivity>() {
                    @Override
                    public void performTask(OneClickBuyActivity baseActivity) {
                        baseActivity.finishActivity();
                    }
                });
            }
        });
    }
}
