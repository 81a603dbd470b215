/*
 * Stand-in for the sample SlidingTabLayout widget the app's layouts name: its source is not part
 * of this project, so this is a small tab strip over a ViewPager written from the app's calls,
 * letting the search screen's tabs work under Robolectric.
 */
package com.google.samples.apps.iosched.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A
 * tap on a tab shows its page; the selected page's tab is underlined by an indicator whose colour
 * the TabColorizer gives.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour of each tab.
     */
    public interface TabColorizer {

        /**
         * @return the ARGB colour of the indicator under the tab at that position
         */
        int getIndicatorColor(int position);
    }

    private static final int INDICATOR_THICKNESS_DP = 3;
    private static final int TAB_PADDING_DP = 16;
    private static final int DEFAULT_INDICATOR_COLOR = 0xff33b5e5;

    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    private final float mDensity;

    private ViewPager mViewPager;
    private TabColorizer mTabColorizer;
    private boolean mDistributeEvenly;
    private int mSelectedPosition;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so evenly distributed tabs share all of it.
        setFillViewport(true);
        mDensity = getResources().getDisplayMetrics().density;
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param distributeEvenly true to give every tab the same width, filling the strip; applies to
     *                         tabs made by the next setViewPager
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * Makes one tab per page of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        PagerAdapter adapter = mViewPager.getAdapter();
        int padding = (int) (TAB_PADDING_DP * mDensity);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams params = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mTabStrip.addView(tab, params);
        }
        selectTab(mViewPager.getCurrentItem());
    }

    /**
     * Marks the tab selected, scrolls it into view and moves the indicator under it.
     */
    private void selectTab(int position) {
        mSelectedPosition = position;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft(), 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = mTabStrip.getChildAt(mSelectedPosition);
        if (tab != null) {
            mIndicatorPaint.setColor(mTabColorizer != null
                    ? mTabColorizer.getIndicatorColor(mSelectedPosition) : DEFAULT_INDICATOR_COLOR);
            float thickness = INDICATOR_THICKNESS_DP * mDensity;
            canvas.drawRect(mTabStrip.getLeft() + tab.getLeft(), getHeight() - thickness,
                    mTabStrip.getLeft() + tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
