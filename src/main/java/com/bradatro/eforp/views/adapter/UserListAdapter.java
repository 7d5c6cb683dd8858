/*
 * Lists JSON strings carrying Id, Name and optionally Comp, and the type string chosen at
 * construction decides how each row looks. "userList" shows a checkbox whose state comes from the
 * isSelected map, "groupList" and "deptList" show name plus Comp, and "customerList" makes a row
 * click return the customer to the calling activity. It also shows a button that fetches that
 * customer's opportunities and lets the user pick one. Both customer paths return their choice
 * with setResult(1005) and then finish, so the context must be an Activity.
 */
package com.bradatro.eforp.views.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.oa.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户/群组列表适配器
 */
public class UserListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	/**
	 * Filled by the latest opportunity request and read by index when the user picks from the
	 * dialog; index i in listname matches index i in listid.
	 */
	private String[] listname, listid;
	/** 每个适配器自己的选中状态 */
	private HashMap<Integer, Boolean> isSelected;

	private Context context;
	private ArrayList<String> list;
	private String type;

	public UserListAdapter(ArrayList<String> list, Context context, String type) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		this.type = type;
		// Every position starts unchecked.
		initData();
	}

	/**
	 * Fills one false entry per position present at construction. getView unboxes the map value
	 * for every row, so each position must have a key before it is shown.
	 */
	private void initData() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String id, name;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_userlist_item, null);

			holder.tv = (TextView) convertView.findViewById(R.id.Userlist_Item_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.Userlist_Item_cb);
			holder.userlist_Button_cb = (Button) convertView.findViewById(R.id.Userlist_Button_cb);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Each row parses its own string; a malformed string skips all binding below, leaving
			// a recycled row as it was last shown.
			holder.json = new JSONObject(list.get(position));

			id = holder.json.optString("Id");
			name = holder.json.optString("Name");

			holder.cb.setChecked(getIsSelected().get(position));

			// The three type checks are independent, and a type matching none of them leaves the
			// row's visibility and text as inflated or recycled.
			if (type.equals("userList")) {
				holder.cb.setVisibility(View.VISIBLE);
				holder.userlist_Button_cb.setVisibility(View.GONE);
				holder.tv.setText(name);
			}
			if (type.equals("groupList") || type.equals("deptList")) {
				holder.cb.setVisibility(View.GONE);
				holder.userlist_Button_cb.setVisibility(View.GONE);
				String comp = holder.json.optString("Comp");
				holder.tv.setText(name + comp);
			}
			if (type.equals("customerList")) {
				holder.cb.setVisibility(View.GONE);
				holder.tv.setText(name);
				holder.userlist_Button_cb.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// For Id "7" and Name "Acme", the result string is "7|*|&%#Acme#".
						intent.putExtra("result", id + "|*|&%#" + name + "#");
						((Activity) context).setResult(1005, intent);
						((Activity) context).finish();
					}

				});
			}
			// This listener is set for every type, but the button is only visible for
			// "customerList".
			holder.userlist_Button_cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					requestUser("chanceList", id, name);
				}

				/**
				 * 商机信息联系人
				 * @param function
				 */
				private void requestUser(String function, final String CustomerId, final String Name) {

					// The final URL is releaseURL + "?p=" + the URL-encoded head JSON + "&b=" +
					// the URL-encoded body JSON.
					String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE + "?p=";

					final JSONObject headJson = new JSONObject();
					final JSONObject bodyJson = new JSONObject();
					String httpGetURL;

					try {
						headJson.putOpt("token", PreferenceUtils.getUser().getToken());
						headJson.putOpt("function", function);

						bodyJson.putOpt("CustomerId", CustomerId);
						bodyJson.putOpt("Name", "");
						// Requests only the first page, with up to 1000 opportunities, so the
						// dialog shows at most that many.
						bodyJson.putOpt("pagesize", 1000);
						bodyJson.putOpt("pageindex", 1);

						final String headParam = headJson.toString();
						final String bodyParam = bodyJson.toString();

						// 日志中不输出含令牌的参数
						Utils.print("获取用户/群组列表URL===" + releaseURL + "&b=" + bodyParam);
						httpGetURL = releaseURL + URLEncoder.encode(headParam, "UTF-8") + "&b="
								+ URLEncoder.encode(bodyParam, "UTF-8");
					} catch (Exception e) {
						// A failure while building or encoding the parameters ends the click
						// quietly, without sending any request.
						return;
					}

					HttpUtil.get((Activity) context, httpGetURL, new HttpUtil.ResponseListener() {
						@SuppressLint("NewApi")
						@Override
						public void responseListener(String response) {
							Utils.print("用户列表/群组返回==" + response);
							BaseActivity.hideProgressDialog();
							// A null or empty response counts as a network failure and shows the
							// networ_anomalies message.
							if (!Utils.isEmpty(response)) {
								if (response.isEmpty()) {
									Toast.makeText(context, "暂无商机", Toast.LENGTH_SHORT).show();
								} else {
									try {
										JSONObject json = new JSONObject(response);
										// ret must equal the string "1"; a numeric 1 parses to an
										// Integer and fails equals, which leads to the msg toast.
										if (json.get("ret").equals("1")) {
											JSONObject businessdata = new JSONObject(json.get("businessdata").toString());
											JSONArray jsonArray = new JSONArray(businessdata.get("Datas").toString());
											if (jsonArray.length() != 0) {
												listname = new String[jsonArray.length()];
												listid = new String[jsonArray.length()];
												for (int i = 0; i < jsonArray.length(); i++) {

													listname[i] = jsonArray.getJSONObject(i).optString("Name");
													listid[i] = jsonArray.getJSONObject(i).optString("Id");

												}
												// Shows the opportunity names; the tapped index
												// looks up the matching id, and the choice is
												// returned to the caller.
												AlertDialog.Builder builders = new AlertDialog.Builder(context);
												builders.setTitle("请选择类型!");
												builders.setIcon(android.R.drawable.ic_dialog_info);
												builders.setItems(listname, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent();
														// 商机id|*|&%#客户#的#商机#, 例如 "301-1|*|&%#Acme#的#Lead#"
														intent.putExtra("result", listid[which] + "|*|&%#" + Name + "#的#"
																+ listname[which] + "#");
														((Activity) context).setResult(1005, intent);
														dialog.dismiss();
														((Activity) context).finish();
													}
												});
												builders.create().show();
											} else {
												Toast.makeText(context, "暂无商机", Toast.LENGTH_SHORT).show();
											}

										} else {
											Toast.makeText(context, json.get("msg").toString(), Toast.LENGTH_SHORT)
													.show();
										}
									} catch (JSONException e) {
										// A missing ret, businessdata or Datas key also lands
										// here, because JSONObject.get throws for absent keys.
										Toast.makeText(context, "服务器返回数据错误", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}

							} else {
								BaseActivity.showToastMessage((Activity) context,
										context.getString(R.string.networ_anomalies));
							}
						}
					}, true);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns the live map rather than a copy, so callers that read or change the checked states
	 * affect the next getView.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map outright; the new map needs an entry for every position that will be shown.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public final class ViewHolder {
		public TextView tv;
		public CheckBox cb;
		public Button userlist_Button_cb;
		/**
		 * The parsed row object, overwritten each time the holder's view is rebound to another
		 * position.
		 */
		public JSONObject json;
	}
}
