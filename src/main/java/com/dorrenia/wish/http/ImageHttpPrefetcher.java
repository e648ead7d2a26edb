/*
 * Each instance keeps its own FIFO queue and lets at most two requests download at once on a
 * shared thread pool, while all instances read and fill one static bitmap cache. A download checks
 * the cache first, otherwise fetches and decodes the URL, caches any bitmap, and posts it to the
 * listener on the main thread. When a download ends, successfully or not, its slot frees and the
 * next queued request starts unless the prefetcher is paused.
 */
package com.dorrenia.wish.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads photos over HTTP in the background, a few at a time, into the one in-memory cache
 * that the image views read. Queued downloads wait while prefetching is paused.
 */
public class ImageHttpPrefetcher {

    public interface ImageListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    private static final String TAG = "ImageHttpPrefetcher";
    /**
     * The limit is per instance, so two prefetchers can run four downloads together.
     */
    private static final int MAX_RUNNING_DOWNLOADS = 2;

    /**
     * Sized in bytes through sizeOf, so the cache holds up to an eighth of the heap limit: with a
     * 256 MB limit that is 32 MB of bitmaps, beyond which the least recently used are evicted.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final ArrayDeque<Request> mQueue = new ArrayDeque<Request>();
    private int mRunningDownloads;
    private boolean mPaused;

    private static class Request {
        final String url;
        final ImageListener listener;

        Request(String url, ImageListener listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    public static Bitmap getCachedImage(String url) {
        return sCache.get(url);
    }

    /**
     * Skips null and already cached URLs; the download has no listener and only fills the cache.
     */
    public void queueImage(String url) {
        if (url != null && getCachedImage(url) == null) {
            loadImage(url, null);
        }
    }

    /**
     * Queues the photo's download; the listener, if any, gets it on the main thread.
     */
    public synchronized void loadImage(String url, ImageListener listener) {
        mQueue.add(new Request(url, listener));
        startDownloads();
    }

    public synchronized void pausePrefetching() {
        // Downloads already running finish; only new starts wait for resumePrefetching().
        mPaused = true;
    }

    public synchronized void resumePrefetching() {
        mPaused = false;
        startDownloads();
    }

    private synchronized void startDownloads() {
        // Always entered under this object's lock, from callers and from the worker's finally
        // block, so the counter and queue change only while locked.
        while (!mPaused && mRunningDownloads < MAX_RUNNING_DOWNLOADS && !mQueue.isEmpty()) {
            final Request request = mQueue.poll();
            mRunningDownloads++;
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        deliver(request, download(request.url));
                    } finally {
                        synchronized (ImageHttpPrefetcher.this) {
                            mRunningDownloads--;
                            startDownloads();
                        }
                    }
                }
            });
        }
    }

    private static Bitmap download(String url) {
        Bitmap bitmap = getCachedImage(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // A failure is logged; if no bitmap was decoded, nothing is cached and the listener is
            // never called.
            Log.w(TAG, "could not load " + url, e);
        }
        if (bitmap != null) {
            sCache.put(url, bitmap);
        }
        return bitmap;
    }

    private static void deliver(final Request request, final Bitmap bitmap) {
        if (bitmap != null && request.listener != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onImageLoaded(request.url, bitmap);
                }
            });
        }
    }
}
