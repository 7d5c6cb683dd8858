/*
 * Cordova web view with a thin horizontal progress bar along its top edge, fed by its own
 * WebChromeClient: shown during loading and hidden at 100 percent.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import org.apache.cordova.CordovaWebView;

/**
 * 顶部带加载进度条的网页控件
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends CordovaWebView {

	/** 进度条高度(dp) */
	private static final int PROGRESS_HEIGHT = 3;

	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A horizontal bar with a maximum of 100 matches the percent values the page reports.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		// Converts 3 dp to pixels, rounding to nearest: at density 2.0 this gives 6, and at 1.5 it
		// gives 5.
		int height = (int) (PROGRESS_HEIGHT * context.getResources().getDisplayMetrics().density + 0.5f);
		// Placed at x=0, y=0 across the full width, so it sits above the page content.
		addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		// A later call to setWebChromeClient replaces this client, and the bar then stops
		// updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any value of 100 or more hides the bar; a lower value shows it again, so a new
				// page load brings it back.
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				// Keeps the base class behaviour for progress changes.
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
