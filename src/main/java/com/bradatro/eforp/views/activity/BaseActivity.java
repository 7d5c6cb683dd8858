/*
 * Base class for the app's screens. onCreate stores the activity in mActivity and mContext and
 * then calls the onMainCreate hook, so subclasses build their UI there instead of overriding
 * onCreate. Static helpers manage one app-wide progress dialog held in a static field, and both
 * showProgressDialog and hideProgressDialog close it through dismissProgressDialog on the main
 * thread. The toast helper posts to the UI thread, and alertDialog keeps the last dialog built by
 * either showAlertDialog overload.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** 所有界面的基类: 进度框、提示、对话框 */
public class BaseActivity extends Activity {

	/** 当前正在显示的进度框(同一时间只有一个) */
	private static ProgressDialog progressDialog;

	protected Activity mActivity;
	protected Context mContext;
	protected AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		// Runs after both fields are set, so subclasses can use mActivity and mContext inside
		// onMainCreate.
		onMainCreate(savedInstanceState);
	}

	/** 子类在这里加载界面 */
	protected void onMainCreate(Bundle savedInstanceState) {
	}

	/** 显示进度框, 新的替换旧的 */
	public static void showProgressDialog(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any dialog from an earlier call is closed first, even when the new one is then
				// skipped because the activity is finishing.
				dismissProgressDialog();
				if (activity.isFinishing()) {
					return;
				}
				ProgressDialog dialog = new ProgressDialog(activity);
				dialog.setMessage(message);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				progressDialog = dialog;
			}
		});
	}

	/** 关闭进度框, 可在任意线程调用 */
	public static void hideProgressDialog() {
		// On the main thread the dialog closes at once; from any other thread the close is posted
		// to the main looper, so the static field and the dialog are only touched there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissProgressDialog();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
		}
	}

	private static void dismissProgressDialog() {
		// The field is cleared before dismissing, so a second call finds null and does nothing.
		// dismiss can throw IllegalArgumentException when the owning window is gone, and that
		// exception is swallowed.
		ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所属界面已经关闭
			}
		}
	}

	/** 提示信息, 可在任意线程调用 */
	public static void showToastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToastMessage(String message) {
		showToastMessage(this, message);
	}

	/** 只有一个"确定"按钮的对话框 */
	public void showAlertDialog(String title, String message) {
		// A null listener on the 确定 button means a click only closes the dialog.
		alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public void showAlertDialog(String title, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).show();
	}

	/** 退出程序 */
	public void exitApp() {
		finish();
	}
}
