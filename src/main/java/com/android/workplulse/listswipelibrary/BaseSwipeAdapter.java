package com.android.workplulse.listswipelibrary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for rows holding a SwipeLayout. Subclasses build a row in generateView and bind it in
 * fillValues; the adapter remembers which positions are swiped open, so a recycled row shows its
 * new position's state, and in Mode.Single opening a row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private Attributes.Mode mMode = Attributes.Mode.Multiple;
    // open positions, with the edge each is open on
    private final Map<Integer, SwipeLayout.DragEdge> mOpenPositions = new HashMap<>();
    private final Set<SwipeLayout> mLayouts = new HashSet<>();

    /**
     * Id of the row's SwipeLayout.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Makes a new row, not yet bound to data.
     */
    public abstract View generateView(int position, ViewGroup parent);

    /**
     * Binds a new or recycled row to the position.
     */
    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        mMode = mode;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null)
            v = generateView(position, parent);
        fillValues(position, v);
        SwipeLayout swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout != null) {
            RowListener listener;
            if (swipeLayout.getOnOpenCloseListener() instanceof RowListener) {
                listener = (RowListener) swipeLayout.getOnOpenCloseListener();
            } else {
                listener = new RowListener();
                swipeLayout.setOnOpenCloseListener(listener);
                mLayouts.add(swipeLayout);
            }
            listener.position = position;
            swipeLayout.showState(mOpenPositions.get(position));
        }
        return v;
    }

    private class RowListener implements SwipeLayout.OnOpenCloseListener {
        int position;

        @Override
        public void onOpen(SwipeLayout layout, SwipeLayout.DragEdge edge) {
            if (mMode == Attributes.Mode.Single) {
                for (SwipeLayout other : mLayouts) {
                    if (other != layout)
                        other.close();
                }
                mOpenPositions.clear();
            }
            mOpenPositions.put(position, edge);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenPositions.remove(position);
        }
    }
}
