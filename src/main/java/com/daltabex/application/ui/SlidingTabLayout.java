package com.daltabex.application.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one text tab per page, titled from the adapter's getPageTitle. Tapping
 * a tab selects its page, and a coloured indicator under the tabs follows the pager while it
 * scrolls. The number of tabs is given with setNumberOfTabs (it must match the adapter); without
 * it the adapter's count is used. Tabs share the width equally when they fit.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Chooses the colours of the indicator under the selected tab and of the divider after each
     * tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private int numberOfTabs;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip take the full width when the tabs fit, so their equal
        // weights spread them across it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The number of tabs to show; 0 (the default) means as many as the adapter has pages. */
    public void setNumberOfTabs(int numberOfTabs) {
        this.numberOfTabs = numberOfTabs;
        // Rebuilds at once if a pager is already linked. Otherwise setViewPager will use this
        // number.
        if (viewPager != null) {
            populateTabs();
        }
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    /** Links the strip to the pager; the pager's adapter must already be set. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detached so the old pager no longer moves this strip.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // Cleared even when pager is null, which leaves an empty strip.
        tabStrip.removeAllViews();
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            populateTabs();
        }
    }

    private void populateTabs() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = numberOfTabs > 0 ? numberOfTabs : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // With setNumberOfTabs larger than the adapter's count, the extra tabs get an empty
            // title.
            CharSequence title = i < adapter.getCount() ? adapter.getPageTitle(i) : null;
            TextView tab = createTab(title != null ? title : "");
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the indicator straight on the current page. select ignores a current item that
        // has no tab.
        select(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setSingleLine(true);
        int horizontal = dp(16);
        int vertical = dp(12);
        tab.setPadding(horizontal, vertical, horizontal, vertical);

        TypedValue outValue = new TypedValue();
        // A resourceId of 0 means the attribute resolved to a plain value, not a drawable, so
        // there is nothing to set.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                && outValue.resourceId != 0) {
            tab.setBackgroundResource(outValue.resourceId);
        }
        return tab;
    }

    /** Moves the indicator to position (plus offset towards the next tab) and scrolls it into view. */
    private void select(int position, float offset) {
        int count = tabStrip.getChildCount();
        // Guards against calls before tabs exist and against pager pages beyond the tab count.
        if (count == 0 || position < 0 || position >= count) {
            return;
        }
        tabStrip.position = position;
        tabStrip.offset = offset;
        tabStrip.invalidate();
        for (int i = 0; i < count; i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }

        View tab = tabStrip.getChildAt(position);
        // For a 200 px tab at left 400, offset 0.5 gives 500, halfway toward the next tab.
        int target = tab.getLeft() + Math.round(offset * tab.getWidth());
        // Keeps some of the previous tab visible, so the user sees there is more to the left.
        if (position > 0 || offset > 0) {
            target -= dp(24);
        }
        // Clamped at 0 so the first tab never scrolls past the start.
        scrollTo(Math.max(0, target), 0);
    }

    private int dp(int value) {
        // dp(16) on a density-2 screen gives 32 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // Tracks the pager's scroll state so onPageSelected can tell a jump from a swipe.
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called for each frame of a swipe. positionOffset runs from 0 to 1 toward position +
            // 1.
            select(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A page chosen without scrolling (e.g. setCurrentItem without smooth scroll) gets no
            // onPageScrolled calls that would move the indicator.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                select(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    };

    /**
     * The row of tabs; draws a thin bottom line, the dividers between tabs and the indicator under
     * the selected one.
     */
    private static class TabStrip extends LinearLayout {
        /**
         * Colours are ARGB ints. The divider and bottom line are translucent black.
         */
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;
        private static final int BOTTOM_LINE_COLOR = 0x26000000;

        private final Paint paint = new Paint();
        private final float density;
        TabColorizer colorizer;
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default. Without this, the line, the indicator and the
            // dividers are never drawn.
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        private int indicatorColor(int position) {
            return colorizer != null ? colorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        private int dividerColor(int position) {
            return colorizer != null ? colorizer.getDividerColor(position) : DEFAULT_DIVIDER_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            int count = getChildCount();

            paint.setColor(BOTTOM_LINE_COLOR);
            // The bottom line is one dp tall, and at least 1 px on low-density screens.
            canvas.drawRect(0, height - Math.max(1, Math.round(density)), getWidth(), height, paint);

            if (count == 0) {
                return;
            }

            int indicatorHeight = Math.round(3 * density);
            // Clamped so a position left over from a larger tab set still picks an existing tab.
            View selected = getChildAt(Math.min(position, count - 1));
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = indicatorColor(position);
            // Edges move linearly toward the next tab. With tabs at 0-100 and 100-200, offset 0.25
            // gives 25-125.
            if (offset > 0f && position < count - 1) {
                View next = getChildAt(position + 1);
                left = Math.round(offset * next.getLeft() + (1f - offset) * left);
                right = Math.round(offset * next.getRight() + (1f - offset) * right);
                // At offset 0 this is the current tab's colour, at 1 the next tab's.
                color = blend(indicatorColor(position + 1), color, offset);
            }
            paint.setColor(color);
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);

            int dividerWidth = Math.max(1, Math.round(density));
            int dividerTop = height / 4;
            // count - 1 dividers, so there is none after the last tab.
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(dividerColor(i));
                // Centred on the tab's right edge and spanning the middle half of the height.
                canvas.drawRect(child.getRight() - dividerWidth / 2f, dividerTop,
                        child.getRight() + dividerWidth / 2f, height - dividerTop, paint);
            }
        }

        /** ratio of color1 plus (1 - ratio) of color2, per channel. */
        private static int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            // The & 0xFF keeps each channel to one byte, so the sign of the colour int does not
            // leak in.
            int a = Math.round(((color1 >>> 24) & 0xFF) * ratio + ((color2 >>> 24) & 0xFF) * inverse);
            int r = Math.round(((color1 >> 16) & 0xFF) * ratio + ((color2 >> 16) & 0xFF) * inverse);
            int g = Math.round(((color1 >> 8) & 0xFF) * ratio + ((color2 >> 8) & 0xFF) * inverse);
            int b = Math.round((color1 & 0xFF) * ratio + (color2 & 0xFF) * inverse);
            // For a ratio between 0 and 1, each channel is a weighted average of two bytes and
            // stays in 0-255, so the shifted channels never overlap.
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
