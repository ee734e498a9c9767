package com.welvozo.workpulse;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Forwards a click, with the position, TextView, list and column fixed at construction, to
 * onCellClick on the activity.
 */
public final class FeedbackInsightClickListener implements android.view.View.OnClickListener {

    private final FeedbackInsightActivity activity;
    private final int position;
    private final TextView textView;
    private final List list;
    private final int column;

    public FeedbackInsightClickListener(FeedbackInsightActivity activity, int position, TextView textView, List list, int column) {
        this.activity = activity;
        this.position = position;
        this.textView = textView;
        this.list = list;
        this.column = column;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onCellClick(this.position, this.textView, this.list, this.column, view);
    }
}
