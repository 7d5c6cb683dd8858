/*
 * Vertical LinearLayout that shows every row of a BaseAdapter at once, for use where a scrolling
 * ListView cannot be nested. It observes the adapter and rebuilds all rows on any change, with no
 * recycling.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 放在ScrollView里的列表: 一次把适配器的所有行竖着排出来, 不滚动也不复用
 */
public class myListView extends LinearLayout {

	private BaseAdapter adapter;

	/** 适配器数据变化时重新排列所有行 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public myListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public myListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setSelfAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The adapter must not be null; the old adapter is unregistered first, so its later
		// changes no longer rebuild this view.
		adapter.registerDataSetObserver(observer);
		bindViews();
	}

	private void bindViews() {
		// Every change throws away and rebuilds all rows, so the cost grows with the item count.
		removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// No recycled view is passed, so each row is created anew, with this layout as its
			// parent.
			addView(adapter.getView(i, null, this));
		}
	}
}
