/*
 * Drives the post detail, topic feed, attachment download, full-size picture and in-text link
 * flows through the real screens against the local test server. Rows and comments are read through
 * PostTest's static helpers. The tests rely on the fixed row positions of the server's first
 * company-feed page. A started screen is followed by taking its intent, building it with run, and,
 * where a result matters, passing that result back by hand with receiveResult.
 */
package com.bradatro.eforp;

import static com.bradatro.eforp.PostTest.comment;
import static com.bradatro.eforp.PostTest.content;
import static com.bradatro.eforp.PostTest.feed;
import static com.bradatro.eforp.PostTest.row;
import static com.bradatro.eforp.PostTest.run;
import static com.bradatro.eforp.PostTest.send;
import static com.bradatro.eforp.PostTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.MyURLSpan;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.ImageShowerActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.MainItemActivity;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.bradatro.eforp.views.activity.YYZNActivity;
import com.bradatro.eforp.views.adapter.DynicAdapter;
import com.bradatro.eforp.views.adapter.MainReplyListAdapter;
import com.bradatro.oa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 任务11 详情和评论, 12 话题, 14 附件, 15 大图, 16 正文里的链接.
 * 公司动态第一页(新的在前): 0 食堂, 1 #新品发布#(两条评论), 3 附件, 4 http 链接, 5 两张图.
 */
public class FeedDetailTest extends ServerTestBase {

	/**
	 * The opening text of the attachment file; assertOpens requires every downloaded file to start
	 * with it, and the chunked test server sends exactly this text.
	 */
	private static final String RULES = "考勤管理制度\n\n一、上班时间";

	/**
	 * Opens a post's comments from its comment counter and replies. It then checks that the new
	 * count shows both in the detail and, after going back, in the main feed.
	 */
	@Test
	public void detailShowsCommentsAndTakesAReply() throws Exception {
		MainActivity main = signIn("wangqiang", "123456").get();
		ListView feed = feed(main);
		assertEquals("评论(2)", row(feed, 1).pinglun.getText().toString());
		row(feed, 1).pinglun.performClick();
		// The counter's click starts the detail for the main screen, and this intent is kept so
		// the detail's result can be routed back to it later.
		Intent open = waitForStarted(main);
		MainReplyListActivity detail = run(MainReplyListActivity.class, open);
		waitFor(() -> text(detail, R.id.MainReplyList_Text_Num).equals("共有2条动态回复"));
		assertEquals("张伟", text(detail, R.id.username));
		assertEquals("@全体:#新品发布# 新一代移动办公产品下月上市，请大家多多宣传！", text(detail, R.id.content));
		// Comments are listed oldest first; content1 holds the "@name " reply prefix apart from
		// the comment body.
		assertEquals("李娜", comment(detail, 0).username.getText().toString());
		assertEquals("@张伟 ", comment(detail, 0).content1.getText().toString());
		assertEquals("收到，销售部已准备好宣传材料。", comment(detail, 0).content.getText().toString());
		assertEquals("@李娜 ", comment(detail, 1).content1.getText().toString());

		detail.findViewById(R.id.dynic_item_button).performClick();
		// The reply button starts DynamicActivity during the click, so the intent is taken at once
		// instead of waiting.
		Intent reply = shadowOf(detail).getNextStartedActivity();
		DynamicActivity post = run(DynamicActivity.class, reply);
		assertEquals("@张伟:", text(post, R.id.Dynameic_Text_title));
		send(post, "海报我来做");
		waitForToast("发布成功");
		// Passing the reply screen's result back makes the detail reload its comments; the count
		// moving from two to three shows it.
		shadowOf(detail).receiveResult(reply, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		waitFor(() -> text(detail, R.id.MainReplyList_Text_Num).equals("共有3条动态回复"));
		// The new comment is appended last, at index 2.
		assertEquals("王强", comment(detail, 2).username.getText().toString());

		// 返回时告诉主界面刷新
		detail.findViewById(R.id.Title_Image_life).performClick();
		// Leaving the detail sets a result that makes the main feed reload, seen as the same row's
		// counter going from two to three.
		shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> row(feed, 1).pinglun.getText().toString().equals("评论(3)"));
	}

	@Test
	public void topicLinkOpensTopicFeed() throws Exception {
		MainActivity main = signIn("zhangwei", "123456").get();
		TextView content = row(feed(main), 1).content;
		// The span is clicked directly instead of tapped, since only its routing to the topic
		// screen is under test.
		span(content, "#新品发布#").onClick(content);
		MainItemActivity topic = run(MainItemActivity.class, waitForStarted(main));
		assertEquals("新品发布", text(topic, R.id.Title_Text_content));
		ListView list = ((PullDownView) topic.findViewById(R.id.MainItem_ListView)).getListView();
		// The topic screen's title is the topic without hash marks, and its list holds only posts
		// carrying that topic.
		waitFor(() -> content(list, 1).equals("@新品发布小组:#新品发布# 发布会场地已确定，请小组成员周四碰头。"));
		assertEquals("张伟", row(list, 0).username.getText().toString());
		// 滚到最后一条: 页脚出现, 没有下一页
		list.setSelection(list.getCount() - 2);
		// Selecting near the end brings the footer into view, which asks for the next page; the
		// server has none, so the no-more toast follows.
		waitForToast("没有更多信息");

		// 下拉刷新时网络断了: 提示后刷新头收起
		Config.URL_API_SERVER = "http://127.0.0.1:1";
		// Port 1 on loopback has no listener, so the refresh fails fast.
		list.setSelection(0);
		// Reuses MainScreenTest's drag gesture; the header shows its refreshing text while the
		// request runs and returns to the pull prompt after the failure toast.
		MainScreenTest.drag(list, 20, 900);
		assertEquals("正在刷新...", headerTip(list));
		waitForToast("网络异常，请检查网络连接");
		assertEquals("下拉刷新", headerTip(list));
	}

	@Test
	public void recycledRowsHideThePicturesOfTheEarlierPost() throws Exception {
		// Feeds each adapter a five-picture post followed by a two-picture post, with plain JSON
		// standing in for server data.
		Activity screen = run(Activity.class, new Intent());
		String five = "[{\"FileUrl\":\"a\"},{\"FileUrl\":\"b\"},{\"FileUrl\":\"c\"},{\"FileUrl\":\"d\"},{\"FileUrl\":\"e\"}]";
		String two = "[{\"FileUrl\":\"f\"},{\"FileUrl\":\"g\"}]";
		String user = "{\"ID\":\"1\",\"Name\":\"张伟\"}";
		// 列表把第一条的行交给第二条复用
		List<DynamicMessage> posts = new Gson().fromJson("[{\"CreateUser\":" + user + ",\"CommentCount\":\"0\",\"Images\":" + five
				+ "},{\"CreateUser\":" + user + ",\"CommentCount\":\"0\",\"Images\":" + two + "}]",
				new TypeToken<List<DynamicMessage>>() {}.getType());
		DynicAdapter feedAdapter = new DynicAdapter(posts, screen);
		// getView(0) builds a fresh row showing five pictures; getView(1) is given that row as
		// convertView, as a ListView does when it recycles, so the last three cells must be hidden
		// again.
		View row = feedAdapter.getView(1, feedAdapter.getView(0, null, null), null);
		assertPictures(((DynicAdapter.Holder) row.getTag()).gridLayout, 2);

		// MainReplyListAdapter takes a raw JSONArray instead of model objects, so the same two
		// entries are built again in that form.
		JSONArray replies = new JSONArray("[{\"CreateUser\":" + user + ",\"ReceiveUser\":" + user + ",\"Images\":" + five
				+ "},{\"CreateUser\":" + user + ",\"ReceiveUser\":" + user + ",\"Images\":" + two + "}]");
		MainReplyListAdapter replyAdapter = new MainReplyListAdapter(replies, screen);
		row = replyAdapter.getView(1, replyAdapter.getView(0, null, null), null);
		assertPictures(((MainReplyListAdapter.Holder) row.getTag()).gridLayout, 2);
	}

	@Test
	public void attachmentWithoutContentLengthStillOpens() throws Exception {
		// A throwaway server that answers every path with no length header, so the download must
		// read to end of stream instead of trusting Content-Length.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0); // 分块传送, 不给长度
			exchange.getResponseBody().write(RULES.getBytes(StandardCharsets.UTF_8));
			// Closing the exchange ends the chunked body.
			exchange.close();
		});
		files.start();
		try {
			Activity screen = run(Activity.class, new Intent());
			// The file type comes from the __type query value; the saved name is the title
			// argument plus that extension.
			String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/mid/api/f/1?__type=.txt";
			DownloadUtil.downloadAppendix(url, screen, "附件", "考勤管理制度");
			assertOpens(waitForStarted(screen), "考勤管理制度.txt");
		} finally {
			// Stopped with no delay even when the test fails, so the port is freed.
			files.stop(0);
		}
	}

	@Test
	public void attachmentRowDownloadsAndOpensTheFile() throws Exception {
		MainActivity main = signIn("zhangwei", "123456").get();
		TextView attachment = (TextView) row(feed(main), 3).home_Item_Layout_Attachment.getChildAt(0);
		assertEquals("考勤管理制度", attachment.getText().toString());
		// A raw touch near the top-left corner lands inside the attachment label.
		tap(attachment, 5, 5);
		assertOpens(waitForStarted(main), "考勤管理制度.txt");
		// The download's progress dialog must be closed after the file is handed to the viewer.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Waits half a second more so that an error toast raised after the open would already be
		// recorded before the check.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertFalse(ShadowToast.showedToast("打开文件出现异常"));
	}

	@Test
	public void pictureOpensFullSizeFromTheTappedOne() throws Exception {
		MainActivity main = signIn("zhangwei", "123456").get();
		// Tapping the second picture must pass its index 1 and both picture URLs, and the pager
		// must open on that page.
		row(feed(main), 5).gridLayout.getChildAt(1).performClick();
		Intent show = waitForStarted(main);
		assertEquals(1, show.getIntExtra("id", -1));
		assertEquals(2, show.getStringArrayExtra("list").length);
		ViewPager pager = (ViewPager) run(ImageShowerActivity.class, show).findViewById(R.id.ViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Images load asynchronously, so the test polls until page 1 holds a decoded bitmap 480
		// pixels wide.
		waitFor(() -> ((ImageView) pager.getChildAt(1)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) pager.getChildAt(1)).getDrawable()).getBitmap().getWidth() == 480);
	}

	@Test
	public void linksInPostText() throws Exception {
		MainActivity main = signIn("zhangwei", "123456").get();
		ListView feed = feed(main);
		// http:// 链接: 手指点在链接上
		String url = server.baseUrl() + "/mid/page/index.html";
		TextView content = row(feed, 4).content;
		Layout layout = content.getLayout();
		// The offset is moved three characters into the URL so the tap does not land on its edge
		// with the preceding text.
		int at = content.getText().toString().indexOf(url) + 3;
		int line = layout.getLineForOffset(at);
		// Same conversion as CoreTest's tap: horizontal glyph position plus left padding, and the
		// middle of the line plus top padding.
		tap(content, layout.getPrimaryHorizontal(at) + content.getTotalPaddingLeft(),
				(layout.getLineTop(line) + layout.getLineBottom(line)) / 2 + content.getTotalPaddingTop());
		Intent web = waitForStarted(main);
		assertEquals(url, web.getStringExtra("url"));
		YYZNActivity page = run(YYZNActivity.class, web);
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The URL from the "url" extra is the one the WebView loads, unchanged.
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		// 附件链接: "~" 是服务器根
		content = row(feed, 3).content;
		span(content, "考勤管理制度").onClick(content);
		assertOpens(waitForStarted(main), "考勤管理制度.txt");
		// The resolved download address is checked through its log line under the "Eforp" tag,
		// where the "~" prefix has become the server base.
		String asked = "下载地址=" + server.baseUrl() + "/mid/api/files/1?__type=.txt";
		assertTrue(ShadowLog.getLogsForTag("Eforp").stream().anyMatch(log -> log.msg.equals(asked)));

		// 提及"全体": 打开回复界面, 发出的是公司动态
		content = row(feed, 0).content;
		span(content, "全体").onClick(content);
		Intent mention = waitForStarted(main);
		assertEquals("spanhuifu", mention.getStringExtra("type"));
		// A mention of everyone carries ID "-1" and an empty Dynobj, and posting with them puts
		// the reply in the company feed.
		assertEquals("-1", mention.getStringExtra("id"));
		assertEquals("", mention.getStringExtra("Dynobj"));
		DynamicActivity post = run(DynamicActivity.class, mention);
		assertEquals("@全体:", text(post, R.id.Dynameic_Text_title));
		send(post, "收到");
		waitForToast("发布成功");
		// Waiting for the tddt list's own prefix proves that tab loaded other data, so the later
		// match on gsdt comes from a fresh load with the reply at the top.
		main.findViewById(R.id.tddt).performClick();
		waitFor(() -> content(feed, 0).startsWith("@团队:"));
		main.findViewById(R.id.gsdt).performClick();
		waitFor(() -> content(feed, 0).equals("@全体:收到"));
	}

	@Test
	public void refusalsInTopicDetailAndDownload() throws Exception {
		// Three refusals, each shown only as a toast: a topic with no posts, an unknown post ID,
		// and a download after the server has stopped.
		MainActivity main = signIn("zhangwei", "123456").get();
		run(MainItemActivity.class, new Intent().putExtra("topic", "招聘"));
		waitForToast("暂无动态");
		run(MainReplyListActivity.class, new Intent().putExtra("dynuid", "999"));
		waitForToast("动态不存在或已删除");

		TextView attachment = (TextView) row(feed(main), 3).home_Item_Layout_Attachment.getChildAt(0);
		// The row is already on screen, so stopping the server makes only the download fail, and
		// no viewer may be started.
		server.stop();
		tap(attachment, 5, 5);
		waitForToast("网络连接异常");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** 格子里前 count 个显示, 其余隐藏 */
	private static void assertPictures(GridLayout grid, int count) {
		// Every cell is checked, so a cell left visible past count fails just as a hidden one
		// inside it does.
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertEquals(i < count ? View.VISIBLE : View.GONE, grid.getChildAt(i).getVisibility());
		}
	}

	/** 列表刷新头的提示 */
	private static String headerTip(ListView list) {
		return ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString();
	}

	/** 文字里覆盖 covered 的链接 */
	private static MyURLSpan span(TextView view, String covered) {
		// Matches the covered text exactly, so a topic must include both hash marks; a missing
		// link fails with an AssertionError naming it.
		Spanned text = (Spanned) view.getText();
		for (MyURLSpan span : text.getSpans(0, text.length(), MyURLSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(covered)) {
				return span;
			}
		}
		throw new AssertionError("没有链接: " + covered);
	}

	/** 手指在 (x, y) 按下再抬起 */
	private static void tap(View view, float x, float y) {
		// Down and up share one down time with the up 50 ms later, so the pair reads as a short
		// tap at the given point.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** 下载到 Config.PATH_DATA 的文件以文本方式打开 */
	private static void assertOpens(Intent view, String name) throws Exception {
		// The file must be opened with a text/plain VIEW intent whose path is the file saved under
		// Config.PATH_DATA with the given name, and its content must start with RULES.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		File file = new File(view.getData().getPath());
		assertEquals(new File(Config.PATH_DATA, name), file);
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith(RULES));
	}
}
