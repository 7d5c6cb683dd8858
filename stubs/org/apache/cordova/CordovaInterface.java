/** 替身: 插件宿主接口 (stand-in for Cordova Android 3.x CordovaInterface) */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/** 承载 CordovaWebView 的界面实现的接口 */
public interface CordovaInterface {

	/** 打开界面, 结果交给 command 的 onActivityResult */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	/** 指定接收界面结果的插件 */
	void setActivityResultCallback(CordovaPlugin plugin);

	/** 宿主界面 */
	Activity getActivity();

	/** 插件发给宿主的消息 */
	Object onMessage(String id, Object data);

	/** 插件可用的线程池 */
	ExecutorService getThreadPool();
}
