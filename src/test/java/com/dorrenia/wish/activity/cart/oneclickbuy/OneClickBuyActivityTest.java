/*
 * Builds the one-click-buy screen through its full start-up and checks in one pass that it opens
 * as a transparent, translucent window without an action bar, sliding up over the previous screen,
 * with its panel fragment, a service fragment and one logged page view, and that its close button
 * finishes it with a slide-down exit.
 */
package com.dorrenia.wish.activity.cart.oneclickbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dorrenia.geek.R;
import com.dorrenia.wish.analytics.GoogleAnalyticsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OneClickBuyActivityTest {

    @Test
    public void opensTransparentPanelOverPreviousScreenAndClosesSlidingDown() {
        OneClickBuyActivity activity = Robolectric.buildActivity(OneClickBuyActivity.class).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);

        assertNull(activity.getSupportActionBar());
        // The theme attribute is read through a typed array, which is recycled once read.
        TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        assertTrue(theme.getBoolean(0, false));
        theme.recycle();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(R.anim.slide_up_in, shadowActivity.getPendingTransitionEnterAnimationResourceId());

        assertTrue(activity.getMainContentFragment() instanceof OneClickBuyFragment);
        // The service fragment is expected at index 1 of the fragment manager's list.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof OneClickBuyServiceFragment);
        assertTrue(activity.findViewById(R.id.one_click_buy_fragment_panel).isShown());
        // Exactly one entry under the tag means start-up logs the page view once.
        assertEquals(1, ShadowLog.getLogsForTag(GoogleAnalyticsLogger.TAG).size());
        assertEquals("page view ONE_CLICK_BUY", ShadowLog.getLogsForTag(GoogleAnalyticsLogger.TAG).get(0).msg);

        activity.findViewById(R.id.one_click_buy_fragment_close_button).performClick();
        assertTrue(activity.isFinishing());
        // The shadow records the exit animation passed when the activity finishes.
        assertEquals(R.anim.slide_down_out, shadowActivity.getPendingTransitionExitAnimationResourceId());
    }
}
