/*
 * Tab strip that builds one text tab per pager page from the adapter's titles and moves its
 * indicator as the pager scrolls. setViewPager() must come first: it adds the strip's page
 * listener, which records position and offset, redraws and forwards each event to the delegate,
 * and then builds the tabs. Call notifyDataSetChanged() again whenever the adapter's pages change.
 * onDraw paints the underline, then the indicator, then the dividers, in colours and heights set
 * through the setters.
 */
package com.dorrenia.wish.ui.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A strip of tabs, one per page of a ViewPager, that follows the pager. Its first child is the
 * LinearLayout holding the tabs. It draws an indicator under the selected tab, an underline along
 * its bottom and dividers between the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public enum TabType {
        TEXT_TAB
    }

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint();
    private ViewPager mPager;
    /**
     * Set through setOnPageChangeListener(); it gets each pager event after the strip has recorded
     * it.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private int mCurrentPosition;
    /**
     * Fraction, from 0 up to but below 1, of the way the pager has scrolled from mCurrentPosition
     * toward the next page.
     */
    private float mCurrentPositionOffset;

    private int mIndicatorHeight;
    private int mIndicatorColor;
    private int mUnderlineHeight;
    private int mUnderlineColor;
    private int mDividerColor;
    /**
     * Null keeps each tab's default text colour; likewise a size of 0 or less keeps the default
     * size.
     */
    private Integer mTextColor;
    private int mTextSize;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to at least the strip's width, and drawing is
        // enabled because a view group normally skips onDraw.
        setFillViewport(true);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Starts at the pager's current page so the indicator is right before the first scroll
        // event.
        mCurrentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                mCurrentPositionOffset = 0;
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * The listener gets the pager's page changes through the strip.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        // Rebuilds all tabs from scratch, so their clicks and styles match the adapter's current
        // page count and titles.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab an equal share of the row.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // New tabs get the colour and size already set, so the setters may be called before or
        // after the tabs exist.
        updateTabStyles();
    }

    public TabType getTabType(int position) {
        return TabType.TEXT_TAB;
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            if (mTextColor != null) {
                tab.setTextColor(mTextColor);
            }
            if (mTextSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = mTabsContainer.getChildCount();
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();

        mPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab row, which can be wider than the visible strip when it
        // scrolls.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

        // While the pager scrolls, the indicator slides toward the next tab.
        View currentTab = mTabsContainer.getChildAt(Math.min(mCurrentPosition, tabCount - 1));
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Example: the current tab spans 0 to 100, the next 100 to 200, offset 0.25, so left
        // becomes 25 and right 125. The last tab has no next one, so it is drawn in place, and a
        // position past the tabs was clamped to the last tab above.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < tabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += mCurrentPositionOffset * (nextTab.getLeft() - left);
            right += mCurrentPositionOffset * (nextTab.getRight() - right);
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);

        mPaint.setColor(mDividerColor);
        // One divider after each tab but the last, from a quarter to three quarters of the height.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, mPaint);
        }
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        mIndicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        mUnderlineColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        mDividerColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setTextColorResource(int resId) {
        mTextColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }
}
