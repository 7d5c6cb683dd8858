/*
 * Builds a post or reply from typed text, up to six pictures, the device location and a chosen set
 * of recipients, then uploads it to the server. onMainCreate calls init to wire the views and one
 * shared click listener, then logic to read the "type" extra and start a location lookup. Picker
 * and camera screens report back through onActivityResult, which fills receiveID, receiveType and
 * isTeam and adds picture paths to the static BitmapUtils lists. Submitting runs requestData,
 * which builds two JSON objects and starts a thread for the static upload; each non-empty response
 * line goes to the static handler, which on success clears the picture state and finishes with
 * result code 30258. The static myActivity field is how upload and the handler reach the screen,
 * so it must be set before they run.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.FileUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.DynamicAdapter;
import com.bradatro.oa.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.cordova.location.BaiduLon;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicActivity extends BaseActivity {
	/**
	 * Static so the static upload method and handler can show toasts, set the result and finish;
	 * it is reassigned in onMainCreate, onResume and onRestart so it points at the instance
	 * currently shown.
	 */
	private static Activity myActivity;
	private EditText dynameic_Edit_content;
	private TextView dynameic_Text_dingwei;
	private TextView dynameic_Text_quanti;
	private TextView dynameic_Text_yonghu;
	private TextView dynameic_Text_qunzu;
	private TextView dynameic_Text_kehu;
	private TextView dynameic_Text_title,title_Text_content;
	private String type;
	private LinearLayout.LayoutParams linearParams;
	private int width,height;
	/**
	 * receiveID may hold several ids joined by commas, as built from the picker results in
	 * onActivityResult.
	 */
	private String receiveID,receiveType;//接收者id,类型人,群众,客户
	/**
	 * Sent as the IsTeam field; only the Dynameic_Text_quanti choice and the "spanhuifu" case with
	 * id "-1" set it to "false", every other recipient choice sets "true".
	 */
	private String isTeam="true";//是否为公司全体，true:是;false:不是
	private String DynUid = "",ParentCommentId ="";//动态id,回复动态id
	private LinearLayout dynameic_Text_Image;
	/**
	 * NONE equals RESULT_CANCELED (0), so onActivityResult ignores every cancelled result,
	 * whatever its request code.
	 */
	private static final int NONE = 0;
	private static final int TAKE_PICTURE = 1;
	private static final int PHOTO_RESOULT = 3;
	/**
	 * Output file handed to the camera by photo(); the TAKE_PICTURE result adds this path rather
	 * than reading the returned Intent.
	 */
	private String path="";
	private GridView dynameic_Gridview;
	private DynamicAdapter dynamicAdapter;
	private boolean hasSdcard;
	/**
	 * Static flag passed back under the "type" extra with result code 30258; logic resets it to
	 * false and the handler sets it true after a successful post.
	 */
	private static boolean refresh = false;
	private ImageView title_Image_life,title_Image_right;
	private Button title_Button_right;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because init looks up every view by id, and init
		// must run before logic, which writes to the title and location views.
		setContentView(R.layout.activity_dynamic);
		myActivity=this;
		
		init();
		logic();
	}

	// 业务逻辑
	private void logic() {
		// The screen size kept here drives the picture grid: it is made width/1.6 wide and
		// height/7.2 high per row whenever pictures change.
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		width = dm.widthPixels;    
		height = dm.heightPixels; 
		Utils.print("==width=="+width+"===height="+height);

		refresh = false;
		// BaiduLon is given the location label through its static field before a fresh lookup
		// starts; requestData later reads the coordinates from BaiduLon.mLocation.
		BaiduLon.mLocationResult =dynameic_Text_dingwei; 
		dynameic_Text_dingwei.setText("  请稍等...");
		baiduLon = new BaiduLon();
		baiduLon.reLocation();
		
		// The "type" extra must be present. "replehuifu" also brings the id, name, DynUid and
		// ReceiveID extras; "spanhuifu" only shows the name here and reads its other extras in
		// requestData; any other value leaves the title as laid out.
		type=getIntent().getStringExtra("type");
		if(type.equals("replehuifu")){
			ParentCommentId = getIntent().getStringExtra("id");
			String name = getIntent().getStringExtra("name");
			DynUid = getIntent().getStringExtra("DynUid");
			receiveID = getIntent().getStringExtra("ReceiveID");
			dynameic_Text_title.setText("@"+name+":");
			Utils.print("ParentCommentId=="+ParentCommentId+"===name=="+name+"==DynUid=="+DynUid);
		}
		if(type.equals("spanhuifu")){
			String name = getIntent().getStringExtra("name");
			dynameic_Text_title.setText("@"+name+":");
		}
		// Picture choosing needs mounted external storage: only then is the image cache folder
		// created and hasSdcard set, which the picture button checks.
		if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){//判断sdcard是否存在  
			hasSdcard = true;
			File file = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"image");
		      if (!file.exists()){
		    	  file.mkdirs();
		      }
		}else{   
			hasSdcard = false;
			showToastMessage("您手机没安装SD卡,此功能暂不能使用");
		} 
	}

	@Override
	protected void onResume() {
		myActivity=this;
		super.onResume();
	}

	/**
	 * Each branch is keyed by request code; a "null" result from a list picker returns early and
	 * skips the super call at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.print("返回状态==="+requestCode);
		if (resultCode != NONE) {
			if (requestCode == 10086) {
				// 从相册选择图片返回
				Utils.print("----------------------");
				// 获取到用户所选图片的URI
				Uri uri = data.getData();

				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column; the path is added only while fewer than six are held and the result is
				// RESULT_OK.
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				if(BitmapUtils.drr.size()<6&&resultCode == RESULT_OK){
					BitmapUtils.drr.add(cursor.getString(column_index));
				}
				// For example, a 1080x1920 screen gives a width of 675 and a row height of
				// 1920/7.2 = 266, so four or more pictures make the grid 266*2+10 = 542 high; with
				// none the height is left unchanged here.
				linearParams = (LinearLayout.LayoutParams) dynameic_Gridview.getLayoutParams(); //取GridView当前的布局参数
				linearParams.width = (int) (width/1.6);
				if(BitmapUtils.drr.size()>3){
					linearParams.height = ((int)(height/7.2))*2+10;// 两行图片的高度
				}
				if(BitmapUtils.drr.size()<=3&&BitmapUtils.drr.size()>0){
					linearParams.height = (int)(height/7.2);// 一行图片的高度
				}
				dynameic_Gridview.setLayoutParams(linearParams);
			}
			if (requestCode == TAKE_PICTURE ) {
				Utils.print("dizhi==="+path);
				// path was set by photo() just before the camera started, so this relies on the
				// same instance receiving the result.
				if(BitmapUtils.drr.size()<6&&resultCode == RESULT_OK){
					BitmapUtils.drr.add(path);
					linearParams = (LinearLayout.LayoutParams) dynameic_Gridview.getLayoutParams(); //取GridView当前的布局参数
					linearParams.width = (int) (width/1.6);
					if(BitmapUtils.drr.size()>3){
						linearParams.height = ((int)(height/7.2))*2+10;// 两行图片的高度
					}
					if(BitmapUtils.drr.size()<=3&&BitmapUtils.drr.size()>0){
						linearParams.height = (int)(height/7.2);// 一行图片的高度
					}
					dynameic_Gridview.setLayoutParams(linearParams);
				}
			}
			if(requestCode == LIST_USER){
				Utils.print("LIST_USER==="+data.getStringExtra("result"));
				String res = data.getStringExtra("result");
				// The picker returns the literal text "null" when nothing is chosen, which keeps
				// the previous recipients.
				if(res.equals("null")){
					return;
				}
				// Switching to "fabu" makes requestData send the post as a new one and clear
				// DynUid and ParentCommentId.
				type = "fabu";
				StringBuffer names = new StringBuffer(),ids = new StringBuffer();
				// 每项格式: id|*|&%名称
				String[] result = res.split("--=-=-=-=--=");
				for (int i = 0; i < result.length; i++) {
				   final String[] parts = result[i].split("\\|\\*\\|&%");
					names.append(parts[1]+",");
					ids.append(parts[0]+",");
				}
				receiveType="user";
				// substring drops the trailing comma left by the loop.
				receiveID  = ids.substring(0,ids.length()-1);
				isTeam="true";
				dynameic_Text_title.setText("@"+names.substring(0,names.length()-1)+":");
			}
			if(requestCode == LIST_QUN){
				Utils.print("LIST_QUN==="+data.getStringExtra("result")+"==="+data.getStringExtra("listType"));
				// 没有选择时返回文字"null", 保留原来的接收者
				if(data.getStringExtra("result").equals("null")){
					return;
				}
				// Unlike the user branch, the receiver type comes from the picker's "listType"
				// extra.
				receiveType = data.getStringExtra("listType");
				StringBuffer names = new StringBuffer(),ids = new StringBuffer();
				String[] result = data.getStringExtra("result").split("--=-=-=-=--=");
				if(result.length>0){
					type = "fabu";
				}
				for (int i = 0; i < result.length; i++) {
					Utils.print("LIST_USER=0=="+result[i]);
				   final String[] parts = result[i].split("\\|\\*\\|&%");
					names.append(parts[1]+",");
					ids.append(parts[0]+",");
				}
				receiveID  = ids.substring(0,ids.length()-1);
				isTeam="true";
				dynameic_Text_title.setText("@"+names.substring(0,names.length()-1)+":");
			}
			
			// Customers do not become recipients: their names are inserted into the text at the
			// cursor, and their ids are not kept.
			if(requestCode == LIST_KEHU){
				if(data.getStringExtra("result").equals("null")){
					return;
				}
				StringBuffer names = new StringBuffer();
				String[] result = data.getStringExtra("result").split("--=-=-=-=--=");
				if(result.length>0){
					type = "fabu";
				}
				for (int i = 0; i < result.length; i++) {
				   final String[] parts = result[i].split("\\|\\*\\|&%");
					names.append(parts[1]+",");
				}
				isTeam="true";
				int index = dynameic_Edit_content.getSelectionStart();//获取光标所在位置
				Editable edit = dynameic_Edit_content.getText();//获取EditText的文字
				edit.insert(index, names.substring(0,names.length()-1));//光标所在位置插入文字  
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onRestart() {
		myActivity=this;
		// The adapter is refreshed on return because the shared BitmapUtils lists may have changed
		// while this screen was hidden.
		dynamicAdapter.update();
		super.onRestart();
	}

	private BaiduLon baiduLon ;
	
	/**
	 * Back with no picture and no text (spaces removed) leaves at once with result 30258;
	 * otherwise a confirm dialog is shown and the key is consumed by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			String typedText = dynameic_Edit_content.getText().toString().replaceAll(" ", "");
			// BitmapUtils.max, drr and bmp are static and outlive this screen, so they are reset
			// before finishing so the next compose starts without pictures.
			if(BitmapUtils.max <= 0 && BitmapUtils.drr.size()<=0&&BitmapUtils.bmp.size()<=0&&Utils.isEmpty(typedText)){
				baiduLon.stop();
				BitmapUtils.bmp.clear();
				BitmapUtils.drr.clear();
				BitmapUtils.max = 0;
				Intent intent = new Intent();
				intent.putExtra("type", refresh);
				myActivity.setResult(30258, intent);
				myActivity.finish();
			}else{
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setMessage("放弃此次编辑？");
				builder1.setCancelable(false);
				builder1.setTitle("提示！");
				builder1.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								baiduLon.stop();
								BitmapUtils.bmp.clear();
								BitmapUtils.drr.clear();
								BitmapUtils.max = 0;
								Intent intent = new Intent();
								intent.putExtra("type", refresh);
								myActivity.setResult(30258, intent);
								myActivity.finish();
								dialog.dismiss();
							}
						});
				builder1.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
				alertDialog = builder1.show();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Item order matters: index 0 starts the camera, 1 opens the gallery, and 2 only closes the
	 * dialog.
	 */
	private static String[] list= {"拍照","选择文件","取消"};
	
	public  void photo(){
		// The file is named from the current time in milliseconds plus ".jpg" inside the image
		// cache folder that logic creates.
		File file = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"image",String.valueOf(System.currentTimeMillis())+".jpg");
		// 下面这句指定调用相机拍照后的照片存储的路径
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
		
	
	
	
	/**
	 * One listener serves every clickable view and dispatches on the view id; tIntent is reused by
	 * the three list pickers, each resetting its target class and "type" extra.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		Intent tIntent = new Intent();
		public void onClick(View v) {
			
			switch (v.getId()) {
			// Same leave-or-confirm logic as the back key in onKeyDown.
			case R.id.Title_Image_life:
				String typedText = dynameic_Edit_content.getText().toString().replaceAll(" ", "");
				if(BitmapUtils.max <= 0 && BitmapUtils.drr.size()<=0&&BitmapUtils.bmp.size()<=0&&Utils.isEmpty(typedText)){
					baiduLon.stop();
					BitmapUtils.bmp.clear();
					BitmapUtils.drr.clear();
					BitmapUtils.max = 0;
					Intent intent = new Intent();
					intent.putExtra("type", refresh);
					myActivity.setResult(30258, intent);
					myActivity.finish();
				}else{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(myActivity);
					builder1.setMessage("放弃此次编辑？");
					builder1.setCancelable(false);
					builder1.setTitle("提示！");
					builder1.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									baiduLon.stop();
									BitmapUtils.bmp.clear();
									BitmapUtils.drr.clear();
									BitmapUtils.max = 0;
									Intent intent = new Intent();
									intent.putExtra("type", refresh);
									myActivity.setResult(30258, intent);
									myActivity.finish();
									dialog.dismiss();
								}
							});
					builder1.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
					alertDialog = builder1.show();
				}
				break;
			case R.id.Title_Button_right:
				// 发表动态
				if(!dynameic_Edit_content.getText().toString().replaceAll(" ", "").isEmpty()){
					if (!Utils.haveInternet(myActivity)) {
						BaseActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
						return;
					}
					requestData();
				}else{
					dynameic_Edit_content.setText("");
					showToastMessage("请输入内容");
				}
				break;
			case R.id.Dynameic_Text_dingwei:
				// 更新位置
				dynameic_Text_dingwei.setText("  请稍等...");
				baiduLon = new BaiduLon();
				baiduLon.reLocation();
				break;
				
			case R.id.Dynameic_Text_Image:
				//选择照片
				if(hasSdcard){
					// The button limit counts bmp, while the result handlers count drr before
					// adding a path.
					if(BitmapUtils.bmp.size()>=6){
						showToastMessage("最多上传六张图片");
					}else{
						AlertDialog.Builder builder=new AlertDialog.Builder(myActivity); 
					    builder.setTitle("请选择!"); 
					    builder.setIcon(android.R.drawable.ic_dialog_info); 
					    builder.setItems(list, new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog,int which) {
								if(which==0){//拍照
							    	photo();
								}else if(which==1){//选择文件
									 Intent intent = new Intent(Intent.ACTION_PICK,   null);   
			                         intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   "image/*");   
			                         startActivityForResult(intent, 10086);
								}
								dialog.dismiss();
							}
						}); 
					    AlertDialog dialog=builder.create(); 
					    dialog.show();
					}
				}else{
					Toast.makeText(myActivity, "", Toast.LENGTH_SHORT).show();
					showToastMessage("您手机没安装SD卡,此功能暂不能使用");
				}
				break;
			case R.id.Dynameic_Text_quanti:
				// 选择全体
				dynameic_Text_title.setText("@全体:");
				type = "fabu";
				receiveType="";
				receiveID  = "";
				isTeam="false";
				break;
			case R.id.Dynameic_Text_yonghu:
				// 选择人
				tIntent.setClass(myActivity, UserListActivity.class);
				tIntent.putExtra("type", "userList");
				startActivityForResult(tIntent, LIST_USER);
				break;
			case R.id.Dynameic_Text_qunzu:
				// 选择群组
				tIntent.setClass(myActivity, UserListActivity.class);
				tIntent.putExtra("type", "groupList");
				startActivityForResult(tIntent, LIST_QUN);
				break;
			case R.id.Dynameic_Text_kehu:
				// 选择客户
				tIntent.setClass(myActivity, UserListActivity.class);
				tIntent.putExtra("type", "customerList");
				startActivityForResult(tIntent, LIST_KEHU);
				break;
			}
		}
	};
	
	/**
	 * Request codes 1004, 1005 and 1006, distinct from TAKE_PICTURE (1) and the gallery code
	 * 10086.
	 */
	private static final int LIST_USER = 1004;
	private static final int LIST_QUN = LIST_USER+1;
	private static final int LIST_KEHU = LIST_QUN+1;
	
	private void init() {
		title_Image_right = (ImageView)findViewById(R.id.Title_Image_right);
		title_Image_life = (ImageView)findViewById(R.id.Title_Image_life);
		title_Text_content = (TextView)findViewById(R.id.Title_Text_content);
		dynameic_Text_title = (TextView)findViewById(R.id.Dynameic_Text_title);
		dynameic_Edit_content = (EditText)findViewById(R.id.Dynameic_Edit_content);
		dynameic_Text_dingwei = (TextView)findViewById(R.id.Dynameic_Text_dingwei);
		dynameic_Text_Image = (LinearLayout)findViewById(R.id.Dynameic_Text_Image);
		dynameic_Text_quanti = (TextView)findViewById(R.id.Dynameic_Text_quanti);
		dynameic_Text_yonghu = (TextView)findViewById(R.id.Dynameic_Text_yonghu);
		dynameic_Text_qunzu = (TextView)findViewById(R.id.Dynameic_Text_qunzu);
		dynameic_Text_kehu = (TextView)findViewById(R.id.Dynameic_Text_kehu);
		dynameic_Gridview=(GridView)findViewById(R.id.Dynameic_Gridview);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		
		title_Button_right.setVisibility(View.VISIBLE);
		title_Button_right.setText("提交");
		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		title_Button_right.setOnClickListener(onClickListener);
		title_Image_right.setVisibility(View.GONE);
		title_Text_content.setText("记录");
		
		dynameic_Text_dingwei.setOnClickListener(onClickListener);
		dynameic_Text_Image.setOnClickListener(onClickListener);
		dynameic_Text_quanti.setOnClickListener(onClickListener);
		dynameic_Text_yonghu.setOnClickListener(onClickListener);
		dynameic_Text_qunzu.setOnClickListener(onClickListener);
		dynameic_Text_kehu.setOnClickListener(onClickListener);
		title_Image_life.setOnClickListener(onClickListener);

		// The grid starts 300 px wide and 0 high so it takes no space until a picture is added.
		linearParams = (LinearLayout.LayoutParams) dynameic_Gridview.getLayoutParams(); //取GridView当前的布局参数
		linearParams.width = 300;
		linearParams.height = 0;// 没有图片时不占高度
		dynameic_Gridview.setLayoutParams(linearParams);
		dynameic_Gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() runs before setAdapter so the grid shows any pictures already held in the
		// shared lists.
		dynamicAdapter=new DynamicAdapter(this);
		dynamicAdapter.update();
		dynameic_Gridview.setAdapter(dynamicAdapter);
		
		final String[] listOnLong = {"删除","取消"};
		dynameic_Gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				// A long press on index bmp.size(), one past the last picture, opens no dialog;
				// returning false leaves the long click unconsumed.
				if(position!=BitmapUtils.bmp.size()){
					AlertDialog.Builder builder=new AlertDialog.Builder(myActivity); 
				    builder.setTitle("提示!"); 
				    builder.setIcon(android.R.drawable.ic_dialog_info); 
				    builder.setItems(listOnLong, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog,int which) {
							if(which==0){
									// The same index is removed from bmp and drr so the two lists
									// stay aligned, and max is lowered with them.
									BitmapUtils.bmp.remove(position);
									BitmapUtils.drr.remove(position);
									BitmapUtils.max--;
									dynamicAdapter.update();
									linearParams = (LinearLayout.LayoutParams) dynameic_Gridview.getLayoutParams(); //取GridView当前的布局参数
									linearParams.width = (int) (width/1.6);
									if(BitmapUtils.drr.size()>3){
										linearParams.height = ((int)(height/7.2))*2+10;// 两行图片的高度
									}
									if(BitmapUtils.drr.size()<=3&&BitmapUtils.drr.size()>0){
										linearParams.height = (int)(height/7.2);// 一行图片的高度
									}
									// Unlike the result handlers, deletion sets the height back to
									// 0 when the last picture is removed.
									if(BitmapUtils.drr.size()<=0){
										linearParams.height = 0;
									}
									dynameic_Gridview.setLayoutParams(linearParams);
							}
							dialog.dismiss();
						}
					}); 
				    AlertDialog dialog=builder.create(); 
				    dialog.show();
				}
				return false;
			}
		});
	}
	/**
	 * The progress dialog shown here is hidden by upload or by the catch blocks below.
	 */
	private void requestData() {
		BaseActivity.showProgressDialog(myActivity,"请稍等...");
		String function = "savedyn";
		
		final String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE+"?p=";
		JSONObject jsonObject=new JSONObject();
		JSONObject jsonObject2=new JSONObject();
		try {
			String optType = "";
			// "replehuifu" is sent as Type "1" to user receivers; "fabu" and "spanhuifu" are sent
			// as Type "0".
			if(type.equals("replehuifu")){
				optType = "1";
				receiveType = "user";
			}
			if(type.equals("fabu")){//发布
				optType = "0";
				DynUid = "";
				ParentCommentId = "";
			}
			if(type.equals("spanhuifu")){//发布
				optType = "0";
				String dytype = getIntent().getStringExtra("Dynobj");
				String id = getIntent().getStringExtra("id");
				// For "spanhuifu", an empty Dynobj with id "-1" targets all members with isTeam
				// "false" and id "-2" with "true"; a Dynobj of "user" or "group" makes that id the
				// single receiver.
				if(dytype.isEmpty()){
					if(id.equals("-1")){
						receiveType="";
						receiveID  = "";
						isTeam="false";
					}
					if(id.equals("-2")){
						receiveType="";
						receiveID  = "";
						isTeam="true";
					}
				}
				if(dytype.equals("user")||dytype.equals("group")){
					receiveType=dytype;
					isTeam="true";
					receiveID  = id;
				}
			}
			// The outer object carries the login token and function name, the inner one the post;
			// both are URL-encoded into the p and b query parameters.
			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			jsonObject.putOpt("function", function);
			jsonObject2.putOpt("Type",optType);//0发布 1回复
			jsonObject2.putOpt("Content", dynameic_Edit_content.getText());//发表内容
			jsonObject2.putOpt("ReceiveType",receiveType);//接收类型 user
			jsonObject2.putOpt("ReceiveID",receiveID);//多个接收人用","号分隔
			jsonObject2.putOpt("IsTeam",isTeam);//是否为全体true 不是false
			jsonObject2.putOpt("DynUID",DynUid);//动态UID
			jsonObject2.putOpt("ParentCommentId",ParentCommentId);//回复的评论id  动态发布传空
			jsonObject2.putOpt("Longitude",BaiduLon.mLocation[0]);//经度数
			jsonObject2.putOpt("Latitude",BaiduLon.mLocation[1]);//纬度数
			jsonObject2.putOpt("Location",BaiduLon.mLocation[2]);//位置
			final String jsonParam = jsonObject.toString();
			final String jsonParam2 = jsonObject2.toString();
			Utils.print("发布动态URL==="+releaseURL+"&b="+jsonParam2);
			final ArrayList<String> cachedPaths = new ArrayList<String>();
			// Each selected path is mapped to a file of the same base name in the cache folder
			// with a ".JPEG" extension, e.g. "/dcim/1700.jpg" becomes the cache path plus
			// "image/1700.JPEG"; those cache files are what upload sends.
			for (int i = 0; i < BitmapUtils.drr.size(); i++) {
				String baseName=BitmapUtils.drr.get(i).substring(BitmapUtils.drr.get(i).lastIndexOf("/") + 1,BitmapUtils.drr.get(i).lastIndexOf("."));
				cachedPaths.add(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"image"+"/"+baseName+".JPEG");
				Utils.print(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH+"image"+"/"+baseName+".JPEG");
			}
			// The upload runs off the UI thread; only an encoding failure is caught here, and it
			// hides the progress dialog.
			new Thread(new Runnable(){
				public void run() {
					try {
						upload(cachedPaths,releaseURL+URLEncoder.encode(jsonParam, "UTF-8")+"&b="+URLEncoder.encode(jsonParam2, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						BaseActivity.hideProgressDialog();
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			BaseActivity.hideProgressDialog();
			e.printStackTrace();
		}
	}


	/**
	 * 上传图片
	 * 
	 * @param images
	 * @param Serverurl
	 */
	public static void upload(ArrayList<String> images,String Serverurl) {
		// Writes a multipart/form-data body: for each image, a boundary line, a part named "file1"
		// with the file name and type image/png, the file bytes and a CRLF, then the closing
		// boundary; an empty list sends only the closing boundary.
		try {
			String BOUNDARY = "------------------------7dc3482080a10"; // 数据分隔线
			Utils.print("上传服务器地址＝＝" + Serverurl.split("\\?")[0]);
			URL url = new URL(Serverurl); // 上传的地址
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true); // 容许输出
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST"); // “POST方式发送”
			conn.setRequestProperty("connection", "Keep-Alive");
			// IE
			conn.setRequestProperty("user-agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Win64; x64; Trident/5.0)");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = new DataOutputStream(conn.getOutputStream());
			// The closing delimiter is the boundary with "--" appended, which ends the body after
			// the last part.
			byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线

			int leng = images.size();
			for(int i =0 ;i<leng;i++){
				String fname = images.get(i).toString();
				Utils.print("图片地址＝＝＝"+fname);
				File file = new File(fname);
				StringBuilder sb = new StringBuilder();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				String name="file1";
				sb.append("Content-Disposition: form-data;"
								+ "name=\"" + name + "\";"
								+ "filename=\"" + file.getName() + "\"\r\n");
				sb.append("Content-Type:image/png\r\n\r\n");

				byte[] data = sb.toString().getBytes();

				out.write(data);
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				int bytes = 0;
				byte[] bufferOut = new byte[1024];
				// Copies the file in 1024-byte chunks; a missing file throws and falls into the
				// catch below.
				while ((bytes = in.read(bufferOut)) != -1) {
					out.write(bufferOut, 0, bytes);
				}
				out.write("\r\n".getBytes()); // 多个文件时，二个文件之间加入这个
				in.close();
			}

			out.write(end_data);
			out.flush();
			out.close();

			// 定义BufferedReader输入流来读取URL的响应
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			// Every response line hides the progress dialog; a non-empty line is passed to the
			// handler as its "json" string, and an empty one shows the network error toast.
			while ((line = reader.readLine()) != null) {
				BaseActivity.hideProgressDialog();
				Utils.print("服务器返回＝＝＝" + line);
				if (!Utils.isEmpty(line)) {
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.what = 40344;
					b.putString("json", line);
					msg.setData(b);
					handler.sendMessage(msg);
				}else
					BaseActivity.showToastMessage(myActivity,myActivity.getString(R.string.networ_anomalies));
			}
			reader.close();
			conn.disconnect();
		} catch (Exception e) {
			BaseActivity.showToastMessage(myActivity,myActivity.getString(R.string.networ_anomalies));
			System.out.println("发送POST请求出现异常！" + e);
			hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * The what value 40344 set in upload is not checked; every message is parsed as the "json"
	 * string from its Bundle.
	 */
	static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject jobj = new JSONObject(msg.getData().getString("json"));
				// equals compares with the String "1", so ret must arrive as a JSON string; any
				// other value shows the server's "msg" text.
				if (jobj.get("ret").equals("1")) {
					// businessdata is itself a JSON string, parsed again to read its "success"
					// field.
					JSONObject jsonObject = new JSONObject(jobj.optString("businessdata"));

					if (jsonObject.optString("success").equals("1")) {
						// 发布成功后才清空已选的图片和缓存目录, 失败时可以再次提交
						BitmapUtils.bmp.clear();
						BitmapUtils.drr.clear();
						BitmapUtils.max = 0;
						// FileUtils.deleteDir runs only here, after the server reports success,
						// together with the reset of the shared picture lists.
						FileUtils.deleteDir();
						Toast.makeText(myActivity, "发布成功", Toast.LENGTH_SHORT).show();
						refresh = true;
						Intent intent = new Intent();
						intent.putExtra("type", refresh);
						myActivity.setResult(30258, intent);
						myActivity.finish();
					} else {
						Toast.makeText(myActivity, "发布失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(myActivity, jobj.get("msg").toString(), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

}
