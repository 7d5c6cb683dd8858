/*
 * Wraps one shared Volley queue for API calls and image loading. init must run before any request,
 * because get, post, imageRequest and cacheImageRequest all use the static queue or loader it
 * creates. API calls go through send, which can show a progress dialog, turns off caching and
 * retries, and always hands the listener a string, "" on failure. Images load either directly
 * through an ImageRequest or through an ImageLoader backed by an in-memory LRU cache sized to an
 * eighth of the heap.
 */
package com.bradatro.eforp.service.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.WeakHashMap;

/** 网络请求工具类(Volley) */
public class HttpUtil {

	/**
	 * Null until init runs; every request method adds to this queue.
	 */
	public static RequestQueue requestQueue;
	/**
	 * Created together with its bitmap cache on each init.
	 */
	private static ImageLoader imageLoader;
	/** 每个图片控件正在进行的请求, 列表复用控件时取消旧的 */
	private static final Map<ImageView, ImageLoader.ImageContainer> imageContainers = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

	/** 请求结果回调: 失败时为"" */
	public interface ResponseListener {
		/**
		 * Receives "" both on a failure and on a null body, so an empty reply cannot be told apart
		 * from an error.
		 */
		void responseListener(String result);
	}

	/** 图片加载回调: 失败时为null */
	public interface LoadImageResule {
		void loadResult(Bitmap bitmap);
	}

	public static void init(Context context) {
		// Stopping the previous queue lets init be called again without leaving its dispatchers
		// running; requests still waiting in the old queue are not carried over.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		requestQueue = Volley.newRequestQueue(context);
		// A new cache is made on each init, so any bitmaps cached before a re-init are dropped.
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
	}

	/** GET请求, showProgress为true时显示加载框 */
	public static void get(Activity activity, String url, ResponseListener listener, boolean showProgress) {
		send(activity, Request.Method.GET, url, null, listener, showProgress);
	}

	/** POST表单请求 */
	public static void post(Activity activity, String url, Map<String, String> params, ResponseListener listener,
			boolean showProgress) {
		send(activity, Request.Method.POST, url, params, listener, showProgress);
	}

	private static void send(Activity activity, int method, final String url, Map<String, String> params,
			final ResponseListener listener, boolean showProgress) {
		// The dialog only appears when it is requested and an activity is given.
		if (showProgress && activity != null) {
			BaseActivity.showProgressDialog(activity, "数据加载中...");
		}
		ApiRequest request = new ApiRequest(method, url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A null body is turned into "", the same value an error gives.
				listener.responseListener(response == null ? "" : response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.print("请求失败: " + url + " " + error);
				// Every error, timeouts included, reaches the listener only as ""; the details go
				// to the log.
				listener.responseListener("");
			}
		});
		// 接口数据不缓存, 不重试
		request.setShouldCache(false);
		// Zero retries with a backoff multiplier of 1 means one attempt, given Config.TIME_OUT
		// milliseconds.
		request.setRetryPolicy(new DefaultRetryPolicy(Config.TIME_OUT, 0, 1f));
		// Throws NullPointerException if init has not run yet.
		requestQueue.add(request);
	}

	/** 加载一张图片, 结果交给回调 */
	public static void imageRequest(final ImageView imageView, int defaultResId, String url,
			final LoadImageResule loadImageResule) {
		if (imageView != null) {
			// The placeholder is shown at once and stays if the load fails.
			imageView.setImageResource(defaultResId);
		}
		// A maximum width and height of 0 tells Volley to decode the image at full size.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				// The view is updated before the callback, and the callback must not be null.
				loadImageResule.loadResult(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the view keeps the placeholder set above; only the callback learns of
				// it, through null.
				loadImageResule.loadResult(null);
			}
		});
		requestQueue.add(request);
	}

	/** 带内存缓存的图片加载: 加载中显示默认图, 失败显示错误图 */
	public static void cacheImageRequest(ImageView imageView, String url, int defaultResId, int errorResId) {
		// A list that reuses a view may start a new load for it; the old request is cancelled so
		// its late answer cannot overwrite the new image. Weak keys let entries go once a view is
		// collected.
		ImageLoader.ImageContainer old = imageContainers.get(imageView);
		if (old != null) {
			old.cancelRequest();
		}
		// The standard ImageLoader listener shows defaultResId while loading and errorResId on
		// failure, and sets the bitmap straight away on a cache hit.
		imageContainers.put(imageView,
				imageLoader.get(url, ImageLoader.getImageListener(imageView, defaultResId, errorResId)));
	}

	/** 接口请求: 没有声明编码时按UTF-8解析 */
	private static class ApiRequest extends StringRequest {
		/**
		 * Form fields for POST; for GET this is null, and Volley then sends no body.
		 */
		private final Map<String, String> params;

		ApiRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener,
				Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			this.params = params;
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String body;
			try {
				// Uses the charset in Content-Type and falls back to UTF-8 instead of the
				// ISO-8859-1 that a plain StringRequest assumes.
				body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// An unknown charset name falls back to the platform default charset.
				body = new String(response.data);
			}
			// No cache entry is made, which agrees with setShouldCache(false) in send.
			return Response.success(body, null);
		}
	}

	/** 图片内存缓存 */
	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapLruCache() {
			// Capacity in bytes: a 64 MB heap limit gives an 8 MB cache, and the value is capped
			// to fit in an int.
			super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counted in bytes to match the capacity: a 100x100 ARGB_8888 bitmap has 400 bytes per
			// row, so it counts as 40,000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			// Keyed by whatever string ImageLoader passes in for lookup and storage.
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
