package com.android.workplulse.libdrawermenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu panel that slides in over the screen content from the left or the right side.
 * <p>
 * attach() puts the drawer into the window's content frame (android.R.id.content). Whatever the
 * frame held (a drawer attached earlier, or content) becomes this drawer's content, so a second
 * drawer wraps the first one. The menus of all drawers and the content stay in the activity's view
 * tree, menus first, so Activity.findViewById finds their views (a menu's view before a content
 * view with the same id).
 */
public class MenuDrawer extends ViewGroup {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    private static final int ANIMATION_DURATION = 250;
    private static final String KEY_MENU_OPEN = "menuOpen";

    private final Position mPosition;
    private final FrameLayout mMenuContainer;
    private final FrameLayout mContentContainer;
    private int mMenuSize;
    private int mDrawerState = STATE_CLOSED;
    // 0 = menu hidden, 1 = menu fully shown
    private float mOpenFraction;
    private ValueAnimator mAnimator;

    /**
     * dragMode is the menu drawer drag mode; the callers pass 1 (the whole window content), which
     * is what this drawer always wraps.
     */
    public static MenuDrawer attach(Activity activity, int dragMode, Position position) {
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        MenuDrawer drawer = new MenuDrawer(activity, position);
        while (frame.getChildCount() > 0) {
            View child = frame.getChildAt(0);
            frame.removeViewAt(0);
            drawer.mContentContainer.addView(child);
        }
        frame.addView(drawer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return drawer;
    }

    private MenuDrawer(Activity activity, Position position) {
        super(activity);
        mPosition = position;
        mMenuContainer = new FrameLayout(activity);
        mMenuContainer.setBackgroundColor(Color.WHITE);
        // The panel takes the touches its views leave, so they don't reach the content under it.
        mMenuContainer.setClickable(true);
        mMenuContainer.setVisibility(INVISIBLE);
        mContentContainer = new FrameLayout(activity);
        // The menu is the first child (searched first by findViewById) but is drawn and touched last.
        addView(mMenuContainer);
        addView(mContentContainer);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setMenuView(int layoutResId) {
        mMenuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenuContainer, true);
    }

    /**
     * Puts the layout into the innermost drawer's content, replacing what was there. The drawers of
     * one activity share that content, so setting it through each of them leaves one copy.
     */
    public void setContentView(int layoutResId) {
        if (mContentContainer.getChildCount() == 1 && mContentContainer.getChildAt(0) instanceof MenuDrawer) {
            ((MenuDrawer) mContentContainer.getChildAt(0)).setContentView(layoutResId);
            return;
        }
        mContentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mContentContainer, true);
    }

    public void openMenu() {
        if (mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING)
            return;
        mMenuContainer.setVisibility(VISIBLE);
        animateTo(1f, STATE_OPENING, STATE_OPEN);
    }

    public void closeMenu() {
        if (mDrawerState == STATE_CLOSED || mDrawerState == STATE_CLOSING)
            return;
        animateTo(0f, STATE_CLOSING, STATE_CLOSED);
    }

    public void toggleMenu() {
        if (mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING)
            closeMenu();
        else
            openMenu();
    }

    /**
     * STATE_CLOSED (0), STATE_CLOSING (1), STATE_OPENING (4) or STATE_OPEN (8).
     */
    public int getDrawerState() {
        return mDrawerState;
    }

    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putBoolean(KEY_MENU_OPEN, mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING);
        return state;
    }

    /**
     * Shows the menu open or closed at once, as saveState() found it. Anything else is ignored.
     */
    public void restoreState(Parcelable in) {
        if (!(in instanceof Bundle))
            return;
        cancelAnimation();
        if (((Bundle) in).getBoolean(KEY_MENU_OPEN))
            jumpTo(1f, STATE_OPEN);
        else
            jumpTo(0f, STATE_CLOSED);
    }

    private void animateTo(float fraction, int movingState, final int endState) {
        cancelAnimation();
        mDrawerState = movingState;
        final ValueAnimator animator = ValueAnimator.ofFloat(mOpenFraction, fraction);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(a -> {
            mOpenFraction = (float) a.getAnimatedValue();
            updateMenuOffset();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // A cancelled animation was replaced by another move, which sets the state.
                if (mAnimator != animator)
                    return;
                mAnimator = null;
                jumpTo(fraction, endState);
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void cancelAnimation() {
        ValueAnimator animator = mAnimator;
        mAnimator = null;
        if (animator != null)
            animator.cancel();
    }

    private void jumpTo(float fraction, int state) {
        mOpenFraction = fraction;
        mDrawerState = state;
        mMenuContainer.setVisibility(state == STATE_CLOSED ? INVISIBLE : VISIBLE);
        updateMenuOffset();
    }

    private void updateMenuOffset() {
        float hidden = (1f - mOpenFraction) * mMenuSize;
        mMenuContainer.setTranslationX(mPosition == Position.LEFT ? -hidden : hidden);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return childCount - 1 - drawingPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mMenuSize = width * 4 / 5;
        mContentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mMenuContainer.measure(MeasureSpec.makeMeasureSpec(mMenuSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContentContainer.layout(0, 0, width, height);
        int menuLeft = mPosition == Position.LEFT ? 0 : width - mMenuSize;
        mMenuContainer.layout(menuLeft, 0, menuLeft + mMenuSize, height);
        updateMenuOffset();
    }

    /**
     * While the menu shows, a tap on the content beside it closes the menu.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDrawerState != STATE_CLOSED && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isOnMenu(ev.getX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDrawerState == STATE_CLOSED)
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP)
            closeMenu();
        return true;
    }

    private boolean isOnMenu(float x) {
        float left = mMenuContainer.getLeft() + mMenuContainer.getTranslationX();
        return x >= left && x < left + mMenuSize;
    }
}
