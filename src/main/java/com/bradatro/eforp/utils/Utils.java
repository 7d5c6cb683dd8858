package com.bradatro.eforp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.bradatro.eforp.models.UserData;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.views.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 常用工具 */
public class Utils {

	private static final String TAG = "Eforp";

	/** 链接: <a 属性>名字</a> */
	private static final Pattern ANCHOR = Pattern.compile("<a\\s([^>]*)>(.*?)</a\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** 属性: name="value" 或 name='value' */
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
	/** 话题 #xxx# 或 网址 http://... */
	private static final Pattern TOPIC_OR_URL = Pattern.compile("(#[^#\\r\\n]+#)|(http://[^\\s\\u00a0<]+)");

	/** 打印日志 */
	public static void print(String msg) {
		// valueOf lets a null message be logged as "null".
		Log.i(TAG, String.valueOf(msg));
	}

	/** null 或 "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 在主线程调用 */
	public static void showToast(String msg, int duration) {
		// Uses the application instance, so no activity is needed.
		Toast.makeText(EforpApplication.getInstance(), msg, duration).show();
	}

	/** 以PNG格式保存图片 */
	public static void saveOrUpdateFile(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Creates any missing parent folders before the file is opened.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			print("保存图片失败: " + path + " " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 是否打开了"模拟位置"(开发者选项) */
	public static boolean getKaifa(Activity activity) {
		// Reads 0, meaning off, when the setting is absent.
		return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
	}

	/** 是否有可用的网络 */
	public static boolean haveInternet(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// True only when there is an active network and it is connected.
		return info != null && info.isConnected();
	}

	/** 把服务器转义的HTML字符还原 */
	public static String zhuanhuan(String str) {
		if (str == null) {
			return null;
		}
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<"; each escape is
		// undone only once.
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/**
	 * 把动态内容变成可点击的文字: &lt;a&gt;链接(人员、群组、附件)、#话题#、http://网址
	 */
	public static CharSequence convertNormalStringToSpannableString(String text, Activity activity, String dynUid) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Null content gives an empty, non-null result.
		if (text == null) {
			return builder;
		}
		Matcher anchor = ANCHOR.matcher(text);
		int last = 0;
		// Each match runs to the nearest closing tag and may span several lines.
		while (anchor.find()) {
			// Copies the text before this anchor, with its topics and URLs marked.
			appendPlain(builder, text.substring(last, anchor.start()), activity);
			String href = "";
			String id = "";
			String dynobj = "";
			Matcher attribute = ATTRIBUTE.matcher(anchor.group(1));
			while (attribute.find()) {
				String name = attribute.group(1);
				// Group 2 holds a double-quoted value and group 3 a single-quoted one, so "" gives
				// an empty value, never null.
				String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3);
				// Attribute names are matched ignoring case, and a later duplicate replaces an
				// earlier value.
				if ("href".equalsIgnoreCase(name)) {
					href = value;
				} else if (MainActivity.ID.equalsIgnoreCase(name)) {
					id = value;
				} else if (MainActivity.DYNOBJ.equalsIgnoreCase(name)) {
					dynobj = value;
				}
			}
			// The text inside the anchor is shown unchanged, with no tags removed.
			String name = anchor.group(2);
			int start = builder.length();
			builder.append(name);
			// The span covers exactly the appended name; any attribute that was missing stays "".
			builder.setSpan(new MyURLSpan(href, new UserData(href, id, dynobj, name), activity, dynUid), start,
					builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = anchor.end();
		}
		// Adds the text after the last anchor, or all of the text if no anchor was found.
		appendPlain(builder, text.substring(last), activity);
		return builder;
	}

	/** 普通文字: 标出话题和网址 */
	private static void appendPlain(SpannableStringBuilder builder, String text, Activity activity) {
		// Match positions are relative to text, so they are shifted by the builder's earlier
		// length: with 5 characters already present, a match at 2 to 8 is marked at 7 to 13.
		int offset = builder.length();
		builder.append(text);
		Matcher matcher = TOPIC_OR_URL.matcher(text);
		// Matches do not overlap, so "#a#b#" marks only "#a#".
		while (matcher.find()) {
			String link = matcher.group();
			builder.setSpan(new MyURLSpan(link, link, activity), offset + matcher.start(), offset + matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
