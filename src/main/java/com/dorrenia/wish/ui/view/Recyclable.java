package com.dorrenia.wish.ui.view;

/**
 * A view that frees what it holds when its container is done with it.
 */
public interface Recyclable {
    void recycle();
}
