package com.welvozo.workpulse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages hold TouchImageViews: while a zoomed image can still pan in the drag's
 * direction the image pans, and the page turns only once its edge shows.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView)
            return v.canScrollHorizontally(-dx);
        return super.canScroll(v, checkV, dx, x, y);
    }
}
