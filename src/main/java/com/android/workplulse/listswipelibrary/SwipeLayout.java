package com.android.workplulse.listswipelibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row whose surface (the LAST child) can be swiped sideways to reveal a bottom view: the child
 * whose id was given to setBottomViewIds for that edge. Swiping right reveals the left bottom view,
 * swiping left the right one. A tap that is not a swipe clicks the row in its AdapterView.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * PullOut: the bottom view slides in beside the surface. LayDown: it lies still under the
     * surface, which slides off it.
     */
    public enum ShowMode {
        LayDown,
        PullOut
    }

    public enum DragEdge {
        Left,
        Right
    }

    public interface OnRevealListener {
        /**
         * child (a view inside a bottom view) shows over distance pixels of its width, fraction of it.
         */
        void onReveal(View child, DragEdge edge, float fraction, int distance);
    }

    /**
     * Tells BaseSwipeAdapter when the row opens or closes.
     */
    interface OnOpenCloseListener {
        void onOpen(SwipeLayout layout, DragEdge edge);

        void onClose(SwipeLayout layout);
    }

    private static final int SETTLE_DURATION = 200;

    private ShowMode mShowMode = ShowMode.PullOut;
    private final List<DragEdge> mDragEdges = new ArrayList<>();
    private int mLeftBottomId = NO_ID;
    private int mRightBottomId = NO_ID;
    private final Map<Integer, OnRevealListener> mRevealListeners = new HashMap<>();
    private OnOpenCloseListener mOpenCloseListener;

    // Surface offset from its place: > 0 shows the left bottom view, < 0 the right one.
    private int mOffset;
    // The edge the row is open on, or null when closed.
    private DragEdge mOpenEdge;
    private ValueAnimator mAnimator;
    private int mSurfaceLeft;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownOffset;
    private boolean mDragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        mShowMode = showMode;
        requestLayout();
    }

    public void setDragEdges(DragEdge... edges) {
        mDragEdges.clear();
        for (DragEdge edge : edges)
            mDragEdges.add(edge);
    }

    /**
     * Ids of the bottom views for the left, right, top and bottom edges (-1 = none). Only the left
     * and right edges can be dragged, so the top and bottom ids are not used.
     */
    public void setBottomViewIds(int left, int right, int top, int bottom) {
        mLeftBottomId = left;
        mRightBottomId = right;
        requestLayout();
    }

    /**
     * Calls the listener while the view with id childId shows. One listener per id: a later one
     * replaces the earlier.
     */
    public void addRevealListener(int childId, OnRevealListener listener) {
        mRevealListeners.put(childId, listener);
    }

    /**
     * Slides the surface back over the bottom views.
     */
    public void close() {
        boolean wasOpen = mOpenEdge != null;
        mOpenEdge = null;
        mDragging = false;
        animateTo(0);
        if (wasOpen && mOpenCloseListener != null)
            mOpenCloseListener.onClose(this);
    }

    void setOnOpenCloseListener(OnOpenCloseListener listener) {
        mOpenCloseListener = listener;
    }

    OnOpenCloseListener getOnOpenCloseListener() {
        return mOpenCloseListener;
    }

    /**
     * Shows the row open on the edge (or closed for null) at once, telling no listener.
     */
    void showState(DragEdge openEdge) {
        cancelAnimation();
        mDragging = false;
        mOpenEdge = openEdge;
        setOffset(targetOffset(openEdge));
    }

    private void open(DragEdge edge) {
        mOpenEdge = edge;
        animateTo(targetOffset(edge));
        if (mOpenCloseListener != null)
            mOpenCloseListener.onOpen(this, edge);
    }

    private View getSurface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView(int id) {
        if (id == NO_ID)
            return null;
        for (int i = 0; i < getChildCount() - 1; i++) {
            if (getChildAt(i).getId() == id)
                return getChildAt(i);
        }
        return null;
    }

    private int maxOffset() {
        View left = getBottomView(mLeftBottomId);
        return left != null && mDragEdges.contains(DragEdge.Left) ? left.getMeasuredWidth() : 0;
    }

    private int minOffset() {
        View right = getBottomView(mRightBottomId);
        return right != null && mDragEdges.contains(DragEdge.Right) ? -right.getMeasuredWidth() : 0;
    }

    private int targetOffset(DragEdge edge) {
        if (edge == DragEdge.Left)
            return maxOffset();
        if (edge == DragEdge.Right)
            return minOffset();
        return 0;
    }

    private void animateTo(int target) {
        cancelAnimation();
        if (mOffset == target)
            return;
        final ValueAnimator animator = ValueAnimator.ofInt(mOffset, target);
        animator.setDuration(SETTLE_DURATION);
        animator.addUpdateListener(a -> setOffset((int) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (mAnimator == animator)
                    mAnimator = null;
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

    private void setOffset(int offset) {
        mOffset = offset;
        if (!isLaidOut())
            return;
        layoutSwipeChildren();
        dispatchReveal();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurface();
        if (surface == null)
            return;
        mSurfaceLeft = surface.getLeft();
        if (!mDragging && mAnimator == null)
            mOffset = targetOffset(mOpenEdge);
        layoutSwipeChildren();
    }

    private void layoutSwipeChildren() {
        View surface = getSurface();
        if (surface == null)
            return;
        int surfaceWidth = surface.getMeasuredWidth();
        int surfaceLeft = mSurfaceLeft + mOffset;
        surface.layout(surfaceLeft, surface.getTop(), surfaceLeft + surfaceWidth, surface.getBottom());

        View leftView = getBottomView(mLeftBottomId);
        if (leftView != null) {
            int width = leftView.getMeasuredWidth();
            int l = mShowMode == ShowMode.PullOut ? surfaceLeft - width : mSurfaceLeft;
            leftView.layout(l, leftView.getTop(), l + width, leftView.getBottom());
            leftView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        }
        View rightView = getBottomView(mRightBottomId);
        if (rightView != null) {
            int width = rightView.getMeasuredWidth();
            int l = mShowMode == ShowMode.PullOut ? surfaceLeft + surfaceWidth : mSurfaceLeft + surfaceWidth - width;
            rightView.layout(l, rightView.getTop(), l + width, rightView.getBottom());
            rightView.setVisibility(mOffset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    private void dispatchReveal() {
        if (mOffset == 0)
            return;
        int shownLeft = mOffset > 0 ? 0 : getWidth() + mOffset;
        int shownRight = mOffset > 0 ? mOffset : getWidth();
        for (Map.Entry<Integer, OnRevealListener> entry : mRevealListeners.entrySet()) {
            View child = findViewById(entry.getKey());
            if (child == null || child == this || child.getWidth() == 0)
                continue;
            Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
            offsetDescendantRectToMyCoords(child, rect);
            int distance = Math.min(rect.right, shownRight) - Math.max(rect.left, shownLeft);
            if (distance > 0)
                entry.getValue().onReveal(child, mOffset > 0 ? DragEdge.Left : DragEdge.Right,
                        distance / (float) child.getWidth(), distance);
        }
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
    }

    /**
     * A drag starts when the finger has moved sideways more than up or down, past the touch slop,
     * towards an edge the surface can still move to.
     */
    private boolean checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy))
            return false;
        if ((dx > 0 && mOffset >= maxOffset()) || (dx < 0 && mOffset <= minOffset()))
            return false;
        cancelAnimation();
        mDragging = true;
        mDownX = ev.getX();
        mDownOffset = mOffset;
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || checkStartDrag(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkStartDrag(ev)) {
                    int offset = mDownOffset + (int) (ev.getX() - mDownX);
                    setOffset(Math.max(minOffset(), Math.min(maxOffset(), offset)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging)
                    settle();
                else
                    clickRow();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging)
                    settle();
                break;
        }
        return true;
    }

    /**
     * After a drag the row opens if more than half of the bottom view shows, and closes otherwise.
     */
    private void settle() {
        mDragging = false;
        if (mOffset > 0 && mOffset * 2 > maxOffset())
            open(DragEdge.Left);
        else if (mOffset < 0 && mOffset * 2 < minOffset())
            open(DragEdge.Right);
        else
            close();
    }

    /**
     * The layout takes the row's touches to see swipes, so a tap clicks the row in its
     * AdapterView itself (or clicks this view outside one).
     */
    private void clickRow() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION)
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            performClick();
        }
    }
}
