/*
 * Shows a server-fetched list of users, departments, groups or customers and hands the chosen
 * entries back to the calling activity through setResult. The intent's "type" extra picks the
 * mode. onMainCreate sets up the header, then requestUser loads the list and installs a fresh
 * UserListAdapter on each response. A tap on a department, group or customer row returns that row
 * at once; in user mode taps toggle check boxes and gather picks in map until the title button
 * joins them into one result string. The type field is shared state: the type dialog can switch it
 * between groupList and deptList, and later requests and taps read it.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.adapter.UserListAdapter;
import com.bradatro.oa.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity { // 用户列表页面
	private EditText userList_Edit_Search;
	private ListView userList_ListView;
	private ImageView title_Image_life;
	private ImageView title_Image_rightView;
	private Button title_Button_right;
	private TextView title_Text_content;
	private ImageView userList_Button_Search;
	private TextView userList_Text_type;
	private UserListAdapter userListAdapter;
	private String type;
	/**
	 * Choices for the type dialog: index 0 sets groupList and index 1 sets deptList.
	 */
	private String[] user_type_list = { "群组", "部门" };
	/**
	 * User picks in user mode, keyed by the row's Id with values of the form Id|*|&%Name, so a
	 * user picked twice is stored once.
	 */
	private Map<String, String> map;
	/**
	 * Raw JSON text of the current rows, cleared and refilled on each successful response and
	 * handed to the adapter.
	 */
	private ArrayList<String> arrayList;
	/**
	 * Count of checked rows in user mode, raised and lowered with each toggle.
	 */
	private int checkNum;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_userlist);
		init();
		// The caller must supply this extra, because the equals calls below dereference it.
		type = getIntent().getStringExtra("type");
		map = new HashMap<String, String>();
		arrayList = new ArrayList<String>();
		if (type.equals("userList")) {
			userList_Text_type.setVisibility(View.GONE);
			userList_Edit_Search.setPadding(0, 0, 130, 0);
			userList_Text_type.setText(" 全部");
			title_Text_content.setText("用户列表");
		}
		if (type.equals("groupList")) {
			// A groupList request opens as the department view; the group view is reached later
			// only through the type dialog.
			type = "deptList";
			userList_Text_type.setText(" 部门");
			title_Button_right.setVisibility(View.GONE);
			title_Text_content.setText("部门列表");
		}
		if (type.equals("customerList")) {
			userList_Text_type.setVisibility(View.GONE);
			title_Button_right.setVisibility(View.GONE);
			userList_Edit_Search.setPadding(0, 0, 130, 0);
			title_Text_content.setText("客户列表");
		}

		// An empty name asks the server for the unfiltered list.
		requestUser(type, "");

		// 用户列表点击事件
		userList_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag is the adapter's ViewHolder, which holds the row JSON and its
				// check box.
				UserListAdapter.ViewHolder holder = (UserListAdapter.ViewHolder) view
						.getTag();
				if (type.equals("deptList")) {
					Intent intent = new Intent();
					intent.putExtra("listType", "dept");
					// ID and Name are joined with the |*|&% marker, so ID 7 and Name Sales give
					// 7|*|&%Sales.
					intent.putExtra("result", holder.json.optString("ID")
							+ "|*|&%"
							+ holder.json.optString("Name"));
					setResult(1005, intent);
					mActivity.finish();
				}
				if (type.equals("groupList")) {
					Intent intent = new Intent();
					intent.putExtra("listType", "group");
					// Group rows are read with the key "Id", whereas department rows use "ID".
					intent.putExtra("result", holder.json.optString("Id")
							+ "|*|&%" + holder.json.optString("Name"));
					setResult(1005, intent);
					mActivity.finish();
				}
				if (type.equals("customerList")) {
					Intent intent = new Intent();
					// Customers return no id: the marker comes first, then the name wrapped in #,
					// so Name X gives |*|&%#X#.
					intent.putExtra("result", "|*|&%" + "#"
							+ holder.json.optString("Name") + "#");
					setResult(1005, intent);
					mActivity.finish();
				}
				if (type.equals("userList")) {
					// The check box is toggled in code, and its new state is stored by row
					// position in the adapter's selection map.
					holder.cb.toggle();
					userListAdapter
							.getIsSelected()
							.put(Integer.valueOf(position), holder.cb.isChecked()); // 将CheckBox的选中状况记录下来
					// 调整选定条目
					if (holder.cb.isChecked() == true) {
						checkNum++;
						// Entries are keyed by user id, so picks survive a search or reload. A
						// second toggle on the same user removes its entry.
						map.put(
								holder.json.optString("Id"),
								holder.json.optString("Id")
										+ "|*|&%"
										+ holder.json.optString("Name"));
					} else {
						checkNum--;
						map.remove(holder.json.optString("Id"));
					}
				}
			}
		});

	}

	private void dataChanged() {
		// 通知listView刷新
		userListAdapter.notifyDataSetChanged();
		Toast.makeText(mActivity, checkNum, Toast.LENGTH_SHORT).show();
	}

	// get请求 -- 用户列表/群组列表
	private void requestUser(final String function, String name) {
		// The request is a GET with two URL-encoded JSON parameters: p carries the token and
		// function, and b carries the Name filter and paging.
		String releaseURL = Config.URL_API_SERVER + Config.URL_GET_RELEASE
				+ "?p=";
		JSONObject headJson = new JSONObject();
		JSONObject bodyJson = new JSONObject();
		String httpGetURL;
		try {
			headJson.putOpt("token", PreferenceUtils.getUser().getToken());
			headJson.putOpt("function", function);
			bodyJson.putOpt("Name", name);
			// A single page of up to 1000 rows is requested, and no later page is fetched.
			bodyJson.putOpt("pagesize", 1000);
			bodyJson.putOpt("pageindex", 1);
			String headParam = headJson.toString();
			String bodyParam = bodyJson.toString();
			Utils.print("获取用户/群组列表URL===" + releaseURL + "&b="
					+ bodyParam);
			httpGetURL = releaseURL + URLEncoder.encode(headParam, "UTF-8")
					+ "&b="
					+ URLEncoder.encode(bodyParam, "UTF-8");
		} catch (Exception e) {
			// If the parameters cannot be built, no request is sent and the list stays as it was.
			return;
		}
		HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void responseListener(String result) {
				Utils.print("用户列表/群组返回==" + result);
				// The progress dialog is hidden before any check, so it also closes on an empty or
				// failed response.
				hideProgressDialog();
				if (Utils.isEmpty(result)) {
					showToastMessage(mActivity, getString(R.string.networ_anomalies));
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// The search box is cleared after any response that parses as JSON,
						// whether ret reports success or not.
						userList_Edit_Search.setText("");
						if (json.get("ret").equals("1")) {
							// 服务器返回数据成功
							arrayList.clear();
							// businessdata and Datas are turned into text and parsed again, so
							// they are read whether the server nests them as JSON or sends them as
							// JSON strings.
							JSONObject businessData = new JSONObject(json.get(
									"businessdata").toString());
							JSONArray jsonArray = new JSONArray(businessData
									.get("Datas").toString());
							if (jsonArray.length() == 0) {
								showToastMessage("暂无数据");
								arrayList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each row is kept as its JSON text.
								arrayList.add(jsonArray.getString(i));
							}
							// A new adapter replaces the old one on every response instead of
							// being updated in place.
							userListAdapter = new UserListAdapter(arrayList, mActivity, type);
							userList_ListView.setAdapter(userListAdapter);
						} else {
							showAlertDialog("提示", json.get("msg").toString());
							// On a server error the adapter gets an empty list, and the server's
							// "msg" is shown in a dialog.
							userListAdapter = new UserListAdapter(new ArrayList<String>(), mActivity,
									type);
							userList_ListView.setAdapter(userListAdapter);
						}
						// The header follows type after each load, keeping it in step when the
						// type dialog switches between group and department.
						if (type.equals("groupList")) {
							userList_Text_type.setText(" 群组");
							title_Text_content.setText("群组列表");
						}
						if (type.equals("deptList")) {
							userList_Text_type.setText(" 部门");
							title_Text_content.setText("部门列表");
						}
					} catch (JSONException e) {
						showToastMessage("服务器返回数据错误");
						e.printStackTrace();
					}
				}
			}
		}, true);
	}

	// 监听点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// The buffer and intent are created once with the listener, not on each click.
		StringBuffer stringBuffer = new StringBuffer();
		Intent intent = new Intent();

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.UserList_Button_Search: // 搜索按钮
				String listName = userList_Edit_Search.getText().toString();
				// An empty query is refused with a toast, so a search cannot by itself reload the
				// full list.
				if (!listName.isEmpty()) {
					requestUser(type, listName);
				} else {
					showToastMessage("请输入查询内容");
				}
				break;
			case R.id.Title_Image_life: // 返回按钮
				mActivity.finish();
				break;
			case R.id.Title_Button_right:
				// 遍历Map集合,取出值拼接
				if (map.size() > 0) {
					Set set = map.entrySet();
					Iterator iter = set.iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						stringBuffer.append(String.valueOf(entry.getValue()));
						stringBuffer.append("--=-=-=-=--=");
					}
					// 去除尾部的分隔符
					intent.putExtra("result", stringBuffer.substring(0,
							stringBuffer.length() - 12));
				} else {
					// With no picks, the literal text null is returned rather than a missing
					// extra.
					intent.putExtra("result", "null");
				}
				// 根据列表类型返回结果
				if (type.equals("userList")) {
					setResult(1004, intent);
				}
				if (type.equals("groupList")) {
					setResult(1005, intent);
				}
				if (type.equals("customerList")) {
					setResult(1006, intent);
				}
				mActivity.finish();
				break;
			case R.id.UserList_Text_type:
				// The dialog opens only in group or department mode; user and customer modes hide
				// this label in onMainCreate.
				if (type.equals("groupList") || type.equals("deptList")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setTitle("请选择类型!");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setItems(user_type_list,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										type = "groupList";
									}
									if (which == 1) {
										type = "deptList";
									}
									// Switching type reloads the whole list with no name filter.
									requestUser(type, "");
									dialog.dismiss(); // 关闭对话框
								}
							}
							);
					builder.create().show();
				}
			}
		}
	};

	// 初始化控件
	private void init() {
		userList_Edit_Search = (EditText) findViewById(R.id.UserList_Edit_Search);
		userList_ListView = (ListView) findViewById(R.id.UserList_ListView);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		// The right title image is hidden, and its id matches no case in onClick, so its listener
		// does nothing.
		title_Image_rightView = (ImageView) findViewById(R.id.Title_Image_right);
		title_Button_right = (Button) findViewById(R.id.Title_Button_right);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		userList_Button_Search = (ImageView) findViewById(R.id.UserList_Button_Search);
		userList_Text_type = (TextView) findViewById(R.id.UserList_Text_type);

		title_Image_life.setImageResource(R.drawable.iv_back_bg);
		title_Image_life.setOnClickListener(onClickListener);
		title_Image_rightView.setVisibility(View.GONE);
		title_Button_right.setVisibility(View.VISIBLE);
		title_Button_right.setOnClickListener(onClickListener);
		// The right title button is the confirm action that builds and returns the joined picks.
		title_Button_right.setText("确定");
		title_Image_rightView.setOnClickListener(onClickListener);
		userList_Button_Search.setOnClickListener(onClickListener);
		userList_Text_type.setOnClickListener(onClickListener);

	}
}
