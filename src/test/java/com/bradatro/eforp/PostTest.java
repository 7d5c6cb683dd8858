/*
 * Covers composing posts and replies and picking their recipients, by running the compose,
 * recipient-list and reply-detail screens in Robolectric against the test base's company server.
 * Results move between screens by hand: the test takes the intent a screen started for a result,
 * runs that screen with it, and then feeds its result code and intent back to the screen that
 * asked. A camera is simulated by writing a JPEG to the requested output file, and a MediaStore
 * shadow keeps that file's path as a plain file Uri. The static picture lists in BitmapUtils are
 * shared by the whole process, so they are reset before each test.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bradatro.eforp.models.User;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.myListView;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.bradatro.eforp.views.activity.UserListActivity;
import com.bradatro.eforp.views.adapter.DynicAdapter;
import com.bradatro.eforp.views.adapter.MainReplyListAdapter;
import com.bradatro.eforp.views.adapter.UserListAdapter;
import com.bradatro.oa.R;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.location.BaiduLon;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 任务9 发布, 10 回复, 13 选接收人 */
@Config(shadows = {ServerTestBase.FixedGeocoder.class, PostTest.MediaScanner.class})
public class PostTest extends ServerTestBase {

	// The picture paths, bitmaps and counter in BitmapUtils are static, so without clearing them
	// pictures from an earlier test would carry over; the storage is mounted so the compose screen
	// can save photos.
	@Before
	public void phoneWithCardAndNoPictures() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BitmapUtils.drr.clear();
		BitmapUtils.bmp.clear();
		BitmapUtils.max = 0;
	}

	@Test
	public void postWithLocationPicturesAndTwoUsersShowsInTeamFeed() throws Exception {
		// A network fix near the one the geocoder shadow answers for lets the compose screen show
		// an address.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(34.23);
		fix.setLongitude(108.88);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		MainActivity main = signIn("zhangwei", "123456").get();
		ListView feed = feed(main);
		// 发给指定的人是团队动态, 在团队页发布
		main.findViewById(R.id.tddt).performClick();
		waitFor(() -> content(feed, 0).startsWith("@团队:"));
		main.findViewById(R.id.Title_Image_life).performClick();
		Intent fabu = waitForStarted(main);
		assertEquals("fabu", fabu.getStringExtra("type"));
		// run builds the screen named by the captured intent and takes it through setup.
		DynamicActivity post = run(DynamicActivity.class, fabu);
		// 再点位置重新定位: 上一次的定位停下
		LocationClient earlier = BaiduLon.mLocationClient;
		post.findViewById(R.id.Dynameic_Text_dingwei).performClick();
		assertFalse(earlier.isStarted());
		// 三次网络定位后显示地址
		waitFor(() -> text(post, R.id.Dynameic_Text_dingwei).equals(" " + FixedGeocoder.ADDRESS));

		takePicture(post);
		takePicture(post);
		GridView grid = (GridView) post.findViewById(R.id.Dynameic_Gridview);
		waitFor(() -> grid.getChildCount() == 3); // 两张图和"添加图片"
		// Each chosen picture must have a compressed copy in the image cache directory, with the
		// .jpg extension swapped for .JPEG.
		for (String path : BitmapUtils.drr) {
			String name = new File(path).getName().replace(".jpg", ".JPEG");
			assertTrue(new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image/" + name).isFile());
		}

		// The user picker lists five rows, and clicking rows 0 and 1 selects two users.
		UserListActivity users = pick(post, R.id.Dynameic_Text_yonghu, 5);
		shadowOf(list(users)).performItemClick(0);
		shadowOf(list(users)).performItemClick(1);
		users.findViewById(R.id.Title_Button_right).performClick();
		answer(post, users);
		assertEquals("@张伟,李娜:", text(post, R.id.Dynameic_Text_title));

		send(post, "新品样机到了");
		waitForToast("发布成功");
		// Passing the compose screen's result back to the main screen makes it reload the feed.
		shadowOf(main).receiveResult(fabu, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		waitFor(() -> content(feed, 0).equals("@张伟,李娜:新品样机到了"));
		DynicAdapter.Holder first = row(feed, 0);
		assertEquals(FixedGeocoder.ADDRESS, first.local_text.getText().toString());
		// With two pictures, grid child 1 is shown and child 2 is hidden.
		assertEquals(View.VISIBLE, first.gridLayout.getChildAt(1).getVisibility());
		assertEquals(View.GONE, first.gridLayout.getChildAt(2).getVisibility());
	}

	@Test
	public void postRefusals() throws Exception {
		DynamicActivity post = compose(signIn("zhangwei", "123456").get());
		// Content made only of spaces is refused, and the field is cleared.
		send(post, "   ");
		waitForToast("请输入内容");
		assertEquals("", text(post, R.id.Dynameic_Edit_content));

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		send(post, "周报已提交");
		waitForToast("网络异常，请检查网络连接");
		shadowOf(network).setActiveNetworkInfo(mobile);

		// Saving an invalid token makes the server refuse the post, while the screen stays open.
		User user = PreferenceUtils.getUser();
		user.setToken("过期的令牌");
		PreferenceUtils.setUser(user);
		send(post, "周报已提交");
		waitForToast("登录已失效,请重新登录");
		assertFalse(post.isFinishing());
		// 选人列表也被拒: 对话框显示服务器的话, 列表为空
		post.findViewById(R.id.Dynameic_Text_yonghu).performClick();
		// The picker's intent comes from the compose screen's queue of activities started for a
		// result.
		UserListActivity users = run(UserListActivity.class, shadowOf(post).getNextStartedActivityForResult().intent);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("登录已失效,请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, list(users).getCount());

		// 写了内容后返回要先确认, 放弃后告诉主界面不用刷新
		post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Because content was written, the back key-down alone brings up the discard prompt.
		assertEquals("放弃此次编辑？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(post::isFinishing);
		// Passing true as the default means a missing extra would fail the check; false tells the
		// main screen not to refresh.
		assertFalse(shadowOf(post).getResultIntent().getBooleanExtra("type", true));
	}

	@Test
	public void replyFromRowShowsInCountAndDetail() throws Exception {
		MainActivity main = signIn("lina", "123456").get();
		ListView feed = feed(main);
		// The first row has no comments yet, so its comment button opens a composer addressed to
		// the post's author.
		assertEquals("评论(0)", row(feed, 0).pinglun.getText().toString());
		row(feed, 0).pinglun.performClick();
		Intent reply = waitForStarted(main);
		DynamicActivity post = run(DynamicActivity.class, reply);
		assertEquals("@王强:", text(post, R.id.Dynameic_Text_title));
		send(post, "周三有饺子吗");
		waitForToast("发布成功");
		shadowOf(main).receiveResult(reply, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		waitFor(() -> row(feed, 0).pinglun.getText().toString().equals("评论(1)"));

		// 有评论后评论按钮打开详情
		row(feed, 0).pinglun.performClick();
		// Once a comment exists, the same button starts the detail screen instead.
		MainReplyListActivity detail = run(MainReplyListActivity.class, waitForStarted(main));
		waitFor(() -> text(detail, R.id.MainReplyList_Text_Num).equals("共有1条动态回复"));
		MainReplyListAdapter.Holder comment = comment(detail, 0);
		assertEquals("李娜", comment.username.getText().toString());
		assertEquals("@王强 ", comment.content1.getText().toString());
		assertEquals("周三有饺子吗", comment.content.getText().toString());

		// "@王强" 给他发动态; 回复按钮回复这条评论的作者
		comment.content1.performClick();
		Intent mention = shadowOf(detail).getNextStartedActivity();
		assertEquals("spanhuifu", mention.getStringExtra("type"));
		assertEquals("3", mention.getStringExtra("id"));
		assertEquals("user", mention.getStringExtra("Dynobj"));
		assertEquals("@王强:", text(run(DynamicActivity.class, mention), R.id.Dynameic_Text_title));
		// The reply button addresses the comment's author, not the post's author.
		comment.dynic_Button_HuifuButton.performClick();
		Intent toComment = shadowOf(detail).getNextStartedActivity();
		DynamicActivity second = run(DynamicActivity.class, toComment);
		assertEquals("@李娜:", text(second, R.id.Dynameic_Text_title));
		send(second, "要韭菜馅的");
		// The test waits for the screen to finish instead of a toast, because the toast text would
		// be the same as the earlier one.
		waitFor(second::isFinishing); // 第二次"发布成功"
		shadowOf(detail).receiveResult(toComment, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
		waitFor(() -> text(detail, R.id.MainReplyList_Text_Num).equals("共有2条动态回复"));
		// The new comment is second in the detail list, prefixed with the person it answers.
		assertEquals("@李娜 ", comment(detail, 1).content1.getText().toString());
	}

	@Test
	public void groupAndCustomerOpportunityAsRecipients() throws Exception {
		DynamicActivity post = compose(signIn("zhangwei", "123456").get());
		// 群组按钮先列部门, 换类型后列群组
		UserListActivity units = pick(post, R.id.Dynameic_Text_qunzu, 4);
		assertEquals("部门列表", text(units, R.id.Title_Text_content));
		assertEquals("总经办（总部）", userRow(units, 0).tv.getText().toString());
		units.findViewById(R.id.UserList_Text_type).performClick();
		// Item 0 of the type dialog switches the list to groups.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> text(units, R.id.Title_Text_content).equals("群组列表"));
		waitFor(() -> userRow(units, 2).tv.getText().toString().equals("新品发布小组（总部）"));
		shadowOf(list(units)).performItemClick(2);
		answer(post, units);
		assertEquals("@新品发布小组:", text(post, R.id.Dynameic_Text_title));

		// 客户的商机写进正文
		UserListActivity customers = pick(post, R.id.Dynameic_Text_kehu, 3);
		// The checkbox on a customer row asks for that customer's sales opportunities.
		userRow(customers, 0).userlist_Button_cb.performClick();
		// 点击时先出加载框, 商机列表回来后才是选择框
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// 结果带商机的 id
		assertTrue(shadowOf(customers).getResultIntent().getStringExtra("result").startsWith("301-2|*|&%#"));
		answer(post, customers);
		// The customer and the chosen opportunity are written into the content, each wrapped in
		// '#'.
		assertEquals("#西安华通科技有限公司#的#移动考勤采购#", text(post, R.id.Dynameic_Edit_content));
		// The pre-filled content is kept and a remark is appended before sending.
		send(post, text(post, R.id.Dynameic_Edit_content) + " 下周演示");
		waitForToast("发布成功");
	}

	@Test
	public void pickerSearchAndEmptyChoices() throws Exception {
		DynamicActivity post = compose(signIn("zhangwei", "123456").get());
		// This first resets the recipients to everyone, which the title reflects below.
		post.findViewById(R.id.Dynameic_Text_quanti).performClick();
		UserListActivity users = pick(post, R.id.Dynameic_Text_yonghu, 5);
		// An empty search is refused, a search with no match shows the empty toast, and a
		// one-character match narrows the list to one row.
		search(users, "");
		waitForToast("请输入查询内容");
		search(users, "赵");
		waitForToast("暂无数据");
		search(users, "李");
		waitFor(() -> list(users).getChildCount() == 1);
		assertEquals("李娜", userRow(users, 0).tv.getText().toString());
		// 选了又取消: 确定时什么也没选, 接收范围不变
		shadowOf(list(users)).performItemClick(0);
		shadowOf(list(users)).performItemClick(0);
		users.findViewById(R.id.Title_Button_right).performClick();
		answer(post, users);
		assertEquals("@全体:", text(post, R.id.Dynameic_Text_title));

		// 先选张伟, 搜索后再选李娜: 两人都在
		UserListActivity again = pick(post, R.id.Dynameic_Text_yonghu, 5);
		shadowOf(list(again)).performItemClick(0);
		// 另一个选人界面搜索出较短的列表, 这个界面的列表仍能重画
		UserListActivity other = pick(post, R.id.Dynameic_Text_yonghu, 5);
		search(other, "李");
		waitFor(() -> list(other).getChildCount() == 1);
		// This forces the first picker to render row 4 while the second picker's search shows only
		// one row.
		list(again).getAdapter().getView(4, null, list(again));
		// Dropping the second picker's pending request makes answer below pair the first picker
		// with its own request.
		shadowOf(post).getNextStartedActivityForResult(); // 另一个界面不交回结果
		// A selection made before searching survives the search, so both users are returned.
		search(again, "李");
		waitFor(() -> list(again).getChildCount() == 1);
		shadowOf(list(again)).performItemClick(0);
		again.findViewById(R.id.Title_Button_right).performClick();
		answer(post, again);
		assertEquals("@张伟,李娜:", text(post, R.id.Dynameic_Text_title));

		// 群组、客户列表"确定"时什么也没选: 接收人和正文不变
		UserListActivity groups = pick(post, R.id.Dynameic_Text_qunzu, 4);
		groups.findViewById(R.id.UserList_Text_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> text(groups, R.id.Title_Text_content).equals("群组列表"));
		groups.findViewById(R.id.Title_Button_right).performClick();
		answer(post, groups);
		assertEquals("@张伟,李娜:", text(post, R.id.Dynameic_Text_title));

		UserListActivity customers = pick(post, R.id.Dynameic_Text_kehu, 3);
		// Customer row 2 has no opportunities, so a toast appears and the picker stays open;
		// confirming with nothing chosen leaves the content empty.
		userRow(customers, 2).userlist_Button_cb.performClick();
		waitForToast("暂无商机");
		assertFalse(customers.isFinishing());
		customers.findViewById(R.id.Title_Button_right).performClick();
		answer(post, customers);
		assertEquals("", text(post, R.id.Dynameic_Edit_content));
	}

	/** 宿主的媒体库: 相机要写的文件登记后仍用原来的文件地址 */
	@Implements(MediaStore.class)
	public static class MediaScanner {
		/**
		 * This replaces MediaStore.scanFile and returns a file Uri for the file itself, so the
		 * camera intent's output is a path the test can write to.
		 */
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	/** 图片按钮 -> "拍照"; 相机(宿主)把照片写到 EXTRA_OUTPUT, 返回 RESULT_OK */
	private static void takePicture(DynamicActivity post) throws Exception {
		post.findViewById(R.id.Dynameic_Text_Image).performClick();
		// Item 0 of the picture-source dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 640x480 JPEG at quality 90 is written to the EXTRA_OUTPUT path, and the screen is then
		// sent RESULT_OK with no data intent.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static <T extends Activity> T run(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static DynamicActivity compose(MainActivity main) throws Exception {
		// The title-bar button opens the composer, and its intent is the next started activity.
		main.findViewById(R.id.Title_Image_life).performClick();
		return run(DynamicActivity.class, waitForStarted(main));
	}

	static void send(DynamicActivity post, String content) {
		((EditText) post.findViewById(R.id.Dynameic_Edit_content)).setText(content);
		// The title's right button submits whatever is in the content field.
		post.findViewById(R.id.Title_Button_right).performClick();
	}

	/** 点接收人按钮, 运行它打开的列表界面, 等列表出来 */
	private static UserListActivity pick(DynamicActivity post, int button, int rows) throws Exception {
		post.findViewById(button).performClick();
		// peek leaves the request queued, so answer can later take it and deliver the result to
		// it.
		UserListActivity screen = run(UserListActivity.class, shadowOf(post).peekNextStartedActivityForResult().intent);
		waitFor(() -> list(screen).getChildCount() == rows);
		return screen;
	}

	/** 列表界面关闭后把它的结果交回发布界面 */
	private static void answer(DynamicActivity post, UserListActivity screen) {
		assertTrue(screen.isFinishing());
		// Taking the request removes it from the queue, so each answer consumes exactly one picker
		// request.
		Intent request = shadowOf(post).getNextStartedActivityForResult().intent;
		shadowOf(post).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void search(UserListActivity screen, String name) {
		((EditText) screen.findViewById(R.id.UserList_Edit_Search)).setText(name);
		screen.findViewById(R.id.UserList_Button_Search).performClick();
	}

	private static ListView list(UserListActivity screen) {
		return (ListView) screen.findViewById(R.id.UserList_ListView);
	}

	private static UserListAdapter.ViewHolder userRow(UserListActivity screen, int position) {
		// Each row view holds its ViewHolder as a tag; only children currently on screen can be
		// reached this way.
		return (UserListAdapter.ViewHolder) list(screen).getChildAt(position).getTag();
	}

	static MainReplyListAdapter.Holder comment(MainReplyListActivity detail, int position) {
		myListView list = (myListView) detail.findViewById(R.id.MainReplyList_ListView);
		// The reply list is a custom list view; its children carry MainReplyListAdapter holders.
		return (MainReplyListAdapter.Holder) list.getChildAt(position).getTag();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** 点底部菜单"动态"显示公司动态 */
	static ListView feed(MainActivity main) throws Exception {
		ViewGroup menus = (ViewGroup) main.findViewById(R.id.ll_menus);
		waitFor(() -> menus.getChildCount() > 0);
		// The first menu is the native feed entry.
		menus.getChildAt(0).performClick();
		ListView feed = ((PullDownView) main.findViewById(R.id.orderlist)).getListView();
		// row waits until the first post is shown and bound, so feed returns only once the list
		// has loaded.
		row(feed, 0);
		return feed;
	}

	static String content(ListView list, int position) throws Exception {
		return row(list, position).content.getText().toString();
	}

	/** 列表的第 position 条动态, 先滚到它 */
	static DynicAdapter.Holder row(ListView list, int position) throws Exception {
		// The flat position counts the header views before the posts.
		int flat = position + list.getHeaderViewsCount();
		// setSelection scrolls the target into view; the wait maps the flat position to a child
		// index, for example flat 3 with first visible 1 gives child 2, and accepts it only once
		// that child carries a DynicAdapter holder.
		list.setSelection(flat);
		// A one-element array lets the lambda hand back the view it found.
		View[] found = new View[1];
		waitFor(() -> {
			int child = flat - list.getFirstVisiblePosition();
			found[0] = child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : null;
			return found[0] != null && found[0].getTag() instanceof DynicAdapter.Holder;
		});
		return (DynicAdapter.Holder) found[0].getTag();
	}
}
