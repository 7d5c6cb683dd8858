/*
 * Handles touches on link text inside list rows: a press on a link selects it, a release on a link
 * clicks it, and a release away from every link is passed to the nearest clickable ancestor,
 * usually the row. findSpan maps the touch point to a character offset to find the span. One
 * lazily created instance is shared.
 */
package com.bradatro.eforp.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

/** 文字里的链接可点击, 点在链接以外时交给所在的列表行 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {

	private static ClickableLinkMovementMethod sInstance;

	/**
	 * Creates the instance lazily without locking, so it is meant to be called from the UI thread.
	 */
	public static MovementMethod getInstance_2() {
		if (sInstance == null) {
			sInstance = new ClickableLinkMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		// Moves and other actions are not handled here and return false.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		ClickableSpan span = findSpan(widget, buffer, event);
		if (span != null) {
			if (action == MotionEvent.ACTION_UP) {
				span.onClick(widget);
			} else {
				// A press only highlights the link's text; the click waits for the release.
				Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
			}
			return true;
		}
		// Clears any highlight left by a press on a link once the finger ends up off it.
		Selection.removeSelection(buffer);
		if (action == MotionEvent.ACTION_UP) {
			// 没点到链接: 交给最近的有点击事件的父控件(列表行)
			ViewParent parent = widget.getParent();
			// Walks up until it reaches a view with a click listener and clicks only that one; if
			// none has a listener, nothing happens.
			while (parent instanceof View) {
				View view = (View) parent;
				if (view.hasOnClickListeners()) {
					view.performClick();
					break;
				}
				parent = view.getParent();
			}
		}
		// Returning false leaves the event to the TextView's own handling.
		return false;
	}

	/** 手指下的链接, 没有时为null */
	private static ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		// Converts view coordinates into layout coordinates by removing the padding and adding the
		// scroll offset.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		// Touches above the text, below the line, or beside its ends give no span, so a tap in the
		// empty space right of a short line does not open a link that ends the line.
		if (y < 0 || y > layout.getLineBottom(line) || x < layout.getLineLeft(line)
				|| x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
		// When links overlap, the first span returned is used.
		return spans.length == 0 ? null : spans[0];
	}
}
