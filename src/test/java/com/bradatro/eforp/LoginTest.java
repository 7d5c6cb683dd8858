/*
 * Covers the sign-in screen against the local test server: setting the server address in
 * ServerURLDialog by typing or by QR scan, signing in with and without a remembered password, the
 * forced change of an initial password, and the refusals of each step. The server address lives
 * both in the saved preference and in the static Config.URL_API_SERVER, so the tests check both.
 * The scan test pushes NV21 frames built by qrFrame into CaptureActivity's camera preview
 * callback. submit returns as soon as a click has either started a screen or shown a toast.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.CaptureActivity;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.UpdataPassActivity;
import com.bradatro.eforp.views.custom.ServerURLDialog;
import com.bradatro.oa.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 任务2-5: 服务器地址(输入、扫码), 登录, 修改密码 */
public class LoginTest extends ServerTestBase {

	/** 一个没有服务在听的地址 */
	private static final String CLOSED = "http://127.0.0.1:1";

	/**
	 * Starts from a saved address with nothing listening, replaces it in the dialog and confirms.
	 * It then checks that the address was accepted and saved, and that the login background was
	 * fetched from the new server.
	 */
	@Test
	public void typedServerAddressIsCheckedSavedAndBackgroundShown() throws Exception {
		LoginActivity login = loginWithOldServer();
		Dialog dialog = openServerDialog(login);
		// The dialog's field is a static member of ServerURLDialog and opens prefilled with the
		// saved address.
		assertEquals(CLOSED, ServerURLDialog.serverURLEditText.getText().toString());
		ServerURLDialog.serverURLEditText.setText(server.baseUrl());
		dialog.findViewById(R.id.btn_ok).performClick();

		waitForToast("服务器地址设置成功");
		assertEquals(server.baseUrl(), PreferenceUtils.getServerURL());
		assertEquals(server.baseUrl(), Config.URL_API_SERVER);
		// 服务器的背景图: 480x800, 颜色 #2f6fb5
		final ImageView bg = (ImageView) login.findViewById(R.id.iv_loginbg);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bg.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The full size and the exact opaque centre pixel show the server's image was decoded
		// whole, not scaled or replaced.
		Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
		assertEquals(480, shown.getWidth());
		assertEquals(800, shown.getHeight());
		assertEquals(0xff2f6fb5, shown.getPixel(240, 400));
	}

	@Test
	public void scannedServerAddressComesBackToTheDialogAndIsChecked() throws Exception {
		LoginActivity login = loginWithOldServer();
		// The dialog's scan button starts CaptureActivity for a result with request code 1, which
		// routes the scanned text back to the dialog.
		openServerDialog(login).findViewById(R.id.btn_scan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, scan.requestCode);
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The callbacks registered on the fake holder are called by hand so the activity opens its
		// camera as if the surface had been created.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is read from the activity's private "camera" field so frames can be pushed at
		// the preview size it set.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 没有二维码的帧: 继续等待
		shadowOf(camera).invokePreviewCallback(qrFrame(null, size.width, size.height));
		// A frame with no code leaves the activity open and waiting for the next frame.
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(qrFrame(server.baseUrl(), size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// Passing the result to the login screen fills the dialog field and runs the same server
		// check as the OK button.
		shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(server.baseUrl(), ServerURLDialog.serverURLEditText.getText().toString());
		waitForToast("服务器地址设置成功");
		assertEquals(server.baseUrl(), PreferenceUtils.getServerURL());
		assertEquals(server.baseUrl(), Config.URL_API_SERVER);
	}

	@Test
	public void signInOpensMainScreenAndKeepsUserAndVersion() throws Exception {
		// Cleared first, so the assertion below proves this sign-in set it.
		Eforp.isUpdateApp = false;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent main = submit(login, "zhangwei", "123456", false);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/mid/page/index.html", main.getStringExtra("indexurl"));
		assertFalse(main.getStringExtra("menusver").isEmpty());
		assertTrue(login.isFinishing());

		User user = PreferenceUtils.getUser();
		assertEquals("zhangwei", user.getUserName());
		// 没有记住密码: 不保存密码; 密码也不出现在服务器的访问日志(URL)里
		assertNull(user.getPassword());
		// The access log holds request URLs, so a password absent from it was never sent in a URL.
		assertFalse(server.accessLog.toString().contains("123456"));
		assertTrue(user.getId() > 0);
		assertFalse(user.getToken().isEmpty());
		assertFalse(user.isRemeberPassword());
		// 服务器的最新版本 1.1, 程序是 1.0
		assertTrue(Eforp.isUpdateApp);
		assertEquals("1.1", PreferenceUtils.getVersion());
		assertEquals(server.baseUrl() + "/mid/api/files/app.apk", PreferenceUtils.getAppDownloadURL());
	}

	@Test
	public void rememberedUserSignsInAtStartUnlessLoggedOut() throws Exception {
		// 没有保存过服务器地址: 用 config.properties 里的地址
		PreferenceUtils.setServerURL("");
		// With the saved address cleared, the base comes from Config.props, pointed here at the
		// test server.
		Config.props.setProperty("url_api_server", server.baseUrl());
		Intent main = submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), "lina", "123456", true);
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// 网页里的"注销"经过 LogoutAndExit 插件回到登录界面
		CordovaWebView web = (CordovaWebView) mainActivity.findViewById(R.id.webview_cordova);
		((CordovaWebView.NativeBridge) shadowOf(web).getJavascriptInterface("_cordovaNative"))
				.exec("LogoutAndExit", "action_logout_exit", "c1", "[]");
		// The logout plugin shows a dialog; the poll looks for the one holding btn_logout, since
		// another dialog may be the latest.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.btn_logout) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
		// The logout button starts LoginActivity during the click.
		Intent logout = shadowOf(mainActivity).getNextStartedActivity();

		// Built from the logout intent, the login screen shows the remembered credentials and
		// stays put; a plain launch with no extras signs in straight away instead.
		LoginActivity waiting = Robolectric.buildActivity(LoginActivity.class, logout).setup().get();
		assertEquals("lina", text(waiting, R.id.et_username));
		assertEquals("123456", text(waiting, R.id.et_password));
		assertTrue(((CheckBox) waiting.findViewById(R.id.cb_remember_password)).isChecked());

		// 普通启动: 不点登录就进入主界面
		LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), waitForStarted(restarted).getComponent().getClassName());
		assertNull(shadowOf(waiting).getNextStartedActivity());
		assertFalse(waiting.isFinishing());
	}

	@Test
	public void initialPasswordMustBeChangedBeforeSigningIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent change = submit(login, "chenjing", "000000", false);
		assertEquals(UpdataPassActivity.class.getName(), change.getComponent().getClassName());
		// The change-password screen gets a token from sign-in, since it cannot sign in by itself.
		assertFalse(change.getStringExtra("token").isEmpty());

		UpdataPassActivity updata = Robolectric.buildActivity(UpdataPassActivity.class, change).setup().get();
		assertEquals("您正在使用初始密码，请先修改密码后再登录", text(updata, R.id.Updata_Title));
		changePassword(updata, "a1b2c3", "a1b2c3", "密码修改成功,请重新登录系统");
		assertTrue(updata.isFinishing());
		// The new password, like the sign-in password, must not appear in any request URL.
		assertFalse(server.accessLog.toString().contains("a1b2c3"));

		// After the change, the old password is refused and the new one opens the main screen.
		submit(login, "chenjing", "000000", false);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		Intent main = submit(login, "chenjing", "a1b2c3", false);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void wrongOrEmptyServerAddressIsRefusedAndNothingSaved() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		openServerDialog(login);
		ServerURLDialog.serverURLEditText.setText(CLOSED);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("服务器地址无效,请重新设置");
		assertEquals(server.baseUrl(), PreferenceUtils.getServerURL());
		assertEquals(server.baseUrl(), Config.URL_API_SERVER);

		openServerDialog(login);
		ServerURLDialog.serverURLEditText.setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("请输入服务器地址");
		assertEquals(server.baseUrl(), PreferenceUtils.getServerURL());
	}

	@Test
	public void signInRefusals() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Fields are checked in order, username first, then password; each refusal returns null
		// because only a toast appears.
		assertNull(submit(login, "", "123456", false));
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertNull(submit(login, "zhangwei", "", false));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(submit(login, "zhangwei", "654321", false));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused sign-in must not store a user.
		assertNull(PreferenceUtils.getUser().getUserName());
		// 服务器连不上
		Config.URL_API_SERVER = CLOSED;
		// An unreachable server gives the network-error toast, and the screen stays open.
		assertNull(submit(login, "zhangwei", "123456", false));
		assertEquals(login.getString(R.string.networ_anomalies), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void passwordChangeRefusals() throws Exception {
		// The extras have the shape a real redirect carries, but the token was never issued; the
		// local checks of empty fields and mismatch come before anything is sent.
		Intent change = new Intent(app, UpdataPassActivity.class).putExtra("token", "bogus").putExtra("editpwdnote", "");
		UpdataPassActivity updata = Robolectric.buildActivity(UpdataPassActivity.class, change).setup().get();
		changePassword(updata, "", "a1", "新密码不能为空,请重新输入");
		changePassword(updata, "a1", "", "再次新密码不能为空,请重新输入");
		changePassword(updata, "a1", "a2", "两次密码不一致,请重新输入");
		// 令牌不是服务器发的: 服务器拒绝
		changePassword(updata, "a1", "a1", "密码修改失败");
		assertFalse(updata.isFinishing());
	}

	/** 登录界面, 保存的服务器地址是一个旧的(无效)地址 */
	private static LoginActivity loginWithOldServer() {
		// Both the preference and the static field get the dead address, so the screen starts from
		// it everywhere.
		PreferenceUtils.setServerURL(CLOSED);
		Config.URL_API_SERVER = CLOSED;
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** 点"服务器设置", 返回弹出的 ServerURLDialog */
	private static Dialog openServerDialog(LoginActivity login) {
		// On the login screen btn_scan opens the server dialog; inside that dialog a view with the
		// same ID starts the scan.
		login.findViewById(R.id.btn_scan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ServerURLDialog && dialog.isShowing());
		return dialog;
	}

	/** 填写并点登录; 返回启动的界面, 没有启动时(出了提示)返回 null */
	private static Intent submit(LoginActivity login, String userName, String password, boolean remember)
			throws Exception {
		// Cleared first so an earlier toast cannot end the wait below.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.et_username)).setText(userName);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		((CheckBox) login.findViewById(R.id.cb_remember_password)).setChecked(remember);
		login.findViewById(R.id.btn_login).performClick();
		final ShadowActivity shadow = shadowOf(login);
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll takes the next started intent; when a toast arrives and nothing was
				// started, null is returned.
				started[0] = shadow.getNextStartedActivity();
				return started[0] != null || ShadowToast.getLatestToast() != null;
			}
		});
		return started[0];
	}

	/** 填两次新密码并提交, 等到出现这条提示 */
	private static void changePassword(UpdataPassActivity updata, String first, String second, String toast)
			throws Exception {
		((EditText) updata.findViewById(R.id.Upadta_Password01)).setText(first);
		((EditText) updata.findViewById(R.id.Upadta_Password02)).setText(second);
		updata.findViewById(R.id.Upadta_Button).performClick();
		waitForToast(toast);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 预览帧(NV21): 亮度平面是二维码(text 为 null 时全白), 色度取中值 */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// An NV21 buffer is a full luminance plane of width*height bytes followed by interleaved
		// chroma at half resolution in each direction, width*height/2 bytes, hence 3/2.
		byte[] frame = new byte[width * height * 3 / 2];
		// Chroma 128 means no colour; the luminance plane is then set to white.
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, width * height, (byte) 255);
		if (text != null) {
			// The QR matrix is rendered at the full frame size, and each dark module becomes a
			// black luminance byte.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						frame[y * width + x] = 0;
					}
				}
			}
		}
		return frame;
	}
}
