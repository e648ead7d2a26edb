package com.dorrenia.wish.activity;

/**
 * A screen's fragment without a view, for the work behind its UI.
 */
public class ServiceFragment<A extends BaseActivity> extends BaseFragment<A> {
}
