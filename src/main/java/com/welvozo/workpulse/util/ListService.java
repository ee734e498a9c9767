package com.welvozo.workpulse.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView sizing for lists inside a scroll container.
 */
public class ListService {

	/**
	 * Sets the list height to the sum of its rows and dividers so that every row shows. Returns
	 * false when the list has no adapter.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return false;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int numberOfItems = listAdapter.getCount();
		int totalItemsHeight = 0;
		for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
			View item = listAdapter.getView(itemPos, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalItemsHeight += item.getMeasuredHeight();
		}
		int totalDividersHeight = listView.getDividerHeight() * Math.max(0, numberOfItems - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int height = totalItemsHeight + totalDividersHeight + listView.getPaddingTop()
				+ listView.getPaddingBottom();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
		listView.requestLayout();
		return true;
	}
}
