/*
 * Drives the main screen through Robolectric against a local company server started by the shared
 * test base, covering the bottom menu bar, the post feed with paging and pull-to-refresh, the
 * check-in tab and its location dialog, the upgrade download and the push bind record. Each test
 * signs in and then works the live activity with clicks, key events and synthetic touch drags.
 * Much of the work runs on background threads, so the tests wait on the main looper, on toasts and
 * on the shadow log. Some tests change static settings, such as the API server address or the
 * application's timer counter, mid-test, so the order of steps matters.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradatro.eforp.baidupush.EforpPushConstant;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.oa.R;

import java.io.File;
import java.time.LocalDate;
import java.util.zip.ZipFile;

import oaserver.CompanyServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 任务6 菜单, 7 动态列表, 8 主界面签到, 19 升级, 20 推送绑定 */
@Config(shadows = ServerTestBase.FixedGeocoder.class)
public class MainScreenTest extends ServerTestBase {

	/** Utils.print 的日志标签 */
	private static final String LOG_TAG = "Eforp";

	// ------------------------------------------------------------------ 任务6: 底部菜单

	@Test
	public void menusFromServerOpenPagesAndSubMenuAndBackAsksBeforeExit() throws Exception {
		// signIn returns the activity controller, and get() gives the created main screen.
		MainActivity main = signIn("zhangwei", "123456").get();
		LinearLayout menus = (LinearLayout) main.findViewById(R.id.ll_menus);
		// The menu bar fills only after the server's menu reply arrives, so the wait checks both
		// that there are four entries and that the first badge has become visible.
		waitFor(() -> menus.getChildCount() == 4 && badge(menus, 0).getVisibility() == View.VISIBLE);
		// titles joins the labels with single spaces, so this one check pins the count, the text
		// and the order of the entries.
		assertEquals("动态 考勤 工作 我的", titles(menus));
		// 第一个菜单"动态"是原生界面: 开始时显示动态列表, 不显示网页
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_linear).getVisibility());
		// While the first, native entry is selected, the shared web view stays hidden.
		assertEquals(View.GONE, main.getWebView().getVisibility());
		// 服务器算的未读数: 刘洋发给张伟的动态 + 李娜回复张伟的评论
		assertEquals("2", badge(menus, 0).getText().toString());
		// A menu with no unread items hides its badge instead of showing a zero.
		assertEquals(View.GONE, badge(menus, 1).getVisibility());

		// The second entry is a web page, so clicking it loads its path under the server's base
		// URL into the shared web view.
		menus.getChildAt(1).performClick();
		assertEquals(server.baseUrl() + "/mid/page/kaoqin.html", lastUrl(main));

		// The third entry has sub-menus, so it opens a popup window instead of loading a page; the
		// looper must idle before the popup counts as shown.
		menus.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView entries = (ListView) popup.getContentView().findViewById(R.id.lv_submenus);
		// Child 1 of the sub-menu list is the second sub-entry; choosing it both loads its page
		// and closes the popup.
		View entry = entries.getChildAt(1);
		assertEquals("制度文件", ((TextView) entry.findViewById(R.id.tv_submenu)).getText().toString());
		entry.performClick();
		assertEquals(server.baseUrl() + "/mid/page/wenjian.html", lastUrl(main));
		assertFalse(popup.isShowing());

		// With no web history behind the current page, back asks for confirmation instead of
		// finishing at once.
		pressBack(main);
		AlertDialog exit = dialogTitled("提示");
		assertEquals("确定要退出程序吗？", shadowOf(exit).getMessage().toString());
		assertFalse(main.isFinishing());
		// Only the positive button finishes the activity, and the finish takes effect after the
		// looper idles.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void sameMenusverUsesSavedMenusAndBackWalksWebHistoryFirst() throws Exception {
		ActivityController<MainActivity> first = signIn("zhangwei", "123456");
		LinearLayout firstMenus = (LinearLayout) first.get().findViewById(R.id.ll_menus);
		waitFor(() -> firstMenus.getChildCount() == 4);
		// 服务器停了, 同一个 menusver 的主界面只能用保存的菜单
		server.stop();
		// Reusing the first controller's intent builds a second main screen with the same sign-in
		// extras, including the same menus version.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
		LinearLayout menus = (LinearLayout) main.findViewById(R.id.ll_menus);
		assertEquals("动态 考勤 工作 我的", titles(menus));
		menus.getChildAt(3).performClick();
		// Menus rebuilt from the saved copy still form page URLs under the same base address.
		assertEquals(server.baseUrl() + "/mid/page/wode.html", lastUrl(main));

		// 网页能后退时返回键先后退, 不问退出
		shadowOf(main.getWebView()).pushEntryToHistory("a.html");
		shadowOf(main.getWebView()).pushEntryToHistory("b.html");
		pressBack(main);
		assertEquals(1, shadowOf(main.getWebView()).getGoBackInvocations());
		assertNull(dialogTitled("提示"));
		// The go-back count stays at one, so this second press went to the exit prompt instead.
		pressBack(main);
		assertEquals(1, shadowOf(main.getWebView()).getGoBackInvocations());
		// The negative button closes the prompt without finishing the activity.
		dialogTitled("提示").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
	}

	// ------------------------------------------------------------------ 任务7: 动态列表

	@Test
	public void feedPagesToTheEndRefreshesByDragAndShowsTeamPosts() throws Exception {
		// openFeed leaves the company feed showing its first page of ten posts.
		MainActivity main = openFeed();
		ListView list = ((PullDownView) main.findViewById(R.id.orderlist)).getListView();
		assertEquals("@全体:食堂本周新增了面食窗口。", rowText(list, 0));

		// 读第二页时网络断了; 恢复后点"更多"仍读第二页
		com.bradatro.eforp.service.Config.URL_API_SERVER = "http://127.0.0.1:1";
		// Port 1 on loopback refuses connections, so the page-two request made when scrolling to
		// the end fails and raises the network-error toast.
		scroll(list, 1);
		waitForToast("网络异常，请检查网络连接");
		com.bradatro.eforp.service.Config.URL_API_SERVER = server.baseUrl();
		((View) list.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		// Page two brings the total to twelve, so index 11 is the last row.
		waitFor(() -> posts(list) == 12);
		assertEquals("@全体:各位同事早上好，本周例会改到周三下午三点，请准时参加。", rowText(list, 11));
		// Scrolling past all twelve posts asks for a third page and gets the no-more toast.
		scroll(list, 1);
		waitForToast("没有更多信息");

		// 回到顶部再往下拖, 松开后重新读第一页
		scroll(list, -1);
		// Scrolling back up alone must not reload, so the list still holds twelve posts.
		assertEquals(12, posts(list));
		// A slow drag from y 20 to 900 at the top of the list pulls the refresh header out; on
		// release it reads as refreshing, and only page one is reloaded, so the count goes back to
		// ten.
		drag(list, 20, 900);
		assertEquals("正在刷新...", ((TextView) list.getChildAt(0).findViewById(R.id.head_tipsTextView)).getText().toString());
		waitFor(() -> posts(list) == 10);
		assertEquals("@全体:食堂本周新增了面食窗口。", rowText(list, 0));

		// The team tab loads its own posts and changes the title.
		main.findViewById(R.id.tddt).performClick();
		waitFor(() -> posts(list) == 3);
		assertEquals("团队动态", text(main, R.id.Title_Text_content));
		assertEquals("@团队:团队聚餐定在周六晚上，地点待定。", rowText(list, 0));
	}

	@Test
	public void feedShowsServerRefusalsAndNetworkFailure() throws Exception {
		MainActivity main = openFeed();
		ListView list = ((PullDownView) main.findViewById(R.id.orderlist)).getListView();
		// 换一台不认识这个令牌的服务器: 第二页的拒绝是提示, 第一页的拒绝写在空白页上
		server.stop();
		server = CompanyServer.start(0);
		PreferenceUtils.setServerURL(server.baseUrl());
		com.bradatro.eforp.service.Config.URL_API_SERVER = server.baseUrl();
		// A refusal on page two is only a toast, and the ten loaded posts stay.
		scroll(list, 1);
		waitForToast("登录已失效,请重新登录");
		assertEquals(10, posts(list));
		// Switching tabs loads a first page, and that refusal replaces the list with the no-data
		// view carrying the server's message.
		main.findViewById(R.id.tddt).performClick();
		waitFor(() -> main.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals("登录已失效,请重新登录", text(main, R.id.nodata_tv));

		// With this server stopped too, the company tab's request fails at the network level.
		server.stop();
		main.findViewById(R.id.gsdt).performClick();
		waitForToast("网络异常，请检查网络连接");
	}

	// ------------------------------------------------------------------ 任务8: 主界面签到

	@Test
	public void checkInTabRecordsASlotAtTheNetworkFix() throws Exception {
		MainActivity main = openFeed();
		main.findViewById(R.id.kqqd).performClick();
		waitFor(() -> main.findViewById(R.id.QD_LinearLayout01).getVisibility() == View.VISIBLE);
		// The date line is built from the device clock, so the expected text is today's ISO date
		// followed by the weekday label.
		assertTrue(text(main, R.id.QD_Text_time).startsWith(LocalDate.now().toString() + " 星期"));
		View morning = main.findViewById(R.id.swsbqd_image_shanghudao);
		// Before a check-in, the morning slot shows its button and hides the result row.
		assertEquals(View.VISIBLE, morning.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.RelativeLayout01).getVisibility());

		// This registers a last-known network fix, which the dialog turns into FixedGeocoder's
		// address.
		setNetworkFix();
		morning.performClick();
		Dialog dingwei = ShadowDialog.getLatestDialog();
		TextView mobile = (TextView) dingwei.findViewById(R.id.Min_Dingwei_Text_Mobile);
		// The address arrives asynchronously in the mobile row; the row must be selected before
		// submitting.
		waitFor(() -> FixedGeocoder.ADDRESS.equals(mobile.getText().toString()));
		dingwei.findViewById(R.id.Min_Dingwei_Relative_Mobile).performClick();
		dingwei.findViewById(R.id.Min_Dingwei_Button_TiJiao).performClick();
		waitForToast("签到成功");
		// Success closes the dialog, hides the slot button and fills the result row with an HH:mm
		// time and the address.
		assertFalse(dingwei.isShowing());
		waitFor(() -> main.findViewById(R.id.RelativeLayout01).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, morning.getVisibility());
		assertTrue(text(main, R.id.Qd_Text_SWDS).matches("\\d\\d:\\d\\d"));
		assertEquals(FixedGeocoder.ADDRESS, text(main, R.id.Qd_Text_SWDD));
	}

	@Test
	public void checkInDialogNeedsNetworkAndAFixAndTimesOutWithoutOne() throws Exception {
		MainActivity main = openFeed();
		main.findViewById(R.id.kqqd).performClick();
		waitFor(() -> main.findViewById(R.id.QD_LinearLayout01).getVisibility() == View.VISIBLE);
		View evening = main.findViewById(R.id.swsbqd_image_xiawutui);
		// 没有网络时不打开定位框
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNet = cm.getActiveNetworkInfo();
		// A null active network stands for no connection; the saved info is restored below.
		shadowOf(cm).setActiveNetworkInfo(null);
		Dialog before = ShadowDialog.getLatestDialog();
		evening.performClick();
		waitForToast("当前网络不可用");
		// The same-reference check proves that no new dialog was created.
		assertTrue(ShadowDialog.getLatestDialog() == before);

		shadowOf(cm).setActiveNetworkInfo(mobileNet);
		evening.performClick();
		Dialog dingwei = ShadowDialog.getLatestDialog();
		dingwei.findViewById(R.id.Min_Dingwei_Relative_Mobile).performClick();
		// Selecting the row before any address has arrived is refused with a toast, and submitting
		// without a selection keeps the dialog open.
		assertEquals("地址无效无法选择", ShadowToast.getTextOfLatestToast());
		dingwei.findViewById(R.id.Min_Dingwei_Button_TiJiao).performClick();
		waitForToast("请先选择签到地址");
		assertTrue(dingwei.isShowing());

		// 15秒的定位计时是真线程(每秒加一): 把计数拨到第14秒, 下一秒就超时
		EforpApplication.theTime = 14;
		TextView mobile = (TextView) dingwei.findViewById(R.id.Min_Dingwei_Text_Mobile);
		waitFor(() -> "定位失败,请您换个位置重新定位".equals(mobile.getText().toString()));
		// 取消也结束两个计时线程
		dingwei.findViewById(R.id.Min_Dingwei_Button_Quxiao).performClick();
		assertFalse(dingwei.isShowing());
	}

	// ------------------------------------------------------------------ 任务19: 升级

	@Test
	public void updateDialogDownloadsTheNewVersionWithProgressAndStartsTheInstaller() throws Exception {
		MainActivity main = signIn("zhangwei", "123456").get();
		// For this user the update check finds version 1.1 and shows its dialog.
		AlertDialog update = dialogTitled("发现新版本");
		assertEquals("新版本1.1已经推出，马上去升级吧！", shadowOf(update).getMessage().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 按钮的点击经主线程的消息送到; 只运行这一条, 下载线程的进度消息先留在队列里
		shadowOf(Looper.getMainLooper()).idle();
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// 下载线程开始时先显示进度通知
		for (long end = System.currentTimeMillis() + 5000; shadowOf(nm).getNotification(1) == null; ) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		assertEquals(R.layout.notification, shadowOf(nm).getNotification(1).contentView.getLayoutId());
		// waitForStarted returns the installer intent; by then the progress notification has been
		// cancelled.
		Intent install = waitForStarted(main);
		assertNull(shadowOf(nm).getNotification(1)); // 到 100% 时收起
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file is opened as a zip to check that it is the served package whose
		// readme names version 1.1.
		ZipFile apk = new ZipFile(new File(install.getData().getPath()));
		String readme = new String(apk.getInputStream(apk.getEntry("README.txt")).readAllBytes(), "UTF-8");
		apk.close();
		assertTrue(readme.contains("1.1"));
	}

	@Test
	public void noDownloadWhenIgnoredAndNoInstallerWhenTheDownloadFails() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		signIn("zhangwei", "123456");
		// Declining the update posts no notification with id 1 and starts no activity.
		dialogTitled("发现新版本").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(1));
		assertNull(shadowOf(app).getNextStartedActivity());

		// A second user is offered the update again; with the server stopped, the download thread
		// logs an error and starts no installer.
		signIn("lina", "123456");
		server.stop();
		dialogTitled("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> logged(LOG_TAG, "download file an error"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ 任务20: 推送绑定

	@Test
	public void enteringTheMainScreenBindsPushAndRecordsTheBind() throws Exception {
		signIn("zhangwei", "123456");
		// 替身推送服务不认识占位的 key, ResponseHandler 把它的 error_msg 交给绑定结果
		assertTrue(logged("PushManager", "bind result 30603: ")
				&& logged("PushManager", "unknown api key: " + EforpPushConstant.API_KEY));
		// NetworkSendTask 在后台线程发出这次绑定的统计记录
		waitFor(() -> logged("Statistics-BaseSender", "send record: bind loginType=0 apiKey=" + EforpPushConstant.API_KEY));
	}

	@Test
	public void bindRecordIsNotSentWithoutNetwork() throws Exception {
		ActivityController<MainActivity> first = signIn("zhangwei", "123456");
		// Waiting for the first bind record keeps it from landing after the log reset below.
		waitFor(() -> logged("Statistics-BaseSender", "send record"));
		// Clearing the log means the final check sees only what the second screen logged.
		ShadowLog.reset();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// A second main screen with no active network logs the unreachable message and sends no
		// record.
		Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
		waitFor(() -> logged("Statistics-BaseSender", "Network is not reachable!"));
		assertFalse(logged("Statistics-BaseSender", "send record"));
	}

	// ------------------------------------------------------------------ 工具

	/** 登录, 等公司动态第一页读到后点底部的"动态"菜单 */
	private MainActivity openFeed() throws Exception {
		// 手指操作的手机界面处在触摸模式(列表没有选中项)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = signIn("zhangwei", "123456").get();
		LinearLayout menus = (LinearLayout) main.findViewById(R.id.ll_menus);
		ListView list = ((PullDownView) main.findViewById(R.id.orderlist)).getListView();
		// This waits for both the menus and the first ten posts before clicking the first menu, so
		// the feed helpers start from a loaded page.
		waitFor(() -> menus.getChildCount() == 4 && posts(list) == 10);
		menus.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static TextView badge(LinearLayout menus, int i) {
		// tv_number inside the i-th menu item is that menu's unread badge.
		return (TextView) menus.getChildAt(i).findViewById(R.id.tv_number);
	}

	private static String titles(LinearLayout menus) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < menus.getChildCount(); i++) {
			// The separator goes only between titles, never before the first.
			sb.append(i == 0 ? "" : " ").append(((TextView) menus.getChildAt(i).findViewById(R.id.tv_menu_title)).getText());
		}
		return sb.toString();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String lastUrl(MainActivity main) {
		// This is the last URL the shadow web view was asked to load, whether it came from a menu
		// or a sub-menu.
		return shadowOf(main.getWebView()).getLastLoadedUrl();
	}

	private static void pressBack(MainActivity main) {
		// A full press needs both the down and the up event; idling then runs whatever the press
		// posted, such as showing the exit dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 正在显示的、标题为 title 的对话框 */
	private static AlertDialog dialogTitled(String title) {
		// This scans every dialog shown so far and returns the first AlertDialog that is still
		// showing with a matching title, or null when there is none. String.valueOf turns a
		// missing title into the text "null", so it never matches.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** 列表里的动态条数(不算头部和页脚) */
	private static int posts(ListView list) {
		// getCount includes headers and footers; with one refresh header and one footer around
		// twelve posts, 14 - 1 - 1 = 12.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 第 i 条动态那一行显示的正文(列表为它生成的行) */
	private static String rowText(ListView list, int i) {
		// This asks the adapter for a fresh row instead of reading an on-screen child, so the post
		// need not be visible; the position is shifted past the headers.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) row.findViewById(R.id.content)).getText().toString();
	}

	/** 手指一下一下地拖动列表, direction 为 1 时拖到底, -1 时拖到顶 */
	private static void scroll(ListView list, int direction) {
		// The loop stops when the list can no longer scroll that way, or after 100 drags, so a
		// list that never reaches its end cannot loop forever.
		for (int i = 0; i < 100 && list.canScrollVertically(direction); i++) {
			// 每次拖 100 像素: 到顶后余下的不够拉出刷新头
			drag(list, direction > 0 ? 200 : 100, direction > 0 ? 100 : 200);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 手指从 fromY 按下, 慢慢(不甩)分十步拖到 toY 再松开 */
	static void drag(View view, int fromY, int toY) {
		// All events share one down time, and the moves are spaced 2000 ms apart, so the speed
		// stays low and no fling starts.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			// Integer steps: from 20 to 900, step 5 gives 20 + 880 * 5 / 10 = 460.
			int y = fromY + (toY - fromY) * step / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 2000, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// The up event comes at 22000 ms, two seconds after the last move at 20000 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 22000, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private void setNetworkFix() {
		// This registers a network-provider fix stamped with the current time as the last known
		// location.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(34.2235);
		fix.setLongitude(108.8926);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	private static boolean logged(String tag, String part) {
		// Any message under the tag that contains the given part counts as a match.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
