package com.dorrenia.wish.activity.cart;

import com.dorrenia.wish.activity.BaseActivity;

/**
 * Base of the cart screens.
 */
public abstract class CartActivity extends BaseActivity {
}
