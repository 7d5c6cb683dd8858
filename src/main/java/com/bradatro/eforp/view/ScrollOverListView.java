/*
 * ListView whose header is a hidden pull-to-refresh panel driven by four states: DONE (hidden),
 * PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING. Moving the finger while the first item is at
 * the top slides the header down by a third of the finger's travel, and releasing past the
 * header's height sets REFRESHING and calls onRefresh; the owner later sets DONE and calls
 * changeHeaderViewByState. onScroll must be forwarded from the screen's scroll listener, since it
 * keeps isTop current and raises onBottom once for each item count.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradatro.oa.R;

/**
 * 带下拉刷新头部的列表
 * 列表在顶部时向下拖动拉出头部, 拉够距离后松开即刷新; 滚动到最后一项时通知已到底部。
 */
public class ScrollOverListView extends ListView {

	/** 松开刷新 */
	public static final int RELEASE_To_REFRESH = 0;
	/** 下拉刷新 */
	public static final int PULL_To_REFRESH = 1;
	/** 正在刷新 */
	public static final int REFRESHING = 2;
	/** 刷新完成(头部隐藏) */
	public static final int DONE = 3;

	/** 手指移动距离与头部移动距离之比, 拉起来有阻尼感 */
	private static final int RATIO = 3;

	/** 刷新和到底部的回调, 由PullDownView设置 */
	interface OnScrollOverListener {
		void onRefresh();

		void onBottom();
	}

	private View headView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	/**
	 * Natural height of the header in pixels; it is both the hiding offset and the pull distance
	 * needed to switch to RELEASE_To_REFRESH.
	 */
	private int headContentHeight;

	/**
	 * Starts at DONE, so the header begins hidden.
	 */
	private int state = DONE;
	/** 本次触摸是否已记下起点 */
	private boolean isRecored;
	/**
	 * Y in view coordinates where the pull is measured from: the press point, or the point where
	 * the list reached the top during a move.
	 */
	private int startY;
	/** 第一项是否在顶部 */
	private boolean isTop = true;
	/** 上次通知到底部时的总项数, 不在底部时为-1 */
	private int bottomCount = -1;

	private OnScrollOverListener onScrollOverListener;

	public ScrollOverListView(Context context) {
		super(context);
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_down_head, null);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);

		// 先量出头部高度, 再用负的上边距把它藏起来
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Measured with no size limit, so its height is known before any layout pass.
		headView.measure(spec, spec);
		headContentHeight = headView.getMeasuredHeight();
		// 头部要在setAdapter之前加入
		addHeaderView(headView, null, false);
		// Applies DONE, which hides the header with a top padding of minus its height.
		changeHeaderViewByState();
	}

	void setOnScrollOverListener(OnScrollOverListener listener) {
		onScrollOverListener = listener;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** 按当前状态更新头部 */
	public void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding keeps the whole header in view while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press is only recorded when the list is already at the top.
			if (isTop) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// 手指按下时不在顶部, 滑到顶部后从这里开始算
			if (!isRecored && isTop) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// With a 60 px header, a 240 px drag gives 80 and switches to RELEASE_To_REFRESH;
				// a 150 px drag gives 50 and stays PULL_To_REFRESH.
				int distance = (tempY - startY) / RATIO;
				if (state == RELEASE_To_REFRESH) {
					// Keeps the list pinned to its first row while the header is being dragged.
					setSelection(0);
					if (distance <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (distance < headContentHeight) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				} else if (state == PULL_To_REFRESH) {
					setSelection(0);
					if (distance <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (distance >= headContentHeight) {
						state = RELEASE_To_REFRESH;
						changeHeaderViewByState();
					}
				} else if (state == DONE && distance > 0) {
					state = PULL_To_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
					// Padding runs from minus the height, hidden, at a distance of 0 up to 0,
					// fully shown, at a distance equal to the height; with the 240 px drag it is
					// 80 - 60 = 20, so the header moves below its resting place.
					headView.setPadding(0, distance - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing short of the threshold hides the header without refreshing.
			if (state == PULL_To_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_To_REFRESH) {
				// Switches state before calling back, so further moves are ignored until the owner
				// resets the state.
				state = REFRESHING;
				changeHeaderViewByState();
				if (onScrollOverListener != null) {
					onScrollOverListener.onRefresh();
				}
			}
			// Clears the start point, so the next gesture measures from its own start.
			isRecored = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// 触摸被取消时不刷新, 收起头部
			if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks go on working.
		return super.onTouchEvent(event);
	}

	/**
	 * 滚动回调, 由界面自己的OnScrollListener转过来
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only updated when the owner forwards scroll events; until then the list counts as at the
		// top.
		isTop = firstVisibleItem == 0;
		// The item count includes the header and any footer, so a list with no data rows still has
		// at least one.
		boolean atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!atBottom) {
			// Leaving the bottom resets the marker, so coming back to it reports again.
			bottomCount = -1;
		} else if (bottomCount != totalItemCount) {
			// 最后一项刚出现, 或到底后又加了新项
			bottomCount = totalItemCount;
			// Fires once for each item count: at the bottom with 21 rows it fires once, and after
			// 10 more rows are added it fires again at 31.
			if (onScrollOverListener != null) {
				onScrollOverListener.onBottom();
			}
		}
	}
}
