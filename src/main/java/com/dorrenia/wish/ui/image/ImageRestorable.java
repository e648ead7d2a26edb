package com.dorrenia.wish.ui.image;

/**
 * Something holding images that it can drop while its screen is stopped and load again later.
 */
public interface ImageRestorable {
    void releaseImages();

    void restoreImages();
}
