/** 替身: 绑定/解绑结果监听 (stand-in for an internal Baidu Push SDK interface) */
package com.baidu.android.pushservice.e;

/** 收到绑定 (store) 或解绑 (remove) 的结果 */
public interface ResultListener {
	void onStoreResult(int status, String result);

	void onRemoveResult(int status, String result);
}
