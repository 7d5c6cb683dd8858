/** 替身: 带插件桥的网页控件 (stand-in for Cordova Android 3.x CordovaWebView) */
package org.apache.cordova;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * 网页通过 JavaScript 对象 _cordovaNative 调用插件; 宿主 Context (或其包装的) 必须实现 CordovaInterface.
 */
public class CordovaWebView extends WebView {
	public PluginManager pluginManager;

	/** bindButton 记下的按键绑定, 本控件不拦截按键, 由宿主界面自己处理 */
	private boolean backButtonBound;
	private final ArrayList<Integer> boundKeyDown = new ArrayList<Integer>();
	private final ArrayList<Integer> boundKeyUp = new ArrayList<Integer>();

	public CordovaWebView(Context context) {
		super(context);
		setup(context);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		// 布局填充时 Context 可能被包装, 向里找到实现 CordovaInterface 的界面
		while (!(context instanceof CordovaInterface) && context instanceof ContextWrapper) {
			Context base = ((ContextWrapper) context).getBaseContext();
			if (base == context) {
				break;
			}
			context = base;
		}
		if (context instanceof CordovaInterface) {
			pluginManager = new PluginManager(this, (CordovaInterface) context);
			addJavascriptInterface(new NativeBridge(), "_cordovaNative");
		}
	}

	/** 网页可见的桥对象 */
	public class NativeBridge {
		@JavascriptInterface
		public String exec(String service, String action, String callbackId, String argsJson) {
			pluginManager.exec(service, action, callbackId, argsJson);
			// This always returns an empty string, while Cordova returns queued result messages
			// here.
			return "";
		}
	}

	/** 记录返回键是否交给网页处理 */
	public void bindButton(boolean override) {
		// The setting is only recorded, while Cordova's view then sends the back key to the page
		// as an event.
		backButtonBound = override;
	}

	/** 记录某个按键的按下/抬起是否交给网页处理 */
	public void bindButton(int keyCode, boolean keyDown, boolean override) {
		ArrayList<Integer> codes = keyDown ? boundKeyDown : boundKeyUp;
		codes.remove(Integer.valueOf(keyCode));
		if (override) {
			codes.add(keyCode);
		}
	}

	/** 网页已无法后退 */
	public boolean startOfHistory() {
		return !canGoBack();
	}

	/** 能后退时后退, 返回是否后退了 */
	public boolean backHistory() {
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}
}
