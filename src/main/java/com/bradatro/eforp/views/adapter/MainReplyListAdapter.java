/*
 * Binds a JSONArray of reply objects to rows of dynic_item_layout. Each row shows the creator's
 * avatar, name and date, an "@receiver" prefix, content with clickable links, an optional
 * location, up to six image thumbnails that open ImageShowerActivity, and attachment labels that
 * start a download when released. Rows are recycled through a Holder kept in the view's tag. The
 * reply button and the "@name" text both route to lvButtonListener, which re-parses its reply by
 * position and starts DynamicActivity for a result with request code 30258. getView and
 * lvButtonListener write to the same jsonObject, jsonCreateUser and jsonReceiveUser fields.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.ClickableLinkMovementMethod;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.ImageShowerActivity;
import com.bradatro.oa.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评列表适配器
 * 
 */
public class MainReplyListAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * images and the three JSONObject fields are shared scratch state overwritten by each
	 * getView and each click, so they only hold the values of the last row bound or clicked.
	 */
	private JSONArray replies, images;
	private JSONObject jsonObject, jsonCreateUser, jsonReceiveUser;

	/**
	 * Keeps a reference to the caller's array rather than copying it, so getCount and getView
	 * always read its current contents.
	 */
	public MainReplyListAdapter(JSONArray jsonArray, Activity mActivity) {
		replies = jsonArray;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return replies.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = replies.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private void getRefresh() {
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift whenever replies are inserted or removed
		// ahead of a row.
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Lookups and the visibility choices below run once per inflated view; getView never
		// touches those views again, so recycled rows keep them hidden.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.dynic_item_layout, null);
			holder = new Holder();

			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.gridLayout = (GridLayout) convertView.findViewById(R.id.repost_content__pic_multi);
			holder.local_text = (TextView) convertView.findViewById(R.id.local_text);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.pinglun = (Button) convertView.findViewById(R.id.pinglun);
			holder.renwu = (Button) convertView.findViewById(R.id.renwu);

			holder.dynic_item_LinearLayout01 = (LinearLayout) convertView.findViewById(R.id.Dynic_item_LinearLayout01);
			holder.dynic_Button_HuifuButton = (Button) convertView.findViewById(R.id.Dynic_Button_Huifu);
			holder.local_image = (ImageView) convertView.findViewById(R.id.local_image);
			holder.local_LinearLayout02 = (LinearLayout) convertView.findViewById(R.id.local_LinearLayout02);
			holder.dynic_View = convertView.findViewById(R.id.Dynic_View);
			holder.content1 = (TextView) convertView.findViewById(R.id.content1);
			holder.dynic_item_View02 = convertView.findViewById(R.id.Dynic_item_View02);

			holder.pinglun.setVisibility(View.GONE);
			holder.dynic_View.setVisibility(View.GONE);
			holder.renwu.setVisibility(View.GONE);
			holder.dynic_item_LinearLayout01.setVisibility(View.GONE);
			// 显示个人点评列表回复按钮
			holder.dynic_Button_HuifuButton.setVisibility(View.VISIBLE);

			holder.home_Item_Layout_Attachment = (LinearLayout) convertView
					.findViewById(R.id.Home_Item_Layout_Attachment);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();

		}
		// 只有一条回复时不显示分隔线; 复用的行按当前列表重新决定
		if (replies.length() == 1) {
			holder.dynic_item_View02.setVisibility(View.GONE);
		} else {
			holder.dynic_item_View02.setVisibility(View.VISIBLE);
		}

		// 复用的行也要绑定当前位置
		holder.dynic_Button_HuifuButton.setOnClickListener(new lvButtonListener(position));
		holder.content1.setOnClickListener(new lvButtonListener(position));

		try {

			// Re-parsing through toString accepts either a JSONObject element or a JSON string.
			// Any JSONException jumps to the catch at the end, leaving the rest of a recycled row
			// as it was last bound.
			jsonObject = new JSONObject(replies.get(position).toString());

			// optString returns "" for a missing key, and new JSONObject("") throws, so a reply
			// without CreateUser or ReceiveUser stops binding at this point.
			jsonCreateUser = new JSONObject(jsonObject.optString("CreateUser"));
			jsonReceiveUser = new JSONObject(jsonObject.optString("ReceiveUser"));
			// 头像
			HttpUtil.cacheImageRequest(holder.avatar,
					Config.URL_API_SERVER + "/mid/api/" + "getuserphoto?userid=" + jsonCreateUser.optString("ID"),
					R.drawable.man_m, R.drawable.man_m);
			holder.username.setText(jsonCreateUser.optString("Name"));
			holder.time.setText(jsonObject.optString("CreateDate"));
			// 文字内容
			try {
				holder.content1.setVisibility(View.VISIBLE);
				holder.content1.setText("@" + jsonReceiveUser.optString("Name") + " ");
				holder.content.setText(Utils.convertNormalStringToSpannableString(
						Utils.zhuanhuan(jsonObject.optString("Content")), mActivity, jsonObject.optString("DynUid")));
			} catch (Exception e1) {
				holder.content.setText(Utils.zhuanhuan(jsonObject.optString("Content")) + "");
			}

			// 使链接可用
			holder.content.setMovementMethod(ClickableLinkMovementMethod.getInstance_2());

			// A missing Location also gives "", so the location bar is hidden both when the field
			// is absent and when it is empty.
			if (!jsonObject.optString("Location").isEmpty()) {
				holder.local_LinearLayout02.setVisibility(View.VISIBLE);
				holder.local_text.setText(jsonObject.optString("Location"));
			} else {
				holder.local_LinearLayout02.setVisibility(View.GONE);
			}

			// Images must be a JSON array string; when it is missing, the empty string fails to
			// parse, and binding stops before the grid and attachments are updated.
			images = new JSONArray(jsonObject
					.optString("Images"));
			if (images.length() > 0) {
				holder.gridLayout.setVisibility(View.VISIBLE);
			} else {
				holder.gridLayout.setVisibility(View.GONE);
			}
			// Holds each image's full-size FileUrl and is handed in full to the viewer, so the
			// viewer can page through all the images.
			final String[] listimage = new String[images.length()];
			for (int i = 0; i < listimage.length; i++) {
				// Only the first six images are bound to grid cells; this assumes the grid has at
				// least six children. Cells beyond the image count are hidden after the loop.
				if (i < 6) {
					JSONObject dataJson = new JSONObject(images
							.getString(i));
					String smallUrl = dataJson
							.optString("SmallFileUrl");
					String bigUrl = dataJson.optString("FileUrl");
					listimage[i] = bigUrl;
					// A cell is hidden only when both URLs are empty. The thumbnail prefers
					// SmallFileUrl and otherwise uses FileUrl; for example, SmallFileUrl "" with
					// FileUrl "f/a.jpg" loads URL_API_SERVER + "/mid/api/f/a.jpg".
					if (Utils.isEmpty(smallUrl)
							&& Utils.isEmpty(bigUrl)) {
						holder.gridLayout.getChildAt(i)
								.setVisibility(View.GONE);
					} else {
						holder.gridLayout.getChildAt(i)
								.setVisibility(View.VISIBLE);
						// A final copy of the loop index, so each cell's click opens the viewer at
						// that cell's own image.
						final int showId = i;
						HttpUtil.cacheImageRequest(
								(ImageView) holder.gridLayout
										.getChildAt(i),
								Config.URL_API_SERVER
										+ "/mid/api/"
										+ (Utils.isEmpty(smallUrl) ? bigUrl
												: smallUrl),
								R.drawable.account_dark,
								R.drawable.account_dark);
						holder.gridLayout
								.getChildAt(i)
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														mActivity,
														ImageShowerActivity.class);
												intent.putExtra("id",
														showId);
												intent.putExtra("list",
														listimage);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												// listimage里面存的是图片地址
												mActivity
														.startActivity(intent);
											}
										});
					}
				}
			}
			// 复用的行里多出的格子隐藏
			for (int i = listimage.length; i < holder.gridLayout.getChildCount(); i++) {
				// For example, with two images, every cell from index 2 onward is hidden, which
				// clears thumbnails left over from a longer earlier row.
				holder.gridLayout.getChildAt(i).setVisibility(View.GONE);
			}

			// 附件
			JSONArray files = null;
			// A missing or malformed Files value leaves files null, and the attachment area is
			// then left as it was.
			try {
				files = new JSONArray(jsonObject.optString("Files"));
			} catch (Exception e) {
			}
			if (files != null) {
				if (files.length() > 0) {
					holder.home_Item_Layout_Attachment.setVisibility(View.VISIBLE);
				} else {
					holder.home_Item_Layout_Attachment.setVisibility(View.GONE);
				}
				// Clears labels added when the recycled row was last bound; without this,
				// attachments would pile up across rows.
				holder.home_Item_Layout_Attachment.removeAllViews();
				for (int i = 0; i < files.length(); i++) {
					final TextView textView;
					// This local variable shadows the shared field, so each label's touch listener
					// keeps its own attachment object rather than the last one bound.
					final JSONObject jsonObject = new JSONObject(files.getString(i));
					textView = new TextView(mActivity);
					textView.setTextColor(0xff959595);
					textView.setId(i);
					textView.setText(jsonObject.optString("Name"));
					textView.setPadding(0, 0, 10, 0);
					textView.setTextSize(12);
					Drawable drawable = mActivity.getResources().getDrawable(R.drawable.home_attachment1);

					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					textView.setCompoundDrawables(drawable, null, null, null); // 设置左图标
					textView.setCompoundDrawablePadding(5);
					// Swaps the icon to show a pressed state: DOWN shows home_attachment2, while
					// UP and CANCEL restore home_attachment1. Only UP starts the download.
					// Returning false leaves the event unconsumed, so normal click handling still
					// receives it.
					textView.setOnTouchListener(new View.OnTouchListener() {

						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// 松开
							if (event.getAction() == MotionEvent.ACTION_UP) {
								Utils.print("松开");
								Drawable drawable = mActivity.getResources()
										.getDrawable(R.drawable.home_attachment1);
								// 这一步必须要做,否则不会显示.
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								textView.setCompoundDrawables(drawable, null, null, null);
								// For FileUrl "f/1" and FileType "pdf", the URL is URL_API_SERVER
								// + "/mid/api/f/1?__type=pdf".
								String url = Config.URL_API_SERVER + "/mid/api/" + jsonObject.optString("FileUrl")
										+ "?__type=" + jsonObject.optString("FileType");
								DownloadUtil.downloadAppendix(url, mActivity, "附件",
										jsonObject.optString("Name"));
							}
							// 按下
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								Utils.print("按下");
								Drawable drawable = mActivity.getResources()
										.getDrawable(R.drawable.home_attachment2);
								// 这一步必须要做,否则不会显示.
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								textView.setCompoundDrawables(drawable, null, null, null);
							}
							// 取消
							if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								Drawable drawable = mActivity.getResources()
										.getDrawable(R.drawable.home_attachment1);
								// 这一步必须要做,否则不会显示.
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								textView.setCompoundDrawables(drawable, null, null, null);
							}
							return false;
						}
					});
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

					holder.home_Item_Layout_Attachment.addView(textView);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches one row's view lookups; it is stored in the row's tag at inflation and read back when
	 * the row is recycled.
	 */
	public class Holder {
		public ImageView avatar, one_image, local_image;
		public TextView username, time, content, local_text, content1;
		public Button pinglun, renwu, dynic_Button_HuifuButton;
		public View dynic_View, dynic_item_View02;
		public LinearLayout dynic_item_LinearLayout01, local_LinearLayout02, home_Item_Layout_Attachment;
		public GridLayout gridLayout;
	}

	/**
	 * Records the row position at bind time. On click it re-reads that reply into the shared
	 * fields and picks an action by the clicked view's id; if parsing fails, the fields keep
	 * whatever they held before.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;
		private Intent intent;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();

			try {
				jsonObject = new JSONObject(replies.get(position)
						.toString());

				jsonCreateUser = new JSONObject(
						jsonObject.optString("CreateUser"));
				jsonReceiveUser = new JSONObject(
						jsonObject.optString("ReceiveUser"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			switch (vid) {
			// 回复布局回复人
			case R.id.content1:
				intent = new Intent();

				// The application instance only supplies the package for the component; the
				// activity is still launched from mActivity, so its result returns there with
				// request code 30258.
				intent.setClass(EforpApplication.getInstance(), DynamicActivity.class);
				intent.putExtra("type", "spanhuifu");
				intent.putExtra("id", jsonReceiveUser.optString("ID"));
				intent.putExtra("name", jsonReceiveUser.optString("Name"));
				intent.putExtra("Dynobj", "user");
				mActivity.startActivityForResult(intent, 30258);
				break;

			// 回复此人
			case R.id.Dynic_Button_Huifu:
				// Replies to the reply's creator: DynUid and the reply ID identify the thread, and
				// ReceiveID and name identify the person being answered.
				intent = new Intent(mActivity, DynamicActivity.class);
				intent.putExtra("type", "replehuifu");
				intent.putExtra("DynUid", jsonObject.optString("DynUid"));
				intent.putExtra("id", jsonObject.optString("ID"));
				intent.putExtra("name", jsonCreateUser.optString("Name"));
				intent.putExtra("ReceiveID", jsonCreateUser.optString("ID"));
				mActivity.startActivityForResult(intent, 30258);
				break;

			default:
				break;
			}
		}
	}

}
