/*
 * Shows a list of sub-menu titles in a popup anchored to a given view; tapping a title loads that
 * sub-menu's URL in the MainActivity web view and closes the popup. The constructor builds the
 * popup and its list once, showing() places it relative to the anchor view, and hide() closes it.
 * While rows are bound, the adapter copies the longest title seen so far into a separate text view
 * in the popup layout, and the popup is sized to wrap its content.
 */
package com.bradatro.eforp.views.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradatro.eforp.models.Menu;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.oa.R;
import com.zl.android.utils.LogUtil;

import java.util.List;

public class PopupWindowSubMenus {

	private final PopupWindow pop;

	private List<Menu> subMenus;

	private View showView;

	private TextView popupwinodwWidthTextView;
	
	/**
	 * Character count of the longest title written to the width text view so far. It starts at 0
	 * and only grows, so the first bound title is always written.
	 */
	private int currentSubMenuTitleLength;
	
	private Context context;
	
	public PopupWindowSubMenus(Context context, List<Menu> subMenus, View showView) {

		this.subMenus = subMenus;
		this.showView = showView;
		this.context = context;

		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_submenus, null);
		pop = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// An empty background drawable is set because, on older Android versions, a PopupWindow
		// without a background ignores outside touches and the back key, so setOutsideTouchable
		// alone would not dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popupAnimation);

		ListView subMenusListView = (ListView) view.findViewById(R.id.lv_submenus);
		popupwinodwWidthTextView = (TextView) view.findViewById(R.id.tv_popupwindow_width);

		subMenusListView.setAdapter(new ListViewAdapter());
	}

	public void showing() {
		// 窗体未显示时才显示
		if (!pop.isShowing()) {
			// With Gravity.RIGHT this counts in from the window's right edge. For a screen width
			// of 1080, an anchor right of 720 and an anchor width of 360, it gives 1080 - 720 -
			// 120 = 240. getRight() is relative to the anchor's parent.
			int rightOffset = Eforp.screenWidth - showView.getRight() - showView.getWidth() / 3;
			// Gravity.BOTTOM makes the y offset count up from the bottom edge, by the anchor's
			// height.
			pop.showAtLocation(showView, Gravity.RIGHT | Gravity.BOTTOM, rightOffset, showView.getHeight());
		}
	}

	public boolean isShowing() {
		
		return pop.isShowing();
	}

	public void hide() {
		if (pop.isShowing()) {
			pop.dismiss();
		}
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subMenus.size();
		}

		@Override
		public Object getItem(int position) {
			return subMenus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated, with its holder kept as the tag, only when no recycled view
			// is offered.
			if (null == convertView) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.view_item_submenus, null);
				holder.subMenuTextView = (TextView) convertView.findViewById(R.id.tv_submenu);
				convertView.setTag(holder);

			}
			else {

				holder = (ViewHolder) convertView.getTag();
			}

			if (null == subMenus)
				return convertView;

			final Menu subMenu = subMenus.get(position);
			final String subMenuTitle = subMenu.getTitle();

			holder.subMenuTextView.setText(subMenuTitle);
			// The listener is replaced on every bind, so a recycled row opens the sub-menu at its
			// current position. The context must be a MainActivity, or the cast throws
			// ClassCastException on tap.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((MainActivity) context).getWebView().loadUrl(subMenu.getUrl());
					LogUtil.debug("sub menus url :" + subMenu.getUrl());

					pop.dismiss();
				}
			});

			// Width is judged by character count, not by measured pixels. After the titles "Leave"
			// (5) and "Reports" (7), the text view shows "Reports", and a later "Pay" (3) leaves
			// it unchanged. Only rows that have actually been bound are counted.
			int currentWidth = subMenuTitle.length();
			
			if (currentWidth > currentSubMenuTitleLength) {
				
				currentSubMenuTitleLength = subMenuTitle.length();
				popupwinodwWidthTextView.setText(subMenuTitle);
			}

			return convertView;
		}

		private class ViewHolder {

			TextView subMenuTextView;
		}
	}
}
