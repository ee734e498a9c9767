/*
 * Slides a content view down from the top with a handle riding on its lower edge, driven by a
 * single offset, mOpened. onMeasure and onLayout both read mOpened: layout puts the content's
 * bottom edge at mOpened and the handle right below it. A handle click flips mExpanded and
 * animates mOpened from its current value to the target, and each frame triggers a new layout
 * pass. While no animation runs, onMeasure resets mOpened from mExpanded, so the open drawer
 * follows changes in the content's height.
 */
package com.welvozo.workpulse.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer that slides down from the top. Child 0 is the handle, child 1 the content. Closed, the
 * content is hidden above the top edge and the handle shows at the top; open, the content shows at
 * the top with the handle right under it. Tapping the handle opens or closes the drawer.
 * Where the drawer shows neither, touches go to the views under it.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

    /**
     * Milliseconds, as ValueAnimator.setDuration expects.
     */
    private static final int ANIMATION_DURATION = 300;

    private View mHandle;
    private View mContent;
    private boolean mExpanded;
    // how far the content is pulled down: 0 = closed, content height = open
    private int mOpened;
    private ValueAnimator mAnimator;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The handle and content references are set only here, after XML inflation.
        if (getChildCount() < 2)
            throw new IllegalStateException("MultiDirectionSlidingDrawer needs a handle (child 0) and a content (child 1)");
        mHandle = getChildAt(0);
        mContent = getChildAt(1);
        // Hidden at the start to match mOpened 0, where the content lies fully above the top edge.
        mContent.setVisibility(INVISIBLE);
        mHandle.setOnClickListener(v -> {
            if (mExpanded)
                close();
            else
                open();
        });
    }

    private void open() {
        mExpanded = true;
        mContent.setVisibility(VISIBLE);
        // The target is the content height from the last measure pass, so a full slide uncovers
        // all of it.
        slideTo(mContent.getMeasuredHeight());
    }

    private void close() {
        mExpanded = false;
        slideTo(0);
    }

    private void slideTo(int target) {
        // The new animator starts from the current mOpened, so reversing in mid-slide goes on from
        // where the drawer is and no two animators write mOpened at once.
        if (mAnimator != null)
            mAnimator.cancel();
        final ValueAnimator animator = ValueAnimator.ofInt(mOpened, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(a -> {
            mOpened = (int) a.getAnimatedValue();
            // Both the wrapped height and the child positions depend on mOpened, so each frame
            // needs a fresh measure and layout.
            requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // An end callback from an animator that has since been replaced is ignored, so it
                // cannot clear the newer one.
                if (mAnimator != animator)
                    return;
                mAnimator = null;
                // The content is hidden only once a closing slide has finished.
                if (!mExpanded)
                    mContent.setVisibility(INVISIBLE);
            }
        });
        mAnimator = animator;
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        int handleHeight = mHandle.getMeasuredHeight();
        // With a bounded height the content gets what the handle leaves: for AT_MOST 640 and a 40
        // px handle it gets AT_MOST 600; max(0) guards a handle taller than the limit.
        int contentHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(Math.max(0, height - handleHeight), heightMode);
        measureChild(mContent, widthMeasureSpec, contentHeightSpec);
        // During a slide the animator owns mOpened, so measuring must not overwrite it.
        if (mAnimator == null)
            mOpened = mExpanded ? mContent.getMeasuredHeight() : 0;
        if (heightMode != MeasureSpec.EXACTLY)
            height = resolveSize(handleHeight + mOpened, heightMeasureSpec);
        setMeasuredDimension(resolveSize(Math.max(mHandle.getMeasuredWidth(), mContent.getMeasuredWidth()), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Negative until the drawer is fully open: for content 300 px high and mOpened 0 it spans
        // -300 to 0, wholly above the top edge.
        int contentTop = mOpened - mContent.getMeasuredHeight();
        mContent.layout(0, contentTop, mContent.getMeasuredWidth(), mOpened);
        // Only the handle is centred across the width; the content is laid out from the left edge.
        int handleLeft = (width - mHandle.getMeasuredWidth()) / 2;
        mHandle.layout(handleLeft, mOpened, handleLeft + mHandle.getMeasuredWidth(), mOpened + mHandle.getMeasuredHeight());
    }
}
