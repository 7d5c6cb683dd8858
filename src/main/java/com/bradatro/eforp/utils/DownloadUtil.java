/*
 * Downloads files over HTTP with progress callbacks and opens downloaded attachments. downloadFile
 * streams a URL into a file and reports percent done. downloadAppendix runs it on a background
 * thread and saves under Config.PATH_DATA after checking that the name stays inside that
 * directory. It opens the file through IntentGetUtil once progress reaches 100 and shows a toast
 * through its handler on failure.
 */
package com.bradatro.eforp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.views.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 文件下载工具类 */
public class DownloadUtil {

	public interface HttpClientPostCallbackHandler {
		/** 进度回调 */
		void onPostData(int progress);
	}

	/**
	 * Appending "_" and taking the canonical parent gives the directory that PATH_DATA names
	 * resolve into, e.g. "/a/data/" gives "/a/data"; the target's canonical path must start with
	 * it plus a separator, so ".." or symbolic links leading out, and the directory itself, are
	 * rejected.
	 */
	private static boolean isInsideDataDir(File file) throws IOException {
		File base = new File(Config.PATH_DATA + "_").getCanonicalFile().getParentFile();
		String target = file.getCanonicalPath();
		return base != null && target.startsWith(base.getPath() + File.separator);
	}

	/**
	 * Returns the file's absolute path, or null when any exception inside the try is caught; an
	 * existing file is overwritten from the start.
	 */
	public static String downloadFile(String url, File file, HttpClientPostCallbackHandler handler) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL myURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			// 设置连接网络超时时间5秒
			conn.setConnectTimeout(5000);

			// 得到服务器回复的响应文件的大小
			int contentLength = conn.getContentLength();
			// 获得服务器响应的输入流对象
			is = conn.getInputStream();

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file); // 在指定目录创建文件

			// 定义一个4K的缓冲
			byte buffer[] = new byte[0x1000];
			int offset = 0;
			int len = 0;
			// Progress is the share of bytes read so far, e.g. 2048 of 8192 gives 25; each chunk
			// is flushed before the callback runs.
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				fos.flush();
				offset += len;

				if (handler != null)
					handler.onPostData((int) ((((float) offset) / contentLength) * 100));
			}
			// 服务器没有给出文件大小时, 下载完成即为100
			if (handler != null && contentLength <= 0)
				handler.onPostData(100);

			fos.close();
			is.close();
			// 返回文件的路径
			return file.getAbsolutePath();
		} catch (Exception e) {
			Utils.print("download file an error" + e);
		} finally {
			// Closing here covers the failure paths; a failing close throws IOException out of the
			// method.
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return null;
	}

	/**
	 * @param url
	 *            下载的地址
	 * @param mActivity
	 *            显示文件下载的进度
	 * @param name
	 *            显示文件的名字
	 * @param fileName
	 *            文件的名字
	 */
	public static void downloadAppendix(final String url, final Activity mActivity, String name, final String fileName) {
		BaseActivity.showProgressDialog(mActivity, "正在打开网络" + name + "请稍候...");
		// The handler is a field initializer, so it is built on the calling thread during
		// construction and posts its toasts to that thread's looper.
		new Thread() {
			@SuppressLint("HandlerLeak")
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						Utils.showToast("网络连接异常", Toast.LENGTH_LONG);
						break;
					case 1:
						Utils.showToast("出现异常", Toast.LENGTH_LONG);
						break;
					case 2:
						Utils.showToast("打开文件出现异常", Toast.LENGTH_LONG);
						break;

					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
			String filePath;

			public void run() {
				Utils.print("下载地址=" + url);
				Utils.print("下载Name=" + fileName);
				try {
					final String end = url.substring(url.lastIndexOf('.'));
					final String fileId = fileName + end;
					final String saveFile = Config.PATH_DATA + fileId;

					final File file = new File(saveFile);
					if (!isInsideDataDir(file))
						throw new IOException("Invalid file name: " + fileId);
					if (file.exists())
						file.delete();

					filePath = downloadFile(url, file, new HttpClientPostCallbackHandler() {
						@Override
						public void onPostData(int progress) {
							// The file is opened from the worker thread as soon as progress
							// reports 100, before downloadFile returns.
							if (progress == 100) {
								mActivity.startActivity(IntentGetUtil.getIntent(file));
								BaseActivity.hideProgressDialog();
							}
						}
					});
					// A null path means downloadFile caught an error; code 0 shows the network
					// error toast.
					if (filePath == null) {
						BaseActivity.hideProgressDialog();
						handler.sendEmptyMessage(0);
					}
				} catch (IOException e) {
					e.printStackTrace();
					BaseActivity.hideProgressDialog();
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
}
