/*
 * Binds a list of DynamicMessage posts to list rows. Each row shows the author's avatar, name and
 * date, the post text with clickable spans, an optional location, up to six thumbnails in a grid,
 * and a row of attachment labels. getView inflates dynic_item_layout only when no recycled view is
 * given and keeps its child views in a Holder stored as the view's tag. On every call it rebinds
 * all fields and replaces every click listener, because a recycled row still holds the previous
 * post's state. Taps start image, comment or reply screens with request code 30258, and
 * attachments are downloaded through DownloadUtil.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.models.Files;
import com.bradatro.eforp.models.Images;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.ClickableLinkMovementMethod;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.ImageShowerActivity;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.bradatro.oa.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DynicAdapter extends BaseAdapter {
	/**
	 * The constructor and updateDatas replace this empty list with the caller's own list
	 * reference, so getCount and getView read whatever that list holds at the time.
	 */
	List<DynamicMessage> datas = new ArrayList<DynamicMessage>();
	/**
	 * Kept as an Activity rather than a plain Context because rows need its layout inflater and
	 * call startActivityForResult on it.
	 */
	Activity context;

	public DynicAdapter(List<DynamicMessage> datas, Activity context) {
		super();
		this.datas = datas;
		this.context = context;
	}

	/**
	 * notifyDataSetChanged makes the list view query getCount and getView again, so the new list
	 * shows without building a new adapter.
	 */
	public void updateDatas(List<DynamicMessage> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A recycled view already has a Holder in its tag, so the findViewById lookups run once
		// per inflated row rather than on every bind.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.dynic_item_layout, null);
			holder = new Holder();

			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.gridLayout = (GridLayout) convertView
					.findViewById(R.id.repost_content__pic_multi);
			holder.local_text = (TextView) convertView
					.findViewById(R.id.local_text);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.pinglun = (Button) convertView.findViewById(R.id.pinglun);
			holder.renwu = (Button) convertView.findViewById(R.id.renwu);
			holder.local_image = (ImageView) convertView
					.findViewById(R.id.local_image);
			holder.local_LinearLayout02 = (LinearLayout) convertView
					.findViewById(R.id.local_LinearLayout02);
			holder.relativeLayout_pinglun = (RelativeLayout) convertView
					.findViewById(R.id.RelativeLayout_pinglun);
			holder.home_Item_Layout_Attachment = (LinearLayout) convertView
					.findViewById(R.id.Home_Item_Layout_Attachment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Final so the anonymous click listeners below can capture the post for this position.
		final DynamicMessage msg = datas.get(position);

		Utils.print("图片地址:" + Config.URL_API_SERVER
				+ "/mid/api/getuserphoto?userid="
				+ msg.getCreateUser().getID());
		// The avatar URL is the API base plus getuserphoto with the author's ID; R.drawable.man_m
		// is passed for both image arguments.
		HttpUtil.cacheImageRequest(holder.avatar, Config.URL_API_SERVER
				+ "/mid/api/" + "getuserphoto?userid="
				+ msg.getCreateUser().getID(), R.drawable.man_m,
				R.drawable.man_m);

		holder.username.setText(msg.getCreateUser().getName());

		holder.time.setText(msg.getCreateDate());

		// If the span conversion throws, the raw content is shown instead; concatenating with an
		// empty string prints a null content as "null" rather than throwing.
		try {
			holder.content
					.setText(Utils.convertNormalStringToSpannableString(
							Utils.zhuanhuan(msg.getContent()), context,
							msg.getDynUid()));
		} catch (Exception e) {
			holder.content.setText(msg.getContent() + "");
		}
		holder.pinglun.setText("评论(" + msg.getCommentCount() + ")");

		 // Without this movement method the spans set above would render but would not react to
		 // taps.
		 holder.content.setMovementMethod(
		 ClickableLinkMovementMethod.getInstance_2());

		// Recycled rows may have shown a location, so the block is set explicitly to visible or
		// gone for every post.
		if (!Utils.isEmpty(msg.getLocation())) {
			holder.local_LinearLayout02.setVisibility(View.VISIBLE);
			holder.local_text.setText(msg.getLocation());
		} else {
			holder.local_LinearLayout02.setVisibility(View.GONE);
		}
		holder.gridLayout.setTag(position);
		List<Images> images = msg.getImages();
		if (images.size() > 0) {
			holder.gridLayout.setVisibility(View.VISIBLE);

		} else {
			holder.gridLayout.setVisibility(View.GONE);
		}

		// Holds the full-size URLs that are handed, together with the tapped index, to
		// ImageShowerActivity; with eight images the array has length 8, but only indices 0 to 5
		// are filled.
		final String[] listimage = new String[images.size()];


		// Only the first six images get a cell in the grid
		for (int i = 0; i < listimage.length; i++) {
			if (i < 6) {
				String smallUrl = images.get(i).getSmallFileUrl();
				String bigUrl = images.get(i).getFileUrl();
				listimage[i] = bigUrl;
				// A cell is hidden only when both URLs are empty; otherwise the thumbnail uses the
				// small URL and falls back to the full one when the small one is empty.
				if(Utils.isEmpty(smallUrl)&&Utils.isEmpty(bigUrl)){
					holder.gridLayout.getChildAt(i).setVisibility(View.GONE);
				}else{
				holder.gridLayout.getChildAt(i).setVisibility(View.VISIBLE);
				HttpUtil.cacheImageRequest(
						((ImageView) holder.gridLayout.getChildAt(i)),
						Config.URL_API_SERVER
								+ "/mid/api/"
								+(Utils.isEmpty(smallUrl)?bigUrl:smallUrl),
						R.drawable.account_dark, R.drawable.account_dark);

				// Copies the loop index into a final local so each cell's listener sends its own
				// position.
				final int id = i;
				holder.gridLayout.getChildAt(i).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										ImageShowerActivity.class);
								i.putExtra("id", id);
								i.putExtra("list", listimage);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(i);
							}

						});
				}
			}

		}
		// 复用的行里多出的格子隐藏
		for (int i = listimage.length; i < holder.gridLayout.getChildCount(); i++) {
			holder.gridLayout.getChildAt(i).setVisibility(View.GONE);
		}

		// The count is compared as the string "0": with no comments the tap opens DynamicActivity
		// to write a first reply addressed to the author, otherwise MainReplyListActivity for this
		// post.
		holder.pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Utils.print("==0==" + msg.getCommentCount());
				if (msg.getCommentCount().equals("0")) {
					i.setClass(context, DynamicActivity.class);
					i.putExtra("type", "replehuifu");
					i.putExtra("DynUid", msg.getDynUid());
					i.putExtra("id", "");
					i.putExtra("name", msg.getCreateUser().getName());
					i.putExtra("ReceiveID", msg.getCreateUser().getID());
				} else {
					i.setClass(context, MainReplyListActivity.class);
					i.putExtra("dynuid", msg.getDynUid());
				}
				context.startActivityForResult(i, 30258);
			}
		});

		// Same branching as the comment button, so tapping the surrounding area behaves the same
		// as tapping the button.
		holder.relativeLayout_pinglun
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						if (msg.getCommentCount().equals("0")) {
							i.setClass(context, DynamicActivity.class);
							i.putExtra("type", "replehuifu");
							i.putExtra("DynUid", msg.getDynUid());
							i.putExtra("id", "");
							i.putExtra("name", msg.getCreateUser().getName());
							i.putExtra("ReceiveID", msg.getCreateUser().getID());
						} else {
							i.setClass(context, MainReplyListActivity.class);
							i.putExtra("dynuid", msg.getDynUid());
						}
						context.startActivityForResult(i, 30258);
					}
				});

		// A tap anywhere else on the row always opens the reply list, whatever the comment count.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.print("==1==" + msg.getCommentCount());
				Intent i = new Intent();
				i.setClass(context, MainReplyListActivity.class);
				i.putExtra("dynuid", msg.getDynUid());
				context.startActivityForResult(i, 30258);
			}
		});

		holder.renwu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "任务", Toast.LENGTH_SHORT).show();
			}
		});

		final List<Files> files = msg.getFiles();
		// Hidden first so a recycled row cannot keep showing attachments when this post's file
		// list is null.
		holder.home_Item_Layout_Attachment.setVisibility(View.GONE);

		if (files != null) {
			if (files.size() > 0) {
				holder.home_Item_Layout_Attachment.setVisibility(View.VISIBLE);

			} else {
				holder.home_Item_Layout_Attachment.setVisibility(View.GONE);
			}

			// Clears labels added when this row view was bound to an earlier post before adding
			// this post's labels.
			holder.home_Item_Layout_Attachment.removeAllViews();

			for (int j = 0; j < files.size(); j++) {
				final TextView textView = new TextView(context);
				textView.setTextColor(0xFF959595);
				// The view ID doubles as the index into files; the third label gets ID 2, and the
				// touch listener reads files.get(2) from v.getId().
				textView.setId(j);
				textView.setText(files.get(j).getName());
				textView.setPadding(0, 0, 10, 0);
				textView.setTextSize(12);
				Drawable img = context.getResources().getDrawable(
						R.drawable.home_attachment1);
				img.setBounds(0, 0, img.getMinimumWidth(), img
						.getMinimumHeight());
				textView.setCompoundDrawables(img, null, null, null);
				textView.setCompoundDrawablePadding(5);

				textView.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// DOWN swaps in the pressed icon, UP restores the normal icon and starts
						// the download of base plus /mid/api/ plus the file URL plus ?__type= and
						// the file type, and CANCEL only restores the icon.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Utils.print("松开");
							Drawable img = context.getResources().getDrawable(
									R.drawable.home_attachment1);
							img.setBounds(0, 0, img.getMinimumWidth(), img
									.getMinimumHeight());
							textView.setCompoundDrawables(img, null, null, null);
							String url = Config.URL_API_SERVER
									+ "/mid/api/"
									+ files.get(v.getId()).getFileUrl()
									+ "?__type="
									+ files.get(v.getId()).getFileType();
							DownloadUtil.downloadAppendix(url, context, "附件",
									files.get(v.getId()).getName());
						}
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Utils.print("按下");
							Drawable img = context.getResources().getDrawable(
									R.drawable.home_attachment2);
							img.setBounds(0, 0, img.getMinimumWidth(), img
									.getMinimumHeight());
							textView.setCompoundDrawables(img, null, null, null);

						}
						if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							Drawable img = context.getResources().getDrawable(
									R.drawable.home_attachment1);
							img.setBounds(0, 0, img.getMinimumWidth(), img
									.getMinimumHeight());
							textView.setCompoundDrawables(img, null, null, null);

						}

						// Returning false leaves the event to the view's own touch handling, so
						// the press is not consumed here.
						return false;
					}
				});
				// Setting a click listener makes the label clickable, so it accepts the DOWN event
				// and goes on to receive the UP event that triggers the download.
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						return;

					}
				});
				holder.home_Item_Layout_Attachment.addView(textView);
			}

		}

		return convertView;
	}

	public class Holder {
		public ImageView avatar;
		public TextView local_text;
		public TextView username, time, content;
		public Button pinglun;
		public Button renwu;
		public GridLayout gridLayout;
		public ImageView one_image;
		public ImageView local_image;
		public RelativeLayout relativeLayout_pinglun;
		public LinearLayout local_LinearLayout02;
		public LinearLayout home_Item_Layout_Attachment;

	}

}
