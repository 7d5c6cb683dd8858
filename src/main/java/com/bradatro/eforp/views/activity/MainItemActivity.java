/*
 * Shows a paged list of dynamic messages for one topic, which arrives as the "topic" intent extra
 * and also becomes the title. onMainCreate binds the views in init, then logic sets up the list
 * and adapter and requests page 1. Pull-down refresh and load-more both go through requestData,
 * which appends each parsed page to datas and hands it to the adapter. The pageNum and PageCount
 * fields are shared between the pull-down callbacks and the response handler, and together decide
 * whether automatic fetching of more pages stays enabled.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.DynicAdapter;
import com.bradatro.oa.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainItemActivity extends BaseActivity {
	
	private DynicAdapter adapter;
	private PullDownView mainItem_ListView;
	private TextView title_Text_contentView;
	private ImageView title_Image_lifeView;
	private ImageView title_Image_rightView;
	private ScrollOverListView listView;
	private ArrayList<DynamicMessage> datas;
	/** 本界面话题的总页数 */
	private int  PageCount;
	public boolean isInit;
	/**
	 * 1-based index of the page last requested; load-more raises it before asking the server.
	 */
	private int pageNum = 1;
	private String topic;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mainitem);
		init();
		logic();
	}
	
	@SuppressLint("NewApi")
	private void initList() {
		// When a row scrolls off, its grid images are cleared and hidden so a reused row does not
		// briefly show the previous item's pictures; every child of gridLayout must be an
		// ImageView or the cast fails.
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			@Override
			public void onMovedToScrapHeap(View view) {
				DynicAdapter.Holder holder = (DynicAdapter.Holder) view.getTag();
				int childCount = holder.gridLayout.getChildCount();
				for (int j = 0; j < childCount; j++) {
					ImageView imageView = (ImageView) holder.gridLayout.getChildAt(j);
					imageView.setImageBitmap(null);
					imageView.setVisibility(View.GONE);
				}
			}
		});
	
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isInit = true;
				// Pause image requests while flinging, resume once the list is idle
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					HttpUtil.requestQueue.start();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					HttpUtil.requestQueue.stop();
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An AbsListView holds only one scroll listener, so positions are forwarded to the
				// list's own handler, which setting this listener would otherwise bypass.
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
	}

	
	private void logic() {
		// listView must be assigned here, before initList, which registers its listeners on it.
		listView = mainItem_ListView.getListView();
		
		// With no divider drawable, the height of 10 leaves a blank gap between rows.
		listView.setDivider(null);
		listView.setDividerHeight(10);
		listView.setPadding(10, 0, 10, 10);
		listView.setVerticalScrollBarEnabled(true);
		datas = new ArrayList<DynamicMessage>();
		adapter = new DynicAdapter(datas,this);
		listView.setAdapter(adapter);
		initList();
		
		mainItem_ListView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				pageNum =1;
				// A fresh list is used so the reloaded page 1 is not appended to the old rows; the
				// adapter gets it on the next updateDatas call.
				datas = new ArrayList<DynamicMessage>();
				Utils.print("下拉刷新");
				requestData(topic);
			}

			@Override
			public void onMore() {
				++pageNum;
				// The check runs after the increment: with PageCount 3, a load-more on page 3
				// makes pageNum 4, so fetching stops and no request is sent.
				if (pageNum > PageCount) {
					mainItem_ListView.removeFootView();
					mainItem_ListView.enableAutoFetchMore(false, 1);
				
					Toast.makeText(mActivity, "没有更多信息",Toast.LENGTH_SHORT).show();
				}else {
					requestData(topic);
				}
			}

			
		});
		topic = getIntent().getStringExtra("topic");
			requestData(topic);
		
		title_Image_lifeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		title_Text_contentView.setText(topic);
	}
	private void requestData(String topic){
		// The final URL has the form ...?p=<encoded auth JSON>&b=<encoded query JSON>, with a
		// fixed page size of 10.
		String requestURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";
		JSONObject authJson = new JSONObject();
		JSONObject queryJson = new JSONObject();
		try {
			authJson.putOpt("token", PreferenceUtils.getUser().getToken());
			authJson.putOpt("function", "getdynlist");
			
			queryJson.putOpt("type", "topic");
			queryJson.putOpt("pageindex", String.valueOf(pageNum));
			queryJson.putOpt("pagesize", "10");
			queryJson.putOpt("topic", topic);
			String authParam = authJson.toString();
			String queryParam = queryJson.toString();
			Utils.print("loginURL===" + requestURL + authParam + "&b=" +queryParam);
			requestURL += URLEncoder.encode(authParam, "UTF-8") + "&b=" + URLEncoder.encode(queryParam, "UTF-8");
		} catch (Exception e) {
			// If building a parameter fails, no request is sent.
			return;
		}
		
		HttpUtil.get(this, requestURL, new HttpUtil.ResponseListener() {
			
			@Override
			public void responseListener(String result) {
				Utils.print("result==" + result);
				hideProgressDialog();
				// Both the refresh and load-more indicators are stopped on every response, before
				// the result is checked, so neither spinner stays visible after a failure.
				mainItem_ListView.RefreshComplete();
				mainItem_ListView.notifyDidMore();
				// An empty result is treated as a network failure; a failed load-more page is
				// requested again next time.
				if (result.isEmpty()) {
					showToastMessage(mActivity, getString(R.string.networ_anomalies));
					if (pageNum > 1) {
						pageNum--;
					}
				}else {
					if(!Utils.isEmpty(result)){
						try {
							JSONObject json = new JSONObject(result);
							// Only a "ret" value equal to the string "0" counts as an error; the
							// server's msg is shown and the list is left unchanged.
							if(json.get("ret").equals("0")){
								Toast.makeText(mActivity, json.getString("msg"), Toast.LENGTH_LONG).show();
							}else{

								JSONObject businessdata = json.getJSONObject("businessdata");
								PageCount = businessdata.getInt("PageCount");
								// If the server reports PageCount 0 for an empty topic, page 1
								// already exceeds it, so the footer is removed and "no more" is
								// shown at once.
								if (pageNum <= PageCount) {
									mainItem_ListView.addFootView();
									mainItem_ListView.enableAutoFetchMore(true, 1);
								}else {
									mainItem_ListView.removeFootView();
									mainItem_ListView.enableAutoFetchMore(false, 1);
								
									Toast.makeText(mActivity, "没有更多信息",Toast.LENGTH_SHORT).show();
								}
								Gson gson = new GsonBuilder().serializeNulls().create();
								// "Datas" is read as a string and parsed separately by Gson into
								// DynamicMessage objects through the TypeToken.
								String releaseMessageString = businessdata.getString("Datas");
								Type type = new TypeToken<ArrayList<DynamicMessage>>() {}.getType();
								ArrayList<DynamicMessage> tempReleaseMessages = gson.fromJson(releaseMessageString, type);
								datas.addAll(tempReleaseMessages);
								adapter.updateDatas(datas);

							}
						} catch (JSONException e) {
							showToastMessage("服务器返回数据错误");
							e.printStackTrace();
						}
					}
				}
			}
		},true);

	}

	private void init(){
		mainItem_ListView = (PullDownView) findViewById(R.id.MainItem_ListView);
		title_Image_lifeView = (ImageView) findViewById(R.id.Title_Image_life);
		title_Image_rightView = (ImageView) findViewById(R.id.Title_Image_right);
		title_Text_contentView = (TextView) findViewById(R.id.Title_Text_content);
	
		// The left title image acts as the back button, and the right one is hidden on this
		// screen.
		title_Image_lifeView.setImageResource(R.drawable.iv_back_bg);
		title_Image_rightView.setVisibility(View.GONE);
		
	};
	
	
}
