package com.bradatro.eforp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.bradatro.eforp.models.UserData;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.MainItemActivity;
import com.bradatro.eforp.views.activity.YYZNActivity;
import com.bradatro.oa.R;

public class MyURLSpan extends ClickableSpan implements ParcelableSpan {

	private final String mURL;
	private UserData userData;
	private Activity mActivity;
	private String name;// 话题名字用
	private String DynUid;

	public MyURLSpan(String url, UserData userData, Activity mActivity,String DynUid) {
		mURL = url;
		this.userData = userData;
		this.mActivity = mActivity;
		this.DynUid = DynUid;
	}
	
	public MyURLSpan(String url,String name, Activity mActivity) {
		mURL = url;
		this.name = name;
		this.mActivity = mActivity;
	}

	public MyURLSpan(Parcel src) {
		mURL = src.readString();
	}

	@Override
	public int getSpanTypeId() {
		return 11;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mURL);
	}

	public String getURL() {
		return mURL;
	}

	@Override
	public void onClick(View widget) {
		if(Utils.isEmpty(name)){
			Utils.print("url==" + userData.getUrl());
			String url = userData.getUrl();
			if (!Utils.isEmpty(url)) {
				// A leading "~" is replaced by Config.URL_API_SERVER: "~/f/a.doc" becomes the
				// server address plus "/f/a.doc".
				if (url.subSequence(0, 1).equals("~")) {
					url = Config.URL_API_SERVER + url.subSequence(1, url.length());
				}
				DownloadUtil.downloadAppendix(url, mActivity, "电子案例", userData.getName());
			} else {
				Intent intent = new Intent();
				intent.setClass(EforpApplication.getInstance(), DynamicActivity.class);
				intent.putExtra("type", "spanhuifu");
				intent.putExtra("id", userData.getId());
				intent.putExtra("name", userData.getName());
				intent.putExtra("Dynobj", userData.getDynobj());
				intent.putExtra("DynUid", DynUid);
				mActivity.startActivity(intent);
			}
		}else {
			Utils.print(this.name);
			// A name wrapped in '#' passes the inner text as the topic: "#news#" gives "news".
			if(this.name.subSequence(0, 1).equals("#") && this.name.subSequence(this.name.length()-1, this.name.length()).equals("#")){
				Intent intent = new Intent();
				intent.setClass(mActivity, MainItemActivity.class);
				intent.putExtra("topic", this.name.subSequence(1, this.name.length()-1));
				mActivity.startActivity(intent);
			}else {
				if(this.name.length()>=7){
					if (this.name.substring(0, 7).equals("http://")) {
						Intent intent = new Intent(mActivity,YYZNActivity.class);
						intent.putExtra("url", this.name);
						mActivity.startActivity(intent);
					}else{
						Toast.makeText(EforpApplication.getInstance(), "加载失败", 200).show();
					}
				}else {
					Toast.makeText(EforpApplication.getInstance(), "加载失败", 200).show();
				}
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		// Sets only the link color; without a call to super, ClickableSpan's default underline is
		// not applied.
		tp.setColor(EforpApplication.getInstance().getResources().getColor(R.color.link_color));
	}
}
