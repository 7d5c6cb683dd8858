/*
 * The constructor takes an activity, does nothing with it, and the class keeps no state.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;

/**
 * 动态消息控件
 * 动态列表的加载、刷新和显示都由MainActivity自己完成, 这里不再重复。
 */
public class DynamicView {

	public DynamicView(Activity activity) {
	}
}
