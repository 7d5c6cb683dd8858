/*
 * Lets the user set a new password. The two entries must be non-empty and equal; then the token
 * from the launching intent and the new password are posted to the server, and the screen closes
 * once the server answers ret "1". The "editpwdnote" extra is shown as the heading text, and the
 * title bar reads 修改密码.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.oa.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataPassActivity extends Activity{
	
	private EditText upadta_Password01,upadta_Password02;//密码输入框
	private Button upadta_Button;
	private ImageView title_Image_life;
	private ImageView title_Image_right;
	private TextView title_Text_content;
	private TextView updata_Title;
	private String token;
	private Activity myActivity;
	private String editpwdnote;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {//点击监听事件
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Title_Image_life://返回
				myActivity.finish();
				break;
			// Checks run in order: first field empty, second field empty, then a mismatch. The
			// first failure shows its toast and stops, so updata only runs with two equal,
			// non-empty strings.
			case R.id.Upadta_Button://提交
				String password01 = upadta_Password01.getText().toString();
				String password02 = upadta_Password02.getText().toString();
				if (Utils.isEmpty(password01)) {
					BaseActivity.showToastMessage(myActivity, "新密码不能为空,请重新输入");
					return;
				}else if (Utils.isEmpty(password02)) {
					BaseActivity.showToastMessage(myActivity, "再次新密码不能为空,请重新输入");
					return;
				}else if(!password01.equals(password02)){
					BaseActivity.showToastMessage(myActivity, "两次密码不一致,请重新输入");
					return;
				}else{
					updata(token,password01);
				}
				break;
			default:
				break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatapass);
		myActivity = this;
		init();
		logic();
	}
	
	private void logic() {
		// Both extras come from the launching intent; token is read here once and reused for every
		// submit.
		token = getIntent().getStringExtra("token");
		editpwdnote = getIntent().getStringExtra("editpwdnote");
		updata_Title.setText(editpwdnote);
		title_Text_content.setText("修改密码");
		
	}

	private void updata(String token,String password){
		// Without a connection only a toast is shown and nothing is sent.
		if (!Utils.haveInternet(myActivity)) {
			BaseActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
		} else {
			// The dialog is hidden when the response arrives, or in the catch below if building
			// the request throws.
			BaseActivity.showProgressDialog(myActivity, "数据正在提交，请稍候...");
			// 令牌和新密码放在POST表单里, 不进URL
			String makeURL = Config.URL_API_SERVER + Config.URL_UPDATA_PSD;
			JSONObject makeJson = new JSONObject();
			try {
				makeJson.putOpt("token", token);	//用户登录后获取的Token信息
				makeJson.putOpt("pwd", password);	//新的密码
				
				String p = makeJson.toString();
				Utils.print("修改密码url: " + makeURL);		
				Map<String, String> params = new HashMap<String, String>();
				params.put("p", p);
				HttpUtil.post(myActivity, makeURL, params, new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("result==" + result);
						BaseActivity.hideProgressDialog();
						if (result.isEmpty()) {
							BaseActivity.showToastMessage(myActivity, getString(R.string.networ_anomalies));
						} else {
							try {
								JSONObject json = new JSONObject(result);
								// Only ret "1" counts as success and finishes the screen; any
								// other value leaves it open for another try.
								if(json.optString("ret").equals("1")){
									BaseActivity.showToastMessage(myActivity, "密码修改成功,请重新登录系统");
									finish();
								}else{
									BaseActivity.showToastMessage(myActivity, "密码修改失败");
								}
							} catch (JSONException e) {
								// A reply that is not JSON shows the parser's message as the
								// toast.
								BaseActivity.showToastMessage(myActivity, e.getMessage());
							}
						}
					}
				},true);
			} catch (Exception e) {
				Utils.print("错误＝＝" + e);
				Toast.makeText(myActivity, "无法连接服务器，请检查网络---",
						Toast.LENGTH_SHORT).show();
				BaseActivity.hideProgressDialog();
			}

		}
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without sending anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void init() {
		updata_Title = (TextView) findViewById(R.id.Updata_Title);
		upadta_Password01 = (EditText) findViewById(R.id.Upadta_Password01);
		upadta_Password02 = (EditText) findViewById(R.id.Upadta_Password02);
		upadta_Button = (Button) findViewById(R.id.Upadta_Button);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		
		title_Image_right.setVisibility(View.GONE);
		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		
		upadta_Button.setOnClickListener(onClickListener);
		title_Image_life.setOnClickListener(onClickListener);
	}

}
