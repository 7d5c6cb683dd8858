/*
 * Login screen. onMainCreate restores the cached background and the saved user, and logs in
 * automatically when a password is remembered, unless the intent carries logout=true. login checks
 * the fields, posts the credentials and version numbers, and then acts on the reply: it shows an
 * error, opens the password-change screen, or saves the user and opens MainActivity. The server
 * address comes from ServerURLDialog or from a QR scan that returns to onActivityResult.
 * getLoginbg verifies an address by asking it for a login background, and only then stores it and
 * switches Config.URL_API_SERVER.
 */
package com.bradatro.eforp.views.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.custom.ServerURLDialog;
import com.bradatro.oa.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements ServerURLDialog.ILoginbg {

	private ImageView loginBgImageView;
	private EditText userNameEditText, passwordEditText;
	private CheckBox rememberPasswordCheckBox;

	/**
	 * One listener serves both buttons and dispatches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:// 登录
				login();
				break;
			case R.id.btn_scan:// 设置服务器地址
				new ServerURLDialog(mActivity).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		loginBgImageView = (ImageView) findViewById(R.id.iv_loginbg);
		userNameEditText = (EditText) findViewById(R.id.et_username);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		rememberPasswordCheckBox = (CheckBox) findViewById(R.id.cb_remember_password);
		findViewById(R.id.btn_login).setOnClickListener(onClickListener);
		findViewById(R.id.btn_scan).setOnClickListener(onClickListener);

		// 显示已缓存的登录背景
		if (!Utils.isEmpty(PreferenceUtils.getLoginBgName(Config.IMAGE_BG_LOGIN))) {
			// The preference only marks that a background was saved; the image is read from the
			// temp file that getLoginbg writes. A missing or unreadable file makes decodeFile
			// return null, which leaves the default background.
			Bitmap bitmap = BitmapFactory.decodeFile(Config.PATH_TEMP + Config.IMAGE_BG_LOGIN);
			if (bitmap != null) {
				loginBgImageView.setImageBitmap(bitmap);
			}
		}

		User user = PreferenceUtils.getUser();
		userNameEditText.setText(user.getUserName());
		// Auto-fill and auto-login need both the remember flag and a non-empty stored password.
		if (user.isRemeberPassword() && !Utils.isEmpty(user.getPassword())) {
			passwordEditText.setText(user.getPassword());
			rememberPasswordCheckBox.setChecked(true);
			// 注销后回到登录页时不自动登录
			if (!getIntent().getBooleanExtra("logout", false)) {
				login();
			}
		}
	}

	/** 登录 */
	private void login() {
		// The user name is trimmed, but the password is sent exactly as typed.
		final String userName = userNameEditText.getText().toString().trim();
		final String password = passwordEditText.getText().toString();
		if (Utils.isEmpty(userName)) {
			showToastMessage("请输入用户名");
			return;
		}
		if (Utils.isEmpty(password)) {
			showToastMessage("请输入密码");
			return;
		}
		// 密码放在POST表单里, 不进URL
		String loginURL = Config.URL_API_SERVER + Config.URL_LOGIN;
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.putOpt("username", userName);
			jsonObject.putOpt("password", password);
			jsonObject.putOpt("api_version", Config.API_VERSION);
			jsonObject.putOpt("app_version", Config.APP_VERSION);
			// All values travel in the single form field p as JSON text, e.g.
			// {"username":..,"password":..,"api_version":..,"app_version":..}.
			params.put("p", jsonObject.toString());
		} catch (Exception e) {
			Utils.print("错误＝＝" + e);
			// If building the JSON fails, nothing is sent and no message is shown.
			return;
		}
		HttpUtil.post(this, loginURL, params, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				// The progress dialog is hidden before any branch runs. An empty reply is reported
				// as a network failure.
				hideProgressDialog();
				if (result.isEmpty()) {
					showToastMessage(getString(R.string.networ_anomalies));
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Only the string "1" in ret means success. Any other value shows the server's
					// msg, and optString gives an empty message when msg is absent.
					if (!json.optString("ret").equals("1")) {
						showToastMessage(json.optString("msg"));
						return;
					}
					Intent intent;
					// 服务器要求修改密码
					if (json.optString("editpwd").equals("1")) {
						// The token and note go to the password screen, and the user is not saved.
						// This screen is not finished, so it stays in the back stack.
						intent = new Intent(mActivity, UpdataPassActivity.class);
						intent.putExtra("token", json.optString("token"));
						intent.putExtra("editpwdnote", json.optString("editpwdnote"));
						startActivity(intent);
						return;
					}
					User user = new User();
					user.setUserName(userName);
					user.setPassword(password);
					user.setId(json.optInt("userid"));
					user.setToken(json.optString("token"));
					// The password is stored whether or not the box is ticked; the stored flag
					// decides whether onMainCreate refills it and logs in next time.
					user.setRemeberPassword(rememberPasswordCheckBox.isChecked());
					PreferenceUtils.setUser(user);

					// Update information is kept for later screens: a static flag, plus the
					// version and download URL in preferences.
					Eforp.isUpdateApp = json.optString("isupdate").equals("1");
					PreferenceUtils.setVersion(json.optString("version"));
					PreferenceUtils.setAppDownloadURL(json.optString("downloadurl"));

					intent = new Intent(mActivity, MainActivity.class);
					intent.putExtra("indexurl", json.optString("indexurl"));
					intent.putExtra("menusver", json.optString("menusver"));
					startActivity(intent);
					// Finishing removes the login screen, so back from MainActivity does not
					// return here.
					finish();
				} catch (JSONException e) {
					showToastMessage("服务器返回数据错误");
				}
			}
		}, true);
	}

	/**
	 * 验证服务器地址并获取登录背景
	 */
	@Override
	public void getLoginbg(final String serverURL) {
		// The address is tried as given. p carries the URL-encoded JSON {"api_version":..}, so the
		// request also checks that the server answers this API.
		String bgURL = serverURL + Config.URL_GET_LOGIN_BG + "?p=";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.putOpt("api_version", Config.API_VERSION);
			bgURL += URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			hideProgressDialog();
			return;
		}
		HttpUtil.get(this, bgURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				hideProgressDialog();
				// A parse error, a ret other than "1", or an empty loginbg all count as an invalid
				// address, and nothing is saved.
				String loginbg = null;
				try {
					JSONObject json = new JSONObject(result);
					if (json.optString("ret").equals("1")) {
						loginbg = json.optString("loginbg");
					}
				} catch (JSONException e) {
					Utils.print("错误＝＝" + e);
				}
				if (Utils.isEmpty(loginbg)) {
					showToastMessage("服务器地址无效,请重新设置");
					return;
				}
				// Only a verified address is persisted and made the API base for later requests.
				PreferenceUtils.setServerURL(serverURL);
				Config.URL_API_SERVER = serverURL;
				showToastMessage("服务器地址设置成功");

				// The value is copied to a final local so the image callback can use it.
				final String bgName = loginbg;
				// loginbg is used directly as the image address. On success the bitmap goes to the
				// same temp file that onMainCreate reads, and its name is recorded under the
				// IMAGE_BG_LOGIN key.
				HttpUtil.imageRequest(null, 0, loginbg, new HttpUtil.LoadImageResule() {
					@Override
					public void loadResult(Bitmap bitmap) {
						if (bitmap != null) {
							Utils.saveOrUpdateFile(bitmap, Config.PATH_TEMP + Config.IMAGE_BG_LOGIN);
							PreferenceUtils.setLoginBgName(Config.IMAGE_BG_LOGIN, bgName);
							loginBgImageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 扫描二维码得到的服务器地址
		if (requestCode == Config.REQUEST_CODE_LOGIN_CAPTURE && resultCode == RESULT_OK) {
			String serverURL = data.getStringExtra("result");
			// The scanned text is put in the dialog's address field and verified at once by
			// getLoginbg, which hides the progress dialog when it finishes.
			ServerURLDialog.serverURLEditText.setText(serverURL);
			showProgressDialog(this, "服务器地址验证中");
			getLoginbg(serverURL);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
