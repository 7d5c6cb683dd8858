/*
 * Shows one dynamic post in detail: the creator's avatar, name and time, the text, the location,
 * up to six images, attached files and the list of replies. onMainCreate binds the views with the
 * post body hidden. requestData then fetches the post by the "dynuid" extra and fills everything
 * in one server callback. The reply button opens DynamicActivity for a result; when that result
 * comes back, the post is reloaded and refreshIntent is set. Both the title back image and the
 * back key hand that flag to the caller under result code typeIntent before finishing.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.ClickableLinkMovementMethod;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.myListView;
import com.bradatro.eforp.views.adapter.MainReplyListAdapter;
import com.bradatro.oa.R;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainReplyListActivity extends BaseActivity{

	private ImageView title_Image_life;
	private ImageView title_Image_right;
	private TextView title_Text_content;
    private Activity mActivity;
    private ImageView avatar;//头像
    private TextView username;//用户名
    private TextView time;//时间
    private TextView content;//转发的动态内容
    private Button pinglun;//评论
    private Button renwu;//任务
    private myListView mainReplyList_ListView;//评论的listView
    private GridLayout repost_content__pic_multi;//图片
    private TextView local_text;//发送地点
    private Button dynic_item_button;
    private String dynuid;
    private LinearLayout dynic_item_LinearLayout01;
    private String dynUid2;
    private TextView mainReplyList_Text_Num;
    private String id;
    private String name;
    private ScrollView dynic_item_layout_ScrollView;
    private LinearLayout local_LinearLayout02;
    private View dynic_item_View02;
    private LinearLayout home_Item_Layout_Attachment;
    private ImageView local_image;
    
    /**
     * Used both as the request code for DynamicActivity and as the result code this screen returns
     * to its own caller.
     */
    private static int typeIntent=30258;
	/**
	 * Starts false and turns true once a reply screen asks for a reload, so the caller learns
	 * whether the post may have changed.
	 */
	private boolean refreshIntent = false;
    
	/**
	 * Only the back image and the reply button have cases here; clicks on pinglun and renwu, which
	 * init also registers with this listener, reach default and do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		Intent intent;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Title_Image_life:
				intent = new Intent();
				intent.putExtra("type", refreshIntent);
				mActivity.setResult(typeIntent, intent);
				mActivity.finish();
				break;
			// dynUid2, name and id come from the last successful load; the button stays hidden
			// until then, so they are set by the time it can be clicked.
			case R.id.dynic_item_button:
				intent = new Intent(mActivity, DynamicActivity.class);
				intent.putExtra("type", "replehuifu");
				intent.putExtra("DynUid", dynUid2);
				intent.putExtra("id", "");
				intent.putExtra("name", name);
				intent.putExtra("ReceiveID", id);
				startActivityForResult(intent, typeIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mainreplylist);
		mActivity = this;
		init();
		logic();
		// The id is kept in dynuid so onActivityResult can reload this same post.
		dynuid = getIntent().getStringExtra("dynuid");
		requestData(dynuid);
	}
	
	
	@Override
	protected void onRestart() {
		mActivity = this;
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the reply screen count; getBooleanExtra defaults to true, so a result
		// intent without a "type" extra still triggers a reload.
		if (requestCode == typeIntent && data != null) {
			if (data.getBooleanExtra("type", true)) {
				refreshIntent = true;
				requestData(dynuid);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onResume() {
		mActivity = this;
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the same result as the title back image, so both ways out report refreshIntent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("type", refreshIntent);
			mActivity.setResult(typeIntent, intent);
			mActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 请求数据
	 * @param dynuid
	 */
	private void requestData(String dynuid) {
		// Builds a GET request where "p" carries the token and the function name getdyn and "b"
		// carries the dynuid, each as JSON text encoded with URLEncoder in UTF-8, e.g.
		// ...?p=<encoded {"token":..,"function":"getdyn"}>&b=<encoded {"dynuid":..}>.
		String requestURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());	//用户登录后获取的Token信息
			jsonObject.putOpt("function", "getdyn");
			jsonObject1.putOpt("dynuid", dynuid);
			String p = jsonObject.toString();
			String b = jsonObject1.toString();
			
			Utils.print("loginURL===" + requestURL + "&b=" + b);
			requestURL = requestURL +  URLEncoder.encode(p, "UTF-8") + "&b=" + URLEncoder.encode(b, "UTF-8");
		} catch (Exception e) {
			// If any step fails, for example the user or token lookup, no request is sent and the
			// screen stays as init left it.
			return;
		}
		HttpUtil.get(this, requestURL, new HttpUtil.ResponseListener() {
			
			@Override
			public void responseListener(String result) {
				Utils.print("result==" + result);
				hideProgressDialog();
				// An empty reply is treated as a network failure; a reply that is not JSON is
				// caught at the end and shown as a server data error.
				if(Utils.isEmpty(result)){
					BaseActivity.showToastMessage(mActivity, getString(R.string.networ_anomalies));
				}else{
    				try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject json = null;
						if (jsonObject.optString("ret").equals("1")) {
							 // businessdata and CreateUser arrive as JSON text inside string
							 // fields, so each is parsed a second time here.
							 json = new JSONObject(jsonObject.optString("businessdata"));	//获取服务器返回的值
							 JSONObject CreateUser = new JSONObject(json.optString("CreateUser"));
							 dynUid2 = json.optString("DynUid");
							 name = CreateUser.optString("Name");
							 id = CreateUser.optString("ID");
							 HttpUtil.cacheImageRequest(avatar, Config.URL_API_SERVER + "/mid/api/" + "getuserphoto?userid=" + CreateUser.optString("ID"), R.drawable.man_m, R.drawable.man_m);
							 username.setText(CreateUser.optString("Name"));		//用户名
							 time.setText(json.optString("CreateDate"));	//时间
							 // If building the linked text fails, the converted content is shown
							 // as plain text instead.
							 try {
								 content.setText(Utils.convertNormalStringToSpannableString(Utils.zhuanhuan(json.optString("Content")), mActivity, json.optString("DynUid")));
								//转发内容
							} catch (Exception e) {
								 content.setText(Utils.zhuanhuan(json.optString("Content"))+"");
							}
							 content.setMovementMethod(ClickableLinkMovementMethod.getInstance_2());
							 String Location = json.optString("Location");
							if (!Location.isEmpty()) {
								local_LinearLayout02.setVisibility(View.VISIBLE);
								local_text.setText(Location);	//发送地点
							}else{
								local_LinearLayout02.setVisibility(View.GONE);
							}
							 
							 // Images is a JSON array in string form; an empty array hides the
							 // whole grid.
							 JSONArray listImages = new JSONArray(json.optString("Images"));
							 if (listImages.length() > 0) {
								 repost_content__pic_multi.setVisibility(View.VISIBLE);
							} else {
								repost_content__pic_multi.setVisibility(View.GONE);
							}
							 // Sized to the full image count and handed to ImageShowerActivity
							 // together with the tapped index, so the viewer can page through the
							 // full-size FileUrl values.
							 final String[] listimage = new String[listImages.length()];
							for (int i = 0; i < listImages.length(); i++) {
								// Only the first six entries are used, matching grid children 0 to
								// 5. An entry with neither URL hides its cell; otherwise the small
								// URL is preferred, e.g. an empty SmallFileUrl with FileUrl
								// "a.jpg" loads server + "/mid/api/a.jpg".
								if (i < 6) {
									JSONObject listImage = new JSONObject(listImages.getString(i));
									String smallFileUrl = listImage.optString("SmallFileUrl");
									String fileUrl = listImage.optString("FileUrl");
									listimage[i] = fileUrl;
									// Copied into a final local so each click listener keeps its
									// own index.
									final int showId = i;
									if (Utils.isEmpty(smallFileUrl) && Utils.isEmpty(fileUrl)) {
										repost_content__pic_multi.getChildAt(i).setVisibility(View.GONE);
									}else{
										repost_content__pic_multi.getChildAt(i).setVisibility(View.VISIBLE);
			                            ImageView imageview = (ImageView) repost_content__pic_multi.getChildAt(i);
			                            HttpUtil.cacheImageRequest(imageview, Config.URL_API_SERVER + "/mid/api/"
			                            		+ (Utils.isEmpty(smallFileUrl)?fileUrl:smallFileUrl), R.drawable.account_dark, R.drawable.account_dark);
			                            repost_content__pic_multi.getChildAt(i).setOnClickListener(new View.OnClickListener() {
			                            	@Override
			                            	public void onClick(View v) {
			                            		Intent intent = new Intent(mContext,
			                            				ImageShowerActivity.class);
			                            		intent.putExtra("id", showId);
			                            		intent.putExtra("list", listimage);
			                            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			                            		mActivity.startActivity(intent);
			                            	}
			                            });
									}
								}
							}
							
							// The post body and the reply button appear only after a successful
							// load, undoing the hiding done in init.
							dynic_item_layout_ScrollView.setVisibility(View.VISIBLE);
							dynic_item_button.setVisibility(View.VISIBLE);

							JSONArray pinglunArray = new JSONArray(json.optString("Comments"));
							// Renders the count in red between grey text, e.g. three comments give
							// 共有3条动态回复.
							mainReplyList_Text_Num.setText(Html.fromHtml("<font color=#959595>共有</font><font color=#FF0000>" + pinglunArray.length() + "</font><font color=#959595>条动态回复</font>"));
							// A new adapter is built on each load, so a reload after a reply
							// replaces the whole list.
							MainReplyListAdapter mAdapter = new MainReplyListAdapter(pinglunArray, mActivity);
							mainReplyList_ListView.setSelfAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}else{
							showToastMessage(mActivity, jsonObject.optString("msg"));
						}
						// When ret is not "1", json is still null, so this lookup throws. The
						// empty catch swallows the error, attachments stays null and the
						// attachment row is left untouched.
						JSONArray attachments = null;
						try {
							attachments = new JSONArray(json.optString("Files"));
						} catch (Exception e) {
							
						}
						if (attachments != null) {
							if (attachments.length() > 0) {
								home_Item_Layout_Attachment.setVisibility(View.VISIBLE);
							} else {
								home_Item_Layout_Attachment.setVisibility(View.GONE);
							}
							// Cleared before adding so that a reload does not duplicate the file
							// entries.
							home_Item_Layout_Attachment.removeAllViews();
    						for (int i = 0; i < attachments.length(); i++) {
    							final JSONObject attachment = new JSONObject(attachments.getString(i));
    							final TextView textView = new TextView(mActivity);
    							textView.setTextColor(0xff959595);
    							// Each entry's view id is its index in Files.
    							textView.setId(i);
    							textView.setText(attachment.optString("Name"));
    							textView.setPadding(0, 0, 10, 0);
    							textView.setTextSize(12);
    							Resources res = mActivity.getResources();
    							Drawable img = res.getDrawable(R.drawable.home_attachment1);
    							//调用 setCompoundDrawables时，必须调用Drawable.setBounds()方法,
    							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
    							textView.setCompoundDrawables(img, null, null, null); //设置左图标
    							textView.setCompoundDrawablePadding(5);
    							
    							// Swaps the icon to home_attachment2 while pressed and back on
    							// release or cancel. A release also starts the download of server
    							// + "/mid/api/" + FileUrl + "?__type=" + FileType, saved under the
    							// file's Name.
    							textView.setOnTouchListener(new View.OnTouchListener() {
    								@SuppressLint("ClickableViewAccessibility")
									@Override
    								public boolean onTouch(View v, MotionEvent event) {
    									if (event.getAction() == MotionEvent.ACTION_UP) {
    										Utils.print("松开");
    										Resources res = mActivity.getResources();
    		    							Drawable img = res.getDrawable(R.drawable.home_attachment1);
    		    							//调用 setCompoundDrawables时，必须调用Drawable.setBounds()方法,
    		    							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
    		    							textView.setCompoundDrawables(img, null, null, null); //设置左图
    										String urlNavaigat = Config.URL_API_SERVER + "/mid/api/" + attachment.optString("FileUrl") + "?__type=" + attachment.optString("FileType");
    										DownloadUtil.downloadAppendix(urlNavaigat, mActivity, "附件", attachment.optString("Name"));
    									} 
    									if (event.getAction() == MotionEvent.ACTION_DOWN) {
    										Utils.print("按下");
    										Resources res = mActivity.getResources();
    		    							Drawable img = res.getDrawable(R.drawable.home_attachment2);
    		    							//调用 setCompoundDrawables时，必须调用Drawable.setBounds()方法,
    		    							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
    		    							textView.setCompoundDrawables(img, null, null, null); //设置左图
    									} 
    									if (event.getAction() == MotionEvent.ACTION_CANCEL) {
    										Resources res = mActivity.getResources();
    										Drawable img = res.getDrawable(R.drawable.home_attachment1);
    		    							//调用 setCompoundDrawables时，必须调用Drawable.setBounds()方法,
    		    							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
    		    							textView.setCompoundDrawables(img, null, null, null); //设置左图
    									}
    									// Returning false leaves the event to the view's own
    									// handling, so the empty click listener below still
    									// receives the click.
    									return false;
    								}
    							});
    							textView.setOnClickListener(new View.OnClickListener() {
    								
    								@Override
    								public void onClick(View v) {
    									
    								}
    							});
    							home_Item_Layout_Attachment.addView(textView);
    						}
						}
					} catch (JSONException e) {
						showToastMessage("服务器返回数据错误,请稍后重试.");
						e.printStackTrace();
					}
				}
			
			}
		}, true);
		
	}

	private void init() {
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		avatar = (ImageView) findViewById(R.id.avatar);
		username = (TextView) findViewById(R.id.username);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		repost_content__pic_multi = (GridLayout) findViewById(R.id.repost_content__pic_multi);
		local_text = (TextView) findViewById(R.id.local_text);
		pinglun = (Button) findViewById(R.id.pinglun);
		renwu = (Button) findViewById(R.id.renwu);
		mainReplyList_ListView = (myListView) findViewById(R.id.MainReplyList_ListView);
		dynic_item_button = (Button) findViewById(R.id.dynic_item_button);
		dynic_item_LinearLayout01 = (LinearLayout) findViewById(R.id.Dynic_item_LinearLayout01);
		mainReplyList_Text_Num = (TextView) findViewById(R.id.MainReplyList_Text_Num);
		dynic_item_layout_ScrollView = (ScrollView) findViewById(R.id.dynic_item_layout_ScrollView);
		local_LinearLayout02 = (LinearLayout) findViewById(R.id.local_LinearLayout02);
		dynic_item_View02 = findViewById(R.id.Dynic_item_View02);
		home_Item_Layout_Attachment = (LinearLayout) findViewById(R.id.Home_Item_Layout_Attachment);
		local_image = (ImageView) findViewById(R.id.local_image);
		
		
		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		title_Image_life.setOnClickListener(onClickListener);
		title_Image_right.setVisibility(View.GONE);
		pinglun.setOnClickListener(onClickListener);
		renwu.setOnClickListener(onClickListener);
		dynic_item_button.setOnClickListener(onClickListener);
		
		// The post body, its ScrollView and the reply button start hidden; requestData later
		// reveals only the ScrollView and the button.
		dynic_item_LinearLayout01.setVisibility(View.GONE);
	    dynic_item_layout_ScrollView.setVisibility(View.GONE);
	    dynic_item_button.setVisibility(View.GONE);
	    dynic_item_View02.setVisibility(View.GONE);
	}
	
	private void logic() {
		title_Text_content.setText("动态详情");
	}
}
