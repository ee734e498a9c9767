package com.welvozo.workpulse.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it with a pinch or a double tap (up to MAX_ZOOM times
 * the fitted size) and pans the zoomed image with one finger. It tells a ViewPager whether it can
 * still pan sideways (canScrollHorizontally), so the pager turns the page only at the image's edge.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    // zoom relative to the fitted image
    private float mZoom = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private float mLastX, mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                zoomBy(zoom / mZoom, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mZoom > 1f)
                    fitImage();
                else
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Shows the whole image centred in the view (zoom 1).
     */
    private void fitImage() {
        // setImageDrawable runs from ImageView's constructor, before this class's fields exist.
        if (mMatrix == null)
            return;
        mZoom = 1f;
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mMatrix.reset();
            setImageMatrix(mMatrix);
            return;
        }
        float scale = Math.min(viewWidth / (float) drawable.getIntrinsicWidth(),
                viewHeight / (float) drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null)
            return;
        mZoom *= factor;
        mMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    private void panBy(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        keepInView();
    }

    /**
     * Centres the image on an axis where it is smaller than the view; elsewhere keeps the view
     * covered, without empty space at an edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        mMatrix.getValues(mValues);
        float imageWidth = drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
        float x = keepInView(mValues[Matrix.MTRANS_X], imageWidth, getWidth());
        float y = keepInView(mValues[Matrix.MTRANS_Y], imageHeight, getHeight());
        mMatrix.postTranslate(x - mValues[Matrix.MTRANS_X], y - mValues[Matrix.MTRANS_Y]);
        setImageMatrix(mMatrix);
    }

    private static float keepInView(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize)
            return (viewSize - imageSize) / 2f;
        return Math.max(viewSize - imageSize, Math.min(0f, trans));
    }

    /**
     * direction < 0: can the image pan to show more of its left part; > 0: of its right part.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return false;
        mMatrix.getValues(mValues);
        float left = mValues[Matrix.MTRANS_X];
        float right = left + drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        if (direction < 0)
            return left < -0.5f;
        return right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // With several fingers the focus point is followed, so lifting one does not jump the image.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int used = 0;
        for (int i = 0; i < count; i++) {
            if (i == skip)
                continue;
            x += event.getX(i);
            y += event.getY(i);
            used++;
        }
        x /= used;
        y /= used;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress() && mZoom > 1f)
            panBy(x - mLastX, y - mLastY);
        mLastX = x;
        mLastY = y;
        return true;
    }
}
