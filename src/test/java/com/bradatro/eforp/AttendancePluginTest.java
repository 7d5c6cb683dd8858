/*
 * Robolectric tests, built on ServerTestBase and its fixed geocoder, for the sign-in screen, the
 * Cordova plugins a web page calls, and the application's location listener. The @Before hook
 * gives the location manager a network fix at 34.2, 108.9. Most tests log in with enterMain and
 * drive the plugins the way a page would. exec numbers each call, and answer waits until the
 * WebView loads the matching callbackFromNative URL. The sign-in tests pick an address in the
 * location dialog and check the slot rows, the toasts and what the server remembers.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradatro.eforp.service.baidu.location.BaiduLocation;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.QianDaoActivity;
import com.bradatro.oa.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 任务17 签到界面, 任务18 网页调用的 Cordova 插件, 任务21 BaiduLocation.startLoccation */
@Config(shadows = ServerTestBase.FixedGeocoder.class)
public class AttendancePluginTest extends ServerTestBase {
	private static final String ADDR = FixedGeocoder.ADDRESS;
	/**
	 * Pattern for an hh:mm time shown in a slot row.
	 */
	private static final String CLOCK = "\\d\\d:\\d\\d";

	private MainActivity main;
	private WebView web;
	/**
	 * Counts exec calls within a test, so each callback id is unique and answer can find the reply
	 * to the latest one.
	 */
	private int calls;

	@Before
	public void networkFix() {
		// Set as the last known network location; the location-listener test expects these numbers
		// back.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(34.2);
		fix.setLongitude(108.9);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	@Test
	public void job17_signInScreenShowsSlotsAndRecordsOne() throws Exception {
		enterMain();
		// 早先已在主界面签了上午上班
		get("/mid/api/Release", "{\"token\":\"" + PreferenceUtils.getUser().getToken()
				+ "\",\"function\":\"doClockIn\"}", "{\"Type\":\"1\",\"Location\":\"公司前台\"}");
		// Slot swsb was recorded directly on the server, so its row must show a time and location
		// and hide its button, while xwsb stays clickable.
		QianDaoActivity qd = openSignIn();
		assertTrue(text(qd, R.id.text_time_swsb).matches(CLOCK));
		assertEquals("公司前台", text(qd, R.id.text_location_swsb));
		assertEquals(View.GONE, qd.findViewById(R.id.button_swsb).getVisibility());
		assertEquals(View.VISIBLE, qd.findViewById(R.id.button_xwsb).getVisibility());

		qd.findViewById(R.id.button_xwsb).performClick();
		// The test waits until the geocoded address fills the mobile row, and only then chooses
		// that row and submits.
		final AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ADDR.equals(text(dlg, R.id.Min_Dingwei_Text_Mobile)));
		dlg.findViewById(R.id.Min_Dingwei_Relative_Mobile).performClick();
		dlg.findViewById(R.id.Min_Dingwei_Button_TiJiao).performClick();
		// The dialog closes on submit, but the xwsb row is filled afterwards, hence the second
		// wait.
		assertFalse(dlg.isShowing());
		waitFor(() -> ADDR.equals(text(qd, R.id.text_location_xwsb)));
		assertTrue(text(qd, R.id.text_time_xwsb).matches(CLOCK));
		assertEquals(View.GONE, qd.findViewById(R.id.button_xwsb).getVisibility());

		// 服务器记下了: 再打开签到页, 下午上班显示同一地址
		QianDaoActivity again = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
		waitFor(() -> ADDR.equals(text(again, R.id.text_location_xwsb)));
		// The new screen must show the same hh:mm as the screen that signed.
		assertEquals(text(qd, R.id.text_time_xwsb), text(again, R.id.text_time_xwsb));
	}

	@Test
	public void job17_dialogRefusesEmptyChoiceAndCancelBackStopLocating() throws Exception {
		enterMain();
		QianDaoActivity qd = openSignIn();
		qd.findViewById(R.id.button_swsb).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting with no row chosen is refused with a toast, and the mobile row cannot be
		// chosen while it has no address.
		dlg.findViewById(R.id.Min_Dingwei_Button_TiJiao).performClick();
		assertEquals("请选择签到地址", ShadowToast.getTextOfLatestToast());
		dlg.findViewById(R.id.Min_Dingwei_Relative_Mobile).performClick();
		assertEquals("地址无效无法选择", ShadowToast.getTextOfLatestToast());
		dlg.findViewById(R.id.Min_Dingwei_Button_Quxiao).performClick();
		// Cancelling must close the dialog and stop locating, which assertStoppedAndClosed checks.
		assertStoppedAndClosed(dlg);

		qd.findViewById(R.id.button_swxb).performClick();
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The back key is the other cancel path; the swxb button stays visible because nothing was
		// signed.
		dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStoppedAndClosed(dlg);
		assertEquals(View.VISIBLE, qd.findViewById(R.id.button_swxb).getVisibility());
	}

	@Test
	public void job17_onWifiTheFixFillsWifiRowAndServerRefusesSecondSignIn() throws Exception {
		enterMain();
		QianDaoActivity first = openSignIn();
		// Both screens are loaded before either signs, so the second still shows the swsb button
		// after the first records that slot.
		QianDaoActivity second = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
		waitFor(() -> second.findViewById(R.id.linearlayout_main).getVisibility() == View.VISIBLE);
		// With Wi-Fi reported active, the dialog fills the Wi-Fi row and hides the mobile row, as
		// signSlotOne asserts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		signSlotOne(first);
		waitFor(() -> ADDR.equals(text(first, R.id.text_location_swsb)));

		// 第二个签到页还显示着按钮, 同一时段再签一次: 服务器拒绝, 按钮还在
		signSlotOne(second);
		// The refusal appears as a toast, and the button must stay visible.
		waitForToast("该时段已经签到");
		assertEquals(View.VISIBLE, second.findViewById(R.id.button_swsb).getVisibility());
	}

	@Test
	public void job18_webPageCallsSignInLocationAndLogout() throws Exception {
		enterMain();
		// SignIn starts QianDaoActivity from main and answers with the literal message null.
		exec("SignIn", "action_signIn", "[]");
		assertEquals(QianDaoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("null", answer("SignIn", true));

		// This device id must come back as imei in the location reply.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Type 0 answers at once with the current place; type 1 below opens the address dialog and
		// answers after submit.
		exec("BaiduLocation", "action_location", "[{\"type\":0}]");
		// Wrapping the reply in brackets and reading element 0 yields the same JSON text whether
		// it was sent as a string or as an object.
		JSONObject place = new JSONObject(new JSONArray("[" + answer("BaiduLocation", true) + "]").getString(0));
		assertPlace(place);

		exec("BaiduLocation", "action_location", "[{\"type\":1}]");
		final AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ADDR.equals(text(dlg, R.id.Min_Dingwei_Text_Mobile)));
		dlg.findViewById(R.id.Min_Dingwei_Relative_Mobile).performClick();
		dlg.findViewById(R.id.Min_Dingwei_Button_TiJiao).performClick();
		assertFalse(dlg.isShowing());
		assertPlace(new JSONObject(new JSONArray("[" + answer("BaiduLocation", true) + "]").getString(0)));

		// btn_logout answers 0, starts LoginActivity with logout=true so that screen skips
		// auto-login, and finishes main.
		exec("LogoutAndExit", "action_logout_exit", "[]");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
		assertEquals("0", answer("LogoutAndExit", true));
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("logout", false));
		assertTrue(main.isFinishing());
	}

	@Test
	public void job18_cancelPathsAndExit() throws Exception {
		enterMain();
		exec("BaiduLocation", "action_location", "[{\"type\":1}]");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// With no address picked, submit only toasts. Cancelling still sends an answer, filled
		// with placeholder values.
		dlg.findViewById(R.id.Min_Dingwei_Button_TiJiao).performClick();
		assertEquals("请先选择签到地址", ShadowToast.getTextOfLatestToast());
		dlg.findViewById(R.id.Min_Dingwei_Button_Quxiao).performClick();
		assertFalse(dlg.isShowing());
		// The type field of the placeholder reads "0".
		assertEquals("0", placeholder().getString("type"));
		exec("BaiduLocation", "action_location", "[{\"type\":1}]");
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dlg.isShowing());
		// The back key also answers with the placeholder, whose address is this fixed text.
		assertEquals("陕西省", placeholder().getString("address"));

		exec("LogoutAndExit", "action_logout_exit", "[]");
		Dialog choice = ShadowDialog.getLatestDialog();
		// Cancel only closes the choice dialog and leaves main running.
		choice.findViewById(R.id.btn_cancel).performClick();
		assertFalse(choice.isShowing());
		assertFalse(main.isFinishing());

		// 退出: 回答 1 并结束界面后调用 System.exit, 这里由安全管理器拦下
		exec("LogoutAndExit", "action_logout_exit", "[]");
		// The replacement manager allows every permission but throws from checkExit, which turns
		// System.exit into a catchable exception; the previous manager is restored in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
			// Reached only when exit was never called, and it fails the test.
			throw new AssertionError("退出没有调用 System.exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Both checks run after the intercepted exit, showing that main was finished and that 1
		// was answered.
		assertTrue(main.isFinishing());
		assertEquals("1", answer("LogoutAndExit", true));
	}

	@Test
	public void job21_startLoccationReachesApplicationListener() throws Exception {
		// The counters are static, so they are reset before the run they measure.
		EforpApplication.type = 0;
		EforpApplication.count = 0;
		BaiduLocation.startLoccation();
		assertTrue(EforpApplication.mLocationClient.isStarted());
		// Idling the main looper delivers the queued location callbacks.
		ShadowLooper.idleMainLooper();
		// 启动时一次, requestLocation 又一次
		assertEquals(2, EforpApplication.count);
		// The coordinates arrive as strings that match the @Before fix.
		assertEquals("34.2", EforpApplication.latitude);
		assertEquals("108.9", EforpApplication.longitude);
	}

	// ------------------------------------------------------------ 帮手

	private void enterMain() throws Exception {
		// Logs in with a test account through ServerTestBase and keeps the Cordova WebView.
		// Started-activity records are cleared so later checks see only this test's starts.
		main = signIn("zhangwei", "123456").get();
		web = (WebView) main.findViewById(R.id.webview_cordova);
		shadowOf(main).clearNextStartedActivities();
	}

	/** 像网页的 cordova.exec 那样调用插件, 回调号为 service + 序号 */
	private void exec(String service, String action, String args) {
		// The counter is bumped before the call, so the id, e.g. SignIn3 on the third call,
		// matches what answer builds next.
		calls++;
		((CordovaWebView.NativeBridge) shadowOf(web).getJavascriptInterface("_cordovaNative"))
				.exec(service, action, service + calls, args);
	}

	/** 等到最近一次调用的回答送回网页, 返回其中的消息 */
	private String answer(String service, boolean ok) throws Exception {
		// The message is what follows this prefix, minus the final two characters of the URL.
		final String head = "javascript:cordova.callbackFromNative('" + service + calls + "'," + ok + ",";
		// String.valueOf turns a missing URL into "null", so the wait keeps polling instead of
		// throwing.
		waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(head));
		String url = shadowOf(web).getLastLoadedUrl();
		return url.substring(head.length(), url.length() - 2);
	}

	private JSONObject placeholder() throws Exception {
		JSONObject p = new JSONObject(new JSONArray("[" + answer("BaiduLocation", true) + "]").getString(0));
		// A placeholder answer is recognised by lat "0".
		assertEquals("0", p.getString("lat"));
		return p;
	}

	private static void assertPlace(JSONObject place) throws Exception {
		assertEquals(ADDR, place.getString("address"));
		assertEquals("34.2", place.getString("lat"));
		assertEquals("108.9", place.getString("lon"));
		assertEquals("860000000000001", place.getString("imei"));
	}

	/** SignIn 插件打开的签到页, 等四个时段加载完 */
	private QianDaoActivity openSignIn() throws Exception {
		exec("SignIn", "action_signIn", "[]");
		Intent intent = waitForStarted(main);
		// The intent recorded from main is replayed into a new activity, because Robolectric does
		// not launch started activities on its own.
		QianDaoActivity qd = Robolectric.buildActivity(QianDaoActivity.class, intent).setup().get();
		waitFor(() -> qd.findViewById(R.id.linearlayout_main).getVisibility() == View.VISIBLE);
		return qd;
	}

	/** 上午上班: 等定位, 选 WiFi 行并提交 */
	private static void signSlotOne(QianDaoActivity qd) throws Exception {
		qd.findViewById(R.id.button_swsb).performClick();
		final AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// On Wi-Fi the address lands in the Wi-Fi row, and the mobile row must be hidden.
		waitFor(() -> ADDR.equals(text(dlg, R.id.Min_Dingwei_Text_WIFI)));
		assertEquals(View.GONE, dlg.findViewById(R.id.Min_Dingwei_Relative_Mobile).getVisibility());
		dlg.findViewById(R.id.Min_Dingwei_Relative_WIFI).performClick();
		dlg.findViewById(R.id.Min_Dingwei_Button_TiJiao).performClick();
	}

	/** 对话框已关, 之后也不再收到定位 */
	private static void assertStoppedAndClosed(Dialog dlg) {
		assertFalse(dlg.isShowing());
		// Three seconds of looper time pass; the mobile row must still hold its initial waiting
		// text, which shows that no location arrived.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("定位中...", text(dlg, R.id.Min_Dingwei_Text_Mobile));
	}

	private static String text(Object parent, int id) {
		// Accepts either a Dialog or an Activity; any other type fails the cast.
		View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
				: ((android.app.Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** 直接向替身服务器发一个请求, 它应答成功 */
	private void get(String path, String p, String b) throws Exception {
		// p and b are URL-encoded as separate query values, and the reply must contain
		// "result":"1".
		URL url = new URL(server.baseUrl() + path + "?p=" + URLEncoder.encode(p, "UTF-8") + "&b="
				+ URLEncoder.encode(b, "UTF-8"));
		try (InputStream in = url.openStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(reply, reply.contains("\"result\":\"1\""));
		}
	}
}
