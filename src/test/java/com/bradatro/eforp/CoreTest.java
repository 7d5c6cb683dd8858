/*
 * Exercises the app's core helpers through Robolectric against a local test server: failed HTTP
 * calls, progress dialogs and network toasts, clickable links inside post text, and the plain
 * rules for weekdays, network type and file MIME type. Tests that need a broken network point the
 * static Config.URL_API_SERVER at a dead address, and every screen reads that shared base. The
 * private helpers cover three jobs. One posts through the raw API. One finds a list row by its
 * text. One taps a chosen character by reading the TextView's layout.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.IntentGetUtil;
import com.bradatro.eforp.utils.MyURLSpan;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.TimeUtil;
import com.bradatro.eforp.utils.WinJudgeUtil;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.eforp.views.activity.MainItemActivity;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.bradatro.eforp.views.activity.UpdataPassActivity;
import com.bradatro.oa.R;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 核心类: 网络失败、进度框与提示、动态文字里的链接、日期/网络类型/文件类型规则 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // 文字按真实字宽排版, 点击位置才对得上字符
public class CoreTest extends ServerTestBase {

	/**
	 * Checks one failure at three levels: the raw HttpUtil callback, a two-screen flow that ends
	 * in a 404, and a screen whose first load cannot connect.
	 */
	@Test
	public void failedRequestsReachCallersAsEmptyAnswerAndNetworkToast() throws Exception {
		// Taken from resources so the assertions follow the app's own wording of the network-error
		// toast.
		String networkError = app.getString(R.string.networ_anomalies);
		// HttpUtil 本身: HTTP 错误和连不上的地址都在主线程交出 ""
		final List<String> answers = new ArrayList<String>();
		HttpUtil.ResponseListener listener = new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {
				// A callback delivered off the main looper records a marker instead of its value,
				// so the list comparison fails even if a worker thread delivered an empty string.
				answers.add(Looper.myLooper() == Looper.getMainLooper() ? result : "not on main thread");
			}
		};
		// The first call reaches the server but hits a path it does not serve, giving an HTTP
		// error; the second finds nothing listening on the port.
		HttpUtil.get(null, server.baseUrl() + "/mid/api/NoSuchApi", listener, false);
		HttpUtil.get(null, unreachableAddress() + Config.URL_LOGIN, listener, false);
		// Both requests complete asynchronously, so the test waits for two answers before
		// comparing; their order does not matter because both must be empty.
		waitFor(() -> answers.size() == 2);
		assertEquals(Arrays.asList("", ""), answers);

		// 必须改密码的用户登录后到改密码界面; 服务器答 404 时提示网络异常, 两次显示的进度框都关掉
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("chenjing");
		((EditText) login.findViewById(R.id.et_password)).setText("000000");
		login.findViewById(R.id.btn_login).performClick();
		// The account with the initial password is routed to UpdataPassActivity instead of the
		// main screen, and that launch intent is reused to build the screen with the extras it
		// needs.
		Intent changePassword = waitForStarted(login);
		assertEquals(UpdataPassActivity.class.getName(), changePassword.getComponent().getClassName());
		UpdataPassActivity pass = Robolectric.buildActivity(UpdataPassActivity.class, changePassword).setup().get();
		// The base is moved only after sign-in, so the password change alone goes to a path the
		// server does not serve.
		Config.URL_API_SERVER = server.baseUrl() + "/moved";
		((EditText) pass.findViewById(R.id.Upadta_Password01)).setText("654321");
		((EditText) pass.findViewById(R.id.Upadta_Password02)).setText("654321");
		// The shadow keeps every dialog shown during the test, open or closed, so the count before
		// the click is the baseline.
		int shown = ShadowDialog.getShownDialogs().size();
		pass.findViewById(R.id.Upadta_Button).performClick();
		// The click itself must open exactly two dialogs, before any answer has arrived.
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
		waitForToast(networkError);
		// The screen stays open for another try, and neither of the two dialogs may be left
		// showing.
		assertFalse(pass.isFinishing());
		assertNoDialogShowing();

		// 话题动态: 服务器连不上时同样只提示
		ShadowToast.reset();
		// Toasts were just reset, so the wait below can only be met by a new toast; a port bound
		// and closed again refuses connections.
		Config.URL_API_SERVER = unreachableAddress();
		// Building the topic screen starts its first feed load at once; no click is needed.
		Robolectric.buildActivity(MainItemActivity.class, new Intent().putExtra("topic", "新品发布")).setup();
		waitForToast(networkError);
		assertNoDialogShowing();
	}

	@Test
	public void postTextLinksGetSpansAndOtherTapsReachTheRow() throws Exception {
		// Posts text that mixes a topic, markup-like characters, an escaped entity and a URL, then
		// checks how the topic feed renders and links it.
		signIn("zhangwei", "123456");
		String page = server.baseUrl() + "/mid/page/index.html";
		// Addressed to user "2", which shows up as the @-mention prefix on the expected text
		// below.
		String uid = postAs("#新品发布# <样机> & \"A&lt;B\" 详见 " + page, "2");

		MainItemActivity topic = Robolectric.buildActivity(MainItemActivity.class,
				new Intent().putExtra("topic", "新品发布")).setup().get();
		final ListView list = ((PullDownView) topic.findViewById(R.id.MainItem_ListView)).getListView();
		// Rows fill in only after the feed request returns, so the test polls for the row before
		// reading it.
		waitFor(() -> rowText(list, "样机") != null);
		TextView content = rowText(list, "样机");
		// 链接的标记不见了, 转义字符还原 (用户输入的 "&lt;" 仍是 "&lt;"), 只有提及、话题、网址带链接
		String shown = "@李娜:#新品发布# <样机> & \"A&lt;B\" 详见 " + page;
		assertEquals(shown, content.getText().toString());
		Spanned text = (Spanned) content.getText();
		List<String> linked = new ArrayList<String>();
		// Every clickable span must be a MyURLSpan, and the covered texts must be exactly the
		// mention, the topic with both hash marks, and the URL; the markup-like words get no link.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			assertTrue(span instanceof MyURLSpan);
			linked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		}
		assertEquals("[李娜, #新品发布#, " + page + "]", linked.toString());

		// 点在链接以外: 交给列表行, 打开这条动态的评论
		tap(content, shown.indexOf("样机"));
		// The tap hit plain words, so the text view must not consume it, and the row's own click
		// opens the comments screen with the new post's DynUid under "dynuid".
		Intent row = waitForStarted(topic);
		assertEquals(MainReplyListActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(uid, row.getStringExtra("dynuid"));
	}

	@Test
	public void uploadFailingOnItsWorkerThreadShowsToastAndClosesDialog() throws Exception {
		// The reply screen shows a ProgressDialog on the click itself; the upload then fails off
		// the main thread, and the test checks that this still gives the network toast and closes
		// the dialog.
		signIn("zhangwei", "123456");
		// 回复上传在工作线程里失败: 提示网络异常, 进度框关掉
		Intent spanReply = new Intent().putExtra("type", "spanhuifu").putExtra("id", "2")
				.putExtra("name", "李娜").putExtra("Dynobj", "user").putExtra("DynUid", "9");
		// The extras select the "spanhuifu" reply to one user, the same kind of intent a mention
		// link starts in FeedDetailTest.
		DynamicActivity post = Robolectric.buildActivity(DynamicActivity.class, spanReply).setup().get();
		((EditText) post.findViewById(R.id.Dynameic_Edit_content)).setText("收到");
		// The server is cut only after the screen has loaded, so only the send fails.
		Config.URL_API_SERVER = unreachableAddress();
		post.findViewById(R.id.Title_Button_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitForToast(app.getString(R.string.networ_anomalies));
		// The dialog closes some time after the click, so this polls instead of asserting once.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void weekdayNetworkTypeAndFileTypeRules() throws Exception {
		// 签到界面传 "yyyy年MM月dd": 2025-06-08 是星期日, 06-09 星期一, 06-14 星期六
		assertEquals("日", TimeUtil.getWeek("2025年06月08"));
		// Together the three inputs cover both ends of the week and the day after the first, so
		// the whole weekday mapping is checked at its edges.
		assertEquals("一", TimeUtil.getWeek("2025年06月09"));
		assertEquals("六", TimeUtil.getWeek("2025年06月14"));

		// getAPNType needs an Activity, so a bare one is built just as its context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default active network gives 3; the shadow ConnectivityManager is then
		// switched through each other case.
		assertEquals(3, WinJudgeUtil.getAPNType(activity));
		// A connected mobile network whose extra info is "cmwap" maps to 2.
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wap).setExtraInfo("cmwap");
		shadowOf(manager).setActiveNetworkInfo(wap);
		assertEquals(2, WinJudgeUtil.getAPNType(activity));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, WinJudgeUtil.getAPNType(activity));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A disconnected network and no active network both give -1, so callers cannot tell these
		// two apart.
		assertEquals(-1, WinJudgeUtil.getAPNType(activity));
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(-1, WinJudgeUtil.getAPNType(activity));

		assertEquals("application/pdf", IntentGetUtil.getIntent(new File("/d/报告.PDF")).getType());
		assertEquals("*/*", IntentGetUtil.getIntent(new File("/d/数据.xyz")).getType());
		assertEquals("*/*", IntentGetUtil.getIntent(new File("/d/README")).getType());
	}

	/** 以当前登录的用户发一条给某个同事的动态 (别人发的动态), 返回它的 DynUid */
	private String postAs(String text, String userId) throws Exception {
		// Calls the release endpoint directly with the p/b query pair: p carries the signed-in
		// user's token and the function name, b the fields of a team post sent to one user.
		String p = new JSONObject().put("token", PreferenceUtils.getUser().getToken()).put("function", "savedyn")
				.toString();
		String b = new JSONObject().put("Type", "0").put("Content", text).put("ReceiveType", "user")
				.put("ReceiveID", userId).put("IsTeam", "true").toString();
		try (InputStream in = new URL(server.baseUrl() + Config.URL_GET_RELEASE + "?p=" + URLEncoder.encode(p, "UTF-8")
				+ "&b=" + URLEncoder.encode(b, "UTF-8")).openStream()) {
			// The save is judged by the success flag in the raw JSON text.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":\"1\""));
		}
		// Reuses the token and switches only the function, asking for one team post on the first
		// page, so the newest post, the one just saved, is returned.
		p = new JSONObject(p).put("function", "getdynlist").toString();
		b = new JSONObject().put("Type", "team").put("pageindex", "1").put("pagesize", "1").toString();
		try (InputStream in = new URL(server.baseUrl() + Config.URL_GET_RELEASE + "?p=" + URLEncoder.encode(p, "UTF-8")
				+ "&b=" + URLEncoder.encode(b, "UTF-8")).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("businessdata")
					.getJSONArray("Datas").getJSONObject(0).getString("DynUid");
		}
	}

	/** 一个没有服务在听的本机地址 */
	private static String unreachableAddress() throws Exception {
		// Port 0 lets the OS pick a free port; the socket closes when the try block ends, so
		// nothing listens there and connections are refused quickly.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	private static void assertNoDialogShowing() {
		// Walks every dialog shown during the test, earlier ones included, so any dialog still
		// open fails.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	/** 列表里内容含有这段文字的行的内容控件 */
	private static TextView rowText(ListView list, String part) {
		// Only rows currently attached as children are searched, so a row not yet drawn gives null
		// and callers poll.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.content);
			if (text != null && text.getText().toString().contains(part)) {
				return text;
			}
		}
		return null;
	}

	/** 手指按下再抬起在这个字符上 (文字已排好版) */
	private static void tap(TextView view, int offset) {
		// Turns a character offset into view coordinates: x is the glyph's left edge plus one
		// pixel so it falls inside the character, y is the middle of its line, and both add the
		// padding because Layout coordinates start inside it.
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(offset);
		float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
		float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		// Both events share one down time, with the up 50 ms later, so they read as a short tap.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		// Events from obtain() come from a pool and go back to it after dispatch.
		down.recycle();
		up.recycle();
	}
}
