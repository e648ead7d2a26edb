/*
 * Scroll view wrapping one ItemLayout whose children are the adapter's item views in position
 * order. notifyDataSetChanged() keeps child i matched to position i, reusing or replacing views
 * and dropping extras. ItemLayout measures each child at the column width and the adapter's
 * height, stacking it in the shortest column, and onLayout repeats that same placement. Release
 * and restore pass through to each child that implements ImageRestorable.
 */
package com.dorrenia.wish.ui.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dorrenia.wish.ui.image.ImageRestorable;

/**
 * A vertically scrolling grid of equal columns. Each item goes into the column that is shortest so
 * far, at the height its adapter gives for the column width.
 */
public class StaggeredGridView extends ScrollView implements ImageRestorable {

    public static abstract class Adapter {
        public abstract int getColumnCount();

        public abstract int getCount();

        public abstract Object getItem(int position);

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public abstract int getItemHeight(int position, int columnWidth);
    }

    public interface OnItemClickListener {
        void onItemClick(int index, View view);
    }

    private final ItemLayout mItemLayout;
    private Adapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemLayout = new ItemLayout(context);
        addView(mItemLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Gets every item's view from the adapter again, handing it the view it gave before at that
     * position, and scrolls back to the top when asked.
     */
    public void notifyDataSetChanged(boolean scrollToTop) {
        // With no adapter the count is zero and the call only removes every item view.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int position = 0; position < count; position++) {
            View convertView = mItemLayout.getChildAt(position);
            View view = mAdapter.getView(position, convertView, mItemLayout);
            // A new view replaces the one at its position, or is appended when that position had
            // none, so child indices stay equal to adapter positions.
            if (view != convertView) {
                if (convertView != null) {
                    mItemLayout.removeViewAt(position);
                }
                mItemLayout.addView(view, position);
            }
            // The listener is set again on every refresh, so a reused view reports its current
            // position.
            final int index = position;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(index, v);
                    }
                }
            });
        }
        if (mItemLayout.getChildCount() > count) {
            // Drops views beyond the new count; for example, 5 children and a count of 3 remove
            // children 3 and 4.
            mItemLayout.removeViews(count, mItemLayout.getChildCount() - count);
        }
        if (scrollToTop) {
            scrollTo(0, 0);
        }
        mItemLayout.requestLayout();
    }

    @Override
    public void releaseImages() {
        for (int i = 0; i < mItemLayout.getChildCount(); i++) {
            if (mItemLayout.getChildAt(i) instanceof ImageRestorable) {
                ((ImageRestorable) mItemLayout.getChildAt(i)).releaseImages();
            }
        }
    }

    @Override
    public void restoreImages() {
        for (int i = 0; i < mItemLayout.getChildCount(); i++) {
            if (mItemLayout.getChildAt(i) instanceof ImageRestorable) {
                ((ImageRestorable) mItemLayout.getChildAt(i)).restoreImages();
            }
        }
    }

    private class ItemLayout extends ViewGroup {

        ItemLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int columnCount = mAdapter == null ? 1 : Math.max(1, mAdapter.getColumnCount());
            // Integer division: a 1000 px width in 3 columns gives 333 px columns and leaves 1 px
            // unused at the right.
            int columnWidth = width / columnCount;
            int[] columnBottoms = new int[columnCount];
            for (int i = 0; i < getChildCount(); i++) {
                int itemHeight = mAdapter.getItemHeight(i, columnWidth);
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                // Example with 2 columns and heights 300, 200, 250: item 0 goes to column 0 (300),
                // item 1 to column 1 (200), item 2 to column 1 (450), so the grid is 450 px tall.
                columnBottoms[getShortestColumn(columnBottoms)] += itemHeight;
            }
            int height = 0;
            for (int columnBottom : columnBottoms) {
                height = Math.max(height, columnBottom);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Must choose columns exactly as onMeasure did; it uses measured heights, which equal
            // the adapter heights given there because the specs were EXACTLY.
            int columnCount = mAdapter == null ? 1 : Math.max(1, mAdapter.getColumnCount());
            int[] columnBottoms = new int[columnCount];
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int column = getShortestColumn(columnBottoms);
                // Each child was measured at the column width, so column times that width is the
                // column's left edge.
                int childLeft = column * child.getMeasuredWidth();
                child.layout(childLeft, columnBottoms[column], childLeft + child.getMeasuredWidth(),
                        columnBottoms[column] + child.getMeasuredHeight());
                columnBottoms[column] += child.getMeasuredHeight();
            }
        }

        private int getShortestColumn(int[] columnBottoms) {
            // Ties go to the lowest column index, so equal columns fill from left to right.
            int shortest = 0;
            for (int column = 1; column < columnBottoms.length; column++) {
                if (columnBottoms[column] < columnBottoms[shortest]) {
                    shortest = column;
                }
            }
            return shortest;
        }
    }
}
