/*
 * Vertical container that holds a full-size ScrollOverListView and a footer that can be tapped,
 * turning the list's refresh and bottom events into OnPullDownListener calls. A release past the
 * pull threshold calls onRefresh, and the caller ends it with RefreshComplete. Reaching the
 * bottom, when auto fetch is on and the footer is shown, or tapping the footer calls onMore; the
 * caller must call notifyDidMore before another onMore can happen. The footer's text and spinner
 * follow the loading flag.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradatro.oa.R;

/**
 * 下拉刷新、上拉加载更多的列表控件
 * 里面是一个铺满的ScrollOverListView, 底部可加一个"更多"的页脚。
 */
public class PullDownView extends LinearLayout {

	/** 刷新和加载更多的回调 */
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private ScrollOverListView mListView;
	private View mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;

	private OnPullDownListener mOnPullDownListener;
	/** 到底部时是否自动加载更多 */
	private boolean mEnableAutoFetchMore;
	/** 正在加载更多, notifyDidMore之前不再请求 */
	private boolean mIsFetchMoreing;
	/**
	 * Tracks whether the footer is in the list, so that adding and removing it twice does nothing.
	 */
	private boolean mIsFootViewAdded;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(new ScrollOverListView.OnScrollOverListener() {
			@Override
			public void onRefresh() {
				// With no listener set, a pull still leaves the header in REFRESHING until
				// RefreshComplete is called.
				if (mOnPullDownListener != null) {
					mOnPullDownListener.onRefresh();
				}
			}

			@Override
			public void onBottom() {
				// Both flags are needed, so removing the footer also stops automatic loading.
				if (mEnableAutoFetchMore && mIsFootViewAdded) {
					fetchMore();
				}
			}
		});
		// The list fills this container.
		addView(mListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Inflated once and reused whenever the footer is added again.
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		// Shows the idle "更多" state at the start.
		showFooterState();
	}

	/** 加载更多, 上一次还没结束时不重复请求 */
	private void fetchMore() {
		// Ignores repeat requests until notifyDidMore clears the flag; the bottom event and a
		// footer tap may both arrive for one load.
		if (mIsFetchMoreing) {
			return;
		}
		// The flag is set before onMore runs, so a listener that finishes at once can call
		// notifyDidMore inside it.
		mIsFetchMoreing = true;
		showFooterState();
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onMore();
		}
	}

	private void showFooterState() {
		if (mIsFetchMoreing) {
			mFooterTextView.setText("加载中...");
			mFooterLoadingView.setVisibility(View.VISIBLE);
		} else {
			mFooterTextView.setText("更多");
			mFooterLoadingView.setVisibility(View.GONE);
		}
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/** 刷新结束, 收起头部 */
	public void RefreshComplete() {
		// DONE pushes the header back out of sight with a negative top padding.
		mListView.setState(ScrollOverListView.DONE);
		mListView.changeHeaderViewByState();
	}

	/** 加载更多结束 */
	public void notifyDidMore() {
		// Must be called after every onMore, success or failure, or no further loads will start.
		mIsFetchMoreing = false;
		showFooterState();
	}

	/** 显示"更多"页脚 */
	public void addFootView() {
		if (!mIsFootViewAdded) {
			// Added as a row that cannot be selected, so the list's item click listener does not
			// handle it; the footer's own click listener does.
			mListView.addFooterView(mFooterView, null, false);
			mIsFootViewAdded = true;
		}
	}

	public void removeFootView() {
		if (mIsFootViewAdded) {
			mListView.removeFooterView(mFooterView);
			mIsFootViewAdded = false;
		}
	}

	/**
	 * 是否在滚动到底部时自动加载更多
	 * @param index 倒数第几项出现时加载, 调用处都是1, 即最后一项(页脚)出现时
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		// Only the flag is stored; index has no effect.
		mEnableAutoFetchMore = enable;
	}
}
