/*
 * Image view that shows its placeholder colour at once, then the cached bitmap for its URL or,
 * failing that, the bitmap a prefetcher downloads. A late download is shown only if its URL is
 * still the view's current one and the view has not been released since, so a reused view never
 * shows an older photo. Releasing puts the placeholder back, and restoreImages() repeats the load,
 * which takes the bitmap from the shared cache if it is still there.
 */
package com.dorrenia.wish.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrenia.wish.http.ImageHttpPrefetcher;

/**
 * Shows the placeholder colour, then the photo at its URL once it has been downloaded. Only the
 * latest URL given is shown.
 */
public class NetworkImageView extends ImageView implements ImageRestorable {

    private String mUrl;
    /**
     * Stays 0, a fully transparent colour, unless set; set it before setImage(), since it is
     * applied only when a load starts or on release.
     */
    private int mPlaceholderColor;
    private ImageHttpPrefetcher mImagePrefetcher;
    /**
     * True from releaseImages() until setImage() or restoreImages(); while it is set, arriving
     * downloads are ignored.
     */
    private boolean mReleased;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setPlaceholderColor(int placeholderColor) {
        mPlaceholderColor = placeholderColor;
    }

    /**
     * The view loads through this prefetcher, so that pausing it holds the view's download too.
     */
    public void setImagePrefetcher(ImageHttpPrefetcher imagePrefetcher) {
        mImagePrefetcher = imagePrefetcher;
    }

    public void setImage(String url) {
        mUrl = url;
        mReleased = false;
        loadImage();
    }

    private void loadImage() {
        setImageDrawable(new ColorDrawable(mPlaceholderColor));
        if (mUrl == null) {
            return;
        }
        Bitmap cached = ImageHttpPrefetcher.getCachedImage(mUrl);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        if (mImagePrefetcher == null) {
            // With none given, the view makes its own prefetcher, which then has its own
            // two-download limit.
            mImagePrefetcher = new ImageHttpPrefetcher();
        }
        mImagePrefetcher.loadImage(mUrl, new ImageHttpPrefetcher.ImageListener() {
            @Override
            public void onImageLoaded(String url, Bitmap bitmap) {
                if (url.equals(mUrl) && !mReleased) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void releaseImages() {
        mReleased = true;
        setImageDrawable(new ColorDrawable(mPlaceholderColor));
    }

    @Override
    public void restoreImages() {
        if (mReleased) {
            mReleased = false;
            loadImage();
        }
    }
}
