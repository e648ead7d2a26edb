package com.dorrenia.wish.activity.cart.oneclickbuy;

import com.dorrenia.wish.activity.ServiceFragment;

/**
 * The one-click-buy screen's fragment without a view.
 */
public class OneClickBuyServiceFragment extends ServiceFragment<OneClickBuyActivity> {
}
