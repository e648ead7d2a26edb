/*
 * Drives the thumbnail viewer, the image viewer and the one-click-buy screen under Robolectric
 * against photos fetched from the server named by the photos system property, and prints what each
 * screen shows instead of asserting. The thumbnail viewer gets a four-photo product, each of its
 * pages is polled until its thumbnails show their bitmaps, and a tap on the first thumbnail yields
 * the intent that opens the image viewer. Polling pairs real sleeps, which let downloads run on
 * their own threads, with main-looper idling, which delivers their results to the views.
 */
package com.dorrenia.wish;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.cart.oneclickbuy.OneClickBuyActivity;
import com.dorrenia.wish.activity.imageviewer.ImageViewerActivity;
import com.dorrenia.wish.activity.thumbnailviewer.ThumbnailViewerActivity;
import com.dorrenia.wish.api.model.WishProduct;
import com.dorrenia.wish.api.model.WishProductExtraImage;
import com.dorrenia.wish.http.ImageHttpPrefetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: does what Android would do to open the app's screens, on the photos served at the
 * address given as -Dphotos, and prints what they show (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Null when the property is not set; the URL list below is still built from it, but launch
     * rejects null before any URL is used.
     */
    private final String mPhotos = System.getProperty("photos");
    /**
     * Each file name is appended directly, so the property value must end with a slash.
     */
    private final List<String> mUrls = Arrays.asList(mPhotos + "red.png", mPhotos + "green.png", mPhotos + "blue.png", mPhotos + "yellow.png");

    @Test
    public void launch() throws Exception {
        if (mPhotos == null) {
            throw new IllegalArgumentException("give the photo server's address as -Dphotos=http://HOST:PORT/");
        }
        // The main photo plus three extras, the last flagged true; the viewer's tests show such a
        // product as four photos in all, three store photos and one customer photo.
        WishProduct product = new WishProduct(mUrls.get(0), new ArrayList<WishProductExtraImage>(Arrays.asList(
                new WishProductExtraImage(mUrls.get(1)), new WishProductExtraImage(mUrls.get(2)), new WishProductExtraImage(mUrls.get(3), true))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThumbnailViewerActivity.class).putExtra("ExtraProduct", product);
        // Unlike the viewer's test, the intent is handed over without a parcel round trip; setup
        // runs the activity through create, start and resume.
        ThumbnailViewerActivity viewer = Robolectric.buildActivity(ThumbnailViewerActivity.class, intent).setup().get();

        System.out.println("== ThumbnailViewerActivity");
        System.out.println("toolbar: " + ((Toolbar) viewer.findViewById(R.id.thumbnail_viewer_fragment_toolbar)).getTitle());
        // The tab strip's first child holds one text view per tab, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.thumbnail_viewer_fragment_tab_strip)).getChildAt(0);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.thumbnail_viewer_fragment_view_pager);
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            ViewGroup thumbnails = thumbnails(currentPage(pager, position));
            int loaded = 0;
            // Up to 300 rounds wait for every thumbnail to show its photo; loaded is assigned
            // inside the condition, so after a timeout it still holds the last count, for example
            // 3 of 4.
            for (int i = 0; i < 300 && (loaded = countShownPhotos(thumbnails)) < thumbnails.getChildCount(); i++) {
                // The sleep lets download threads progress in real time, and idle then runs the
                // main-looper work that hands their bitmaps to the views.
                Thread.sleep(20);
                idle();
            }
            System.out.println("tab \"" + ((TextView) tabs.getChildAt(position)).getText() + "\": "
                    + thumbnails.getChildCount() + " thumbnails, " + loaded + " with their photo");
        }

        // Tapping only records the intent; Robolectric does not start the next activity, so it is
        // built from that intent below.
        thumbnails(currentPage(pager, 0)).getChildAt(0).performClick();
        Intent started = shadowOf(viewer).getNextStartedActivity();
        ImageViewerActivity imageViewer = Robolectric.buildActivity(ImageViewerActivity.class, started).setup().get();
        ViewPager imagePager = (ViewPager) imageViewer.findViewById(R.id.image_viewer_fragment_view_pager);
        // The image pager is set to its own current item just to find the view of the page on
        // screen.
        View shown = currentPage(imagePager, imagePager.getCurrentItem());
        for (int i = 0; i < 300 && shownPhoto(shown) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        System.out.println("== ImageViewerActivity");
        // The position is printed counting from one.
        System.out.println("photo " + (imagePager.getCurrentItem() + 1) + " of " + imagePager.getAdapter().getCount() + ": " + shownPhoto(shown));

        // Built with no intent extras; only its action bar, panel and close button are reported.
        OneClickBuyActivity oneClickBuy = Robolectric.buildActivity(OneClickBuyActivity.class).setup().get();
        System.out.println("== OneClickBuyActivity");
        System.out.println("action bar: " + (oneClickBuy.getSupportActionBar() != null)
                + ", panel shown: " + oneClickBuy.findViewById(R.id.one_click_buy_fragment_panel).isShown()
                + ", button: " + ((TextView) oneClickBuy.findViewById(R.id.one_click_buy_fragment_close_button)).getText());
    }

    /**
     * Advances the main looper's clock by 100 ms and runs every task that falls due by then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Pages sit side by side, so the one on screen is the child whose left edge equals the pager's
     * scroll offset; null if no child matches.
     */
    private static View currentPage(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The thumbnail list's first child is the group holding one image view per thumbnail.
     */
    private static ViewGroup thumbnails(View page) {
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.thumbnail_viewer_fragment_page_thumbnail_list)).getChildAt(0);
    }

    private int countShownPhotos(ViewGroup thumbnails) {
        int count = 0;
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            count += shownPhoto(thumbnails.getChildAt(i)) != null ? 1 : 0;
        }
        return count;
    }

    /** The served photo whose bitmap the view shows, or null while it shows its placeholder. */
    private String shownPhoto(View view) {
        // A photo counts only if the view's bitmap is the very object the prefetcher caches for
        // one of the URLs; a placeholder is not a bitmap drawable, and the first matching URL
        // wins.
        if (((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            for (String url : mUrls) {
                if (ImageHttpPrefetcher.getCachedImage(url) == ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()) {
                    return url;
                }
            }
        }
        return null;
    }
}
