/*
 * Lets the user type or scan the server address used at login. Building the dialog fills its text
 * field with the saved server URL and wires three buttons. Cancel only closes the dialog. OK
 * closes it, then passes a non-empty address to the owning LoginActivity's getLoginbg behind a
 * progress dialog, or shows a toast when the field is empty. Scan closes it and starts
 * CaptureActivity for a result.
 */
package com.bradatro.eforp.views.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.CaptureActivity;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.oa.R;

/**
 * 输入服务器URL地址的对话框
 */
public class ServerURLDialog extends Dialog {

	/**
	 * The static text field is the last constructed dialog's; LoginActivity fills it with a
	 * scanned address.
	 */
	private Activity context;

	public static EditText serverURLEditText;

	/**
	 * The activity must be a LoginActivity for the OK path, because setServerURL casts it.
	 */
	public ServerURLDialog(Activity context) {

		super(context, R.style.dialog);
		this.context = context;

		View dialogView = getLayoutInflater().inflate(R.layout.dialog_server_url, null);
		setContentView(dialogView);
		initView(dialogView);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView(View dialogView) {

		serverURLEditText = (EditText) dialogView.findViewById(R.id.et_server_url);

		// The TY flag is set to false every time a dialog is constructed, before the saved URL is
		// shown.
		PreferenceUtils.setTY(false);
		serverURLEditText.setText(PreferenceUtils.getServerURL());

		Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

		Button okButton = (Button) dialogView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissing first does not clear the field, so setServerURL still reads what was
				// typed.
				dismiss();
				ServerURLDialog.this.setServerURL();
			}
		});

		Button scanButton = (Button) dialogView.findViewById(R.id.btn_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

				Intent intent = new Intent(context, CaptureActivity.class);
				// This request code is what the activity receives in onActivityResult for the
				// scanned result.
				context.startActivityForResult(intent, Config.REQUEST_CODE_LOGIN_CAPTURE);
			}
		});
	}

	/**
	 * 设置服务器URL地址
	 */
	private void setServerURL() {

		
		String serverURL = serverURLEditText.getText().toString();

		// An address made only of spaces is not empty for TextUtils.isEmpty and is passed on
		// untrimmed.
		if (!TextUtils.isEmpty(serverURL)) {

			// Nothing in this class closes this progress dialog.
			BaseActivity.showProgressDialog(context, "服务器地址验证中");
			((LoginActivity) context).getLoginbg(serverURL);
		}
		else {

			BaseActivity.showToastMessage(context, "请输入服务器地址");
		}
	}

	/**
	 * Describes the callback that setServerURL invokes. The call itself goes through a direct
	 * LoginActivity cast, not through this interface.
	 */
	public interface ILoginbg {

		public void getLoginbg(String serverURL);
	}
}
