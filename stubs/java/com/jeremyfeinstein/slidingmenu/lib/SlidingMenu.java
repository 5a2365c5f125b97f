// Stand-in for the unserved SlidingMenu library: a frame that holds the screen's content and a left
// and a right (secondary) menu, and shows one menu beside the slid-aside content or none.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Mode with a menu on the left and a secondary menu on the right. */
    public static final int LEFT_RIGHT = 2;
    private static final int LEFT = 0;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout contentFrame;

    private int mode = LEFT;
    private int behindOffset = 0;
    // Stored only: this stand-in has no drag gesture (sliding) and no partly-open state, where
    // the fade would show; menus open and close by the calls below.
    private boolean slidingEnabled = true;
    private float fadeDegree = 0f;

    /** 0: content shown, 1: menu shown, 2: secondary menu shown. */
    private int shown = 0;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(secondaryFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        menuFrame.setVisibility(GONE);
        secondaryFrame.setVisibility(GONE);
    }

    /** Puts the screen's content view into the sliding frame (used by SlidingActivity). */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view);
    }

    public void setSecondaryMenu(int layoutResId) {
        secondaryFrame.removeAllViews();
        secondaryFrame.addView(LayoutInflater.from(getContext()).inflate(layoutResId, secondaryFrame, false));
    }

    /** The width in pixels of content that stays visible beside an open menu. */
    public void setBehindOffset(int offsetPixels) {
        behindOffset = offsetPixels;
        ((LayoutParams) menuFrame.getLayoutParams()).rightMargin = offsetPixels;
        ((LayoutParams) secondaryFrame.getLayoutParams()).leftMargin = offsetPixels;
        menuFrame.requestLayout();
        secondaryFrame.requestLayout();
        apply();
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /**
     * Any int is kept here; SlidingMenu throws IllegalStateException for modes other than LEFT,
     * RIGHT and LEFT_RIGHT.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode != LEFT_RIGHT && shown == 2) {
            showContent();
        }
    }

    /**
     * Switches at once; SlidingMenu animates the slide by default.
     */
    public void showMenu() {
        shown = 1;
        apply();
    }

    /** Shows the right menu; only in LEFT_RIGHT mode, which is the one that has it. */
    public void showSecondaryMenu() {
        if (mode == LEFT_RIGHT) {
            shown = 2;
            apply();
        }
    }

    public void showContent() {
        shown = 0;
        apply();
    }

    public boolean isMenuShowing() {
        return shown != 0;
    }

    private void apply() {
        menuFrame.setVisibility(shown == 1 ? VISIBLE : GONE);
        secondaryFrame.setVisibility(shown == 2 ? VISIBLE : GONE);
        int menuWidth = Math.max(0, getWidth() - behindOffset);
        contentFrame.setTranslationX(shown == 1 ? menuWidth : shown == 2 ? -menuWidth : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        apply();
    }

    // While a menu is open, a touch on the strip of content left beside it closes the menu.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shown != 0 && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int menuWidth = getWidth() - behindOffset;
            boolean onContent = shown == 1 ? ev.getX() >= menuWidth : ev.getX() <= behindOffset;
            if (onContent) {
                showContent();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return shown != 0 || super.onTouchEvent(ev);
    }
}
