/*
 * Tests the photo thumbnail viewer under Robolectric against a local HTTP server whose PNGs carry
 * their identity in their width, so each shown bitmap can be traced back to its URL. Each test
 * launches the screen through a parcelled intent, pages the view pager with showPage, and
 * alternates real sleeps with main-looper idling so downloads can finish and reach the views. A
 * gate on the server holds responses back, letting one test count requests while the screen is
 * stopped and check that bitmaps are dropped on stop and on page destruction and come back on
 * resume.
 */
package com.dorrenia.wish.activity.thumbnailviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrenia.geek.R;
import com.dorrenia.wish.activity.imageviewer.ImageViewerActivity;
import com.dorrenia.wish.analytics.GoogleAnalyticsLogger;
import com.dorrenia.wish.analytics.WishAnalyticsLogger;
import com.dorrenia.wish.api.datacenter.ExperimentDataCenter;
import com.dorrenia.wish.api.model.WishProduct;
import com.dorrenia.wish.api.model.WishProductExtraImage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailViewerActivityTest {

    /**
     * Bound to a free local port per test; photo reads the port it actually got.
     */
    private HttpServer mServer;
    /**
     * Incremented on arrival, before the gate, so requests still blocked on it are already
     * counted.
     */
    private final AtomicInteger mRequests = new AtomicInteger();
    /**
     * While mGated is set, each handler waits here for up to 10 seconds; the latch is opened
     * either by the test or in stopPhotoServer.
     */
    private final CountDownLatch mGate = new CountDownLatch(1);
    /**
     * Volatile because the server's threads read it while the test thread sets it.
     */
    private volatile boolean mGated;

    /** Serves /N.png as a PNG N pixels wide, so that a shown bitmap tells which photo it is. */
    @Before
    public void startPhotoServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.incrementAndGet();
            try {
                // The await result is ignored, so after its 10-second timeout the photo is served
                // anyway.
                if (mGated) {
                    mGate.await(10, TimeUnit.SECONDS);
                }
                // The path "/12.png" becomes "12.png" and then width 12, giving a 12 by 8 image.
                String name = exchange.getRequestURI().getPath().substring(1);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(Integer.parseInt(name.replace(".png", "")), 8, BufferedImage.TYPE_INT_RGB), "png", png);
                // The PNG is buffered first so that its exact length can be sent as the content
                // length.
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream body = exchange.getResponseBody()) {
                    png.writeTo(body);
                }
            } catch (InterruptedException e) {
                // An interrupted wait answers 500 with no body, as -1 declares.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        // A cached pool gives every request its own thread, so gated requests block side by side
        // instead of queueing behind one another.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    @After
    public void stopPhotoServer() {
        // The gate opens before stopping so that no handler thread stays blocked on it.
        mGate.countDown();
        mServer.stop(0);
    }

    private String photo(int width) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + width + ".png";
    }

    /** Main image (width 10), two store photos (11, 12) and one rating photo (13). */
    private WishProduct product() {
        return new WishProduct(photo(10), new ArrayList<WishProductExtraImage>(Arrays.asList(
                new WishProductExtraImage(photo(11)), new WishProductExtraImage(photo(12)), new WishProductExtraImage(photo(13), true))));
    }

    /** Launches the screen as Android would, with the product parcelled into the intent. */
    private ActivityController<ThumbnailViewerActivity> launch(WishProduct product) {
        // Passing the product through a real parcel makes the activity read a copy rebuilt by the
        // product's Parcelable code, as it would from another process.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThumbnailViewerActivity.class).putExtra("ExtraProduct", product);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound so reading starts from the first byte written.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Setup runs create, start, post-create, resume and makes the activity visible.
        ActivityController<ThumbnailViewerActivity> controller = Robolectric.buildActivity(ThumbnailViewerActivity.class, delivered).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls up to 500 times, each a 10 ms sleep and an idle, then fails through the assert if the
     * condition never held.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ViewPager pager(ThumbnailViewerActivity activity) {
        return (ViewPager) activity.findViewById(R.id.thumbnail_viewer_fragment_view_pager);
    }

    private static LinearLayout tabs(ThumbnailViewerActivity activity) {
        return (LinearLayout) ((ViewGroup) activity.findViewById(R.id.thumbnail_viewer_fragment_tab_strip)).getChildAt(0);
    }

    /** Shows the pager's page at the position and returns its view. */
    private static ThumbnailViewerPageView showPage(ThumbnailViewerActivity activity, int position) {
        // Switching without smooth scrolling and then idling lays the page out at once; the shown
        // page is the child whose left edge equals the scroll offset.
        ViewPager pager = pager(activity);
        pager.setCurrentItem(position, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ThumbnailViewerPageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + position);
    }

    private static ViewGroup thumbnails(ThumbnailViewerPageView page) {
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.thumbnail_viewer_fragment_page_thumbnail_list)).getChildAt(0);
    }

    /**
     * Returns -1 while a thumbnail shows a non-bitmap placeholder; otherwise the width names the
     * served photo.
     */
    private static int shownPhotoWidth(View thumbnail) {
        Drawable drawable = ((ImageView) thumbnail).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /**
     * True for an empty list, since no thumbnail is left without its photo.
     */
    private static boolean allPhotosShown(ViewGroup thumbnails) {
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            if (shownPhotoWidth(thumbnails.getChildAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The selected tab's text must be white and every other tab's translucent white.
     */
    private static void assertTabColors(ThumbnailViewerActivity activity, int selected) {
        for (int i = 0; i < tabs(activity).getChildCount(); i++) {
            int color = activity.getResources().getColor(i == selected ? R.color.white : R.color.translucent_white);
            assertEquals(color, ((TextView) tabs(activity).getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void showsPhotosToolbarTabsAndSquareThumbnailGrids() {
        ThumbnailViewerActivity activity = launch(product()).get();

        // The window must carry the fullscreen flag among its layout flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(activity.getResources().getColor(R.color.dark_window_background),
                ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.thumbnail_viewer_fragment_toolbar);
        assertEquals("Photos", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals("page view THUMBNAIL_VIEWER", ShadowLog.getLogsForTag(GoogleAnalyticsLogger.TAG).get(0).msg);
        assertEquals("event IMPRESSION_MOBILE_THUMBNAIL_VIEWER", ShadowLog.getLogsForTag(WishAnalyticsLogger.TAG).get(0).msg);

        // The product's main photo and two unflagged extras make three store photos, the flagged
        // extra one customer photo, and all four the first tab.
        assertEquals(3, tabs(activity).getChildCount());
        assertEquals("All (4)", ((TextView) tabs(activity).getChildAt(0)).getText().toString());
        assertEquals("Store Photos (3)", ((TextView) tabs(activity).getChildAt(1)).getText().toString());
        assertEquals("Customer Photos (1)", ((TextView) tabs(activity).getChildAt(2)).getText().toString());
        assertTabColors(activity, 0);

        int[] expectedCounts = {4, 3, 1};
        for (int position = 0; position < 3; position++) {
            ViewGroup thumbnails = thumbnails(showPage(activity, position));
            assertEquals(expectedCounts[position], thumbnails.getChildCount());
            View first = thumbnails.getChildAt(0);
            // Three square columns on a phone.
            assertEquals(thumbnails.getWidth() / 3, first.getWidth());
            assertEquals(first.getWidth(), first.getHeight());
        }

        // Tapping a tab moves the pager to its page and repaints the tab colors.
        tabs(activity).getChildAt(1).performClick();
        assertEquals(1, pager(activity).getCurrentItem());
        assertTabColors(activity, 1);
    }

    /**
     * The sw600dp-land qualifier sets a smallest width of 600dp and landscape orientation, for
     * which TabletUtil.isTablet and DisplayUtil.isLandscape both return true.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletInLandscapeShowsFiveColumns() {
        ThumbnailViewerActivity activity = launch(product()).get();
        ViewGroup thumbnails = thumbnails(showPage(activity, 0));
        assertEquals(thumbnails.getWidth() / 5, thumbnails.getChildAt(0).getWidth());
    }

    @Test
    public void pageWithoutPhotosShowsNoItemsView() {
        // Only one unflagged extra image, so the customer tab has nothing to show.
        WishProduct product = new WishProduct(photo(10), new ArrayList<WishProductExtraImage>(Arrays.asList(new WishProductExtraImage(photo(11)))));
        ThumbnailViewerActivity activity = launch(product).get();

        assertEquals("Customer Photos (0)", ((TextView) tabs(activity).getChildAt(2)).getText().toString());
        ThumbnailViewerPageView page = showPage(activity, 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.thumbnail_viewer_fragment_page_no_items).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.thumbnail_viewer_fragment_page_thumbnail_list).getVisibility());
    }

    @Test
    public void noTabsExperimentShowsOnePageOfAllPhotosWithoutTabStrip() {
        // The experiment bucket is stored before launch, and commit writes it synchronously so the
        // screen sees it when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(ExperimentDataCenter.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(ExperimentDataCenter.EXPERIMENT_REDESIGNED_PHOTO_VIEWER_WITH_NO_TABS, ExperimentDataCenter.BUCKET_SHOW).commit();
        ThumbnailViewerActivity activity = launch(product()).get();

        // With the experiment on there is a single page, holding all four photos.
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.thumbnail_viewer_fragment_tab_strip).getVisibility());
        assertEquals(4, thumbnails(showPage(activity, 0)).getChildCount());
    }

    @Test
    public void selectedTabSurvivesRecreation() {
        // Selects the third tab, recreates the activity and expects both the pager position and
        // the tab colors to be restored.
        ActivityController<ThumbnailViewerActivity> controller = launch(product());
        tabs(controller.get()).getChildAt(2).performClick();
        idle();

        controller.recreate();
        idle();
        assertEquals(2, pager(controller.get()).getCurrentItem());
        assertTabColors(controller.get(), 2);
    }

    @Test
    public void backArrowClosesScreen() {
        ThumbnailViewerActivity activity = launch(product()).get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.thumbnail_viewer_fragment_toolbar);
        // The toolbar's navigation arrow is its image button child, which is clicked here.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thumbnailsLoadPhotosAndFreeThemWhileStoppedOrDestroyed() throws Exception {
        // Set before launch, so the screen's first downloads block on the server until the gate
        // opens.
        mGated = true;
        ActivityController<ThumbnailViewerActivity> controller = launch(product());
        ViewGroup firstPage = thumbnails(showPage(controller.get(), 0));
        assertEquals(-1, shownPhotoWidth(firstPage.getChildAt(0)));
        assertEquals(controller.get().getResources().getColor(R.color.thumbnail_viewer_image_placeholder_background),
                ((ColorDrawable) ((ImageView) firstPage.getChildAt(0)).getDrawable()).getColor());

        // Stopped, the screen lets its two running downloads finish and holds the queued ones.
        controller.pause().stop();
        // Waiting for exactly two requests confirms that only the downloads already running
        // reached the server.
        waitUntil(() -> mRequests.get() == 2);
        mGate.countDown();
        // After the gate opens, the 300 ms pause gives any queued download time to start, and the
        // count must still be 2.
        Thread.sleep(300);
        assertEquals(2, mRequests.get());

        controller.restart().resume();
        waitUntil(() -> allPhotosShown(firstPage));
        for (int i = 0; i < firstPage.getChildCount(); i++) {
            // The All page lists the main photo and then the extras in product order, so child i
            // shows the photo of width 10 + i, for example child 3 shows 13.
            assertEquals(10 + i, shownPhotoWidth(firstPage.getChildAt(i)));
        }

        controller.pause().stop();
        // Stopping drops the bitmaps immediately, with no wait.
        assertEquals(-1, shownPhotoWidth(firstPage.getChildAt(0)));
        controller.restart().resume();
        // Checked with no wait or idle, so resuming must show the photos again at once without
        // fetching them.
        assertTrue(allPhotosShown(firstPage));

        // Paging two pages on destroys the first page, which frees its images.
        showPage(controller.get(), 2);
        // The view kept from the first page now shows its placeholder again.
        assertEquals(-1, shownPhotoWidth(firstPage.getChildAt(0)));
    }

    @Test
    public void tappingThumbnailOpensImageViewerAtThatPhoto() throws Exception {
        ThumbnailViewerActivity activity = launch(product()).get();
        // The Store Photos page lists photos 10, 11 and 12, so its third thumbnail is photo 12.
        thumbnails(showPage(activity, 1)).getChildAt(2).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries that tab's three images and the tapped position 2.
        ArrayList<WishProductExtraImage> images = intent.getParcelableArrayListExtra("ExtraExtraImages");
        assertEquals(3, images.size());
        assertEquals(2, intent.getIntExtra("ExtraStartIndex", -1));

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ViewPager viewerPager = (ViewPager) viewer.findViewById(R.id.image_viewer_fragment_view_pager);
        assertEquals(2, viewerPager.getCurrentItem());
        idle();
        View shown = null;
        // Finds the page on screen the same way showPage does.
        for (int i = 0; i < viewerPager.getChildCount(); i++) {
            if (viewerPager.getChildAt(i).getLeft() == viewerPager.getScrollX()) {
                shown = viewerPager.getChildAt(i);
            }
        }
        final View shownPage = shown;
        // Width 12 shows that the image viewer opened on the tapped photo.
        waitUntil(() -> shownPhotoWidth(shownPage) == 12);
    }
}
