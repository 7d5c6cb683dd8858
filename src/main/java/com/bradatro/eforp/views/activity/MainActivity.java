/*
 * Runs the main screen: a bottom menu bar whose items switch between a native panel and a Cordova
 * web view, a paged feed of company or team posts, and an attendance check-in panel. Startup reads
 * the start URL and menu version from the launching intent, loads the page, and builds the menu
 * from cached JSON or from the server. Check-in opens a location dialog that the static dingwei
 * callback fills and that a one-second timer thread gives up on after 20 ticks. Views and results
 * are static so static methods and the static handler can reach them, which requires onMainCreate
 * to have run first.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bradatro.eforp.baidupush.PushUtils;
import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.models.Menu;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.system.NotificationPrompt;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.TimeUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.utils.WinJudgeUtil;
import com.bradatro.eforp.view.ProgressWebView;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.DynicAdapter;
import com.bradatro.eforp.views.custom.PopupWindowSubMenus;
import com.bradatro.oa.R;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面的activity
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements CordovaInterface, RadioGroup.OnCheckedChangeListener {

    public final static String ID = "data-id";
    public final static String DYNOBJ = "data-dynobj";
    /**
     * Last download percentage reported by DownloadUtil. It only ever grows, and the download
     * handler dismisses the notification once it reaches 100 instead of updating it.
     */
    private int progress = 0;
    /**
     * Bottom menus parsed from JSON, in display order. Position i matches the i-th child of
     * menusLinearLayout and the id given to that view, and click, badge and icon-cache code all
     * rely on this. It stays null until a parse succeeds, and getMenus replaces it from a worker
     * thread.
     */
    private List<Menu> menuList = null;
    private LinearLayout menusLinearLayout;
    private LinearLayout mainLayout;
    FrameLayout listLayout;
    LinearLayout qdLyout;
    /**
     * Start page for the Cordova view, taken from the launching intent's "indexurl" extra and
     * loaded once in initComponent.
     */
    private String indexUrl;

    /**
     * Menu version from the intent. When it equals the stored version the cached menu JSON is
     * reused without a server call. After a fetch it is stored together with the new JSON.
     */
    private String menusver;

    /**
     * Assigned in onMainCreate. The static methods dingwei, qiandao and getQiandao and the static
     * handler use it as their Context and to reach views, so they may only run after the activity
     * has been created.
     */
    private static Activity myActivity;

    /**
     * Shared with EforpApplication. InitLocation applies the options to it before each location
     * start.
     */
    private static LocationClient mLocationClient;
    /**
     * Coordinate system requested from the location client. The reverse-geocoding URL in dingwei
     * declares gcj02ll to match, so changing one means changing the other.
     */
    private String tempcoor = "gcj02";
    /**
     * Set when a web menu is opened. The next onPageFinished clears the WebView history and resets
     * the flag, so the menu's page becomes the start of history and back then offers to exit.
     */
    private boolean isClearHistory = false;

    /**
     * High-accuracy mode, applied by InitLocation.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    RadioGroup radioGroup;
    RadioButton gsdt, tddt, kqqd;
    DynicAdapter adapter;
    PullDownView pullDownView;
    ScrollOverListView listView;
    LinearLayout noDataLayout;
    private static TextView nodata_tv;
    /**
     * 1-based page index sent as pageindex. onMore increments it before comparing with PageCount.
     * A failed load of a later page decrements it again, so the next pull retries that same page.
     */
    int pageNum = 1;
    /**
     * Total pages from the last successful feed response, compared with pageNum to decide whether
     * the footer and auto-fetch remain.
     */
    private static int PageCount; // 总页数
    /**
     * List backing the adapter. A refresh or tab change swaps in a new empty list, and the next
     * response appends to it and hands it to the adapter, so the old rows stay visible until data
     * arrives.
     */
    ArrayList<DynamicMessage> datas;
    /**
     * Becomes true on the first scroll-state change of the feed list.
     */
    public boolean isInit;
    /**
     * Feed kind sent as Type: "comp" for the company tab, "team" for the team tab.
     */
    String type = "comp";

    /**
     * Dialog and check-in views are static so the static callbacks can reach them. The
     * location-dialog fields are rebound every time showDingwei builds a new dialog.
     */
    private static View min_Dingwei_View_03;
    private static Button min_Dingwei_Button_Quxiao;
    /**
     * Record rows for the four check-in slots in order: AM start, AM end, PM start, PM end, as
     * getQiandao fills them.
     */
    private static RelativeLayout relativeLayout01, relativeLayout02,
            relativeLayout03, relativeLayout04;
    private static TextView qd_Text_SWDS, qd_Text_SWDD;
    private static TextView qd_Text_SWTS, qd_Text_SWTD;
    private static TextView qd_Text_XWDS, qd_Text_XWDD;
    private static TextView qd_Text_XWTS, qd_Text_XWTD;
    /**
     * Check-in buttons for those four slots. Each is shown only while its slot has no recorded
     * time, and each starts alertDialog with kind 1 to 4.
     */
    private static Button swsbqd_image_shanghudao;
    private static Button swsbqd_image_zhongwutui;
    private static Button swsbqd_image_xiawudao;
    private static Button swsbqd_image_xiawutui;
    /**
     * Loading text shown while the check-in status request runs. On success it is replaced by
     * qD_LinearLayout01.
     */
    private static TextView qD_Loading;
    private static LinearLayout qD_LinearLayout01;
    private static TextView qD_Text_time;

    /**
     * 定位
     */
    static Button min_Dingwei_Button_GPS, min_Dingwei_Button_WIFI,
            min_Dingwei_Button_Mobile, min_Dingwei_Button_TiJiao;
    static RelativeLayout min_Dingwei_Relative_GPS, min_Dingwei_Relative_WIFI,
            min_Dingwei_Relative_Mobile;
    static ProgressBar min_Dingwei_Progress_GPS, min_Dingwei_Progress_WIFI,
            min_Dingwei_Progress_Mobile;
    static TextView min_Dingwei_Text_GPS, min_Dingwei_Text_GPS_tishi,
            min_Dingwei_Text_WIFI, min_Dingwei_Text_WIFI_tishi,
            min_Dingwei_Text_Mobile, min_Dingwei_Text_Mobile_tishi;
    static ImageView min_Dingwei_Image_GPS, min_Dingwei_Image_WIFI,
            min_Dingwei_Image_Mobile;
    /**
     * Current location dialog, replaced on every showDingwei call.
     */
    private static AlertDialog dlg;
    /**
     * Check-in kind last reported to dingwei. It is used when submitting and when location
     * restarts after a failed reverse geocode.
     */
    static int typeData;

    /**
     * 发布动态的请求码
     */
    private static int typeIntent = 30258;

    /**
     * 判断是否继续定位
     */
    static volatile boolean flag = true;
    /**
     * 当前的定位计时线程, 旧的线程醒来后自己退出
     */
    private static volatile MyThread timer;

    /**
     * 定位结果
     */
    static String dingweiGPS = "";// GPS
    /**
     * Raw location strings separated by "|": fields 0 and 1 are coordinates (sent as Latitude and
     * Longitude), field 2 is the result code and field 3 the address text. An empty slot means no
     * usable result and blocks selecting that row. The GPS slot also gets the reverse-geocoded
     * address appended.
     */
    static String dingweiWIFI = "";// Wifi
    static String dingweiMobile = "";// 基站

    /**
     * 定位时间控制
     */
    static int theTime = 0;
    /**
     * Chosen row in the location dialog: 0 none, 1 GPS, 2 WiFi, 3 cell. Submit refuses 0, and
     * cancel, back and submit all reset it to 0.
     */
    private int typexuanze = 0; // 选择的签到地址

    /**
     * Title text, switched between the three tab names by onCheckedChanged.
     */
    private TextView title_Text_content;
    private ImageView title_Image_life, title_Image_right;

    /**
     * 初始化动态消息控件
     */

    DynamicView dynamicView;

    /**
     * Entry point called by BaseActivity. The TY preference flag is set here and cleared in
     * onDestroy. myActivity must be assigned before initComponent, whose callbacks and menu
     * parsing use it for toasts and requests.
     */
    @Override
    public void onMainCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        System.out.println("------进入首页面-----");
        PreferenceUtils.setTY(true);
        myActivity = this;
        // 绑定百度推送服务
        PushUtils.bindBaiduPush(this);
        // 检查是否有新的版本
        checkAppUpdate();
        initComponent();
    }

    /**
     * Binds views, wires the feed list, the tabs and the web view, loads indexUrl, then builds the
     * bottom menu from cache or through getMenus. The intent extra menusver must be present,
     * because it is compared with equals below.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initComponent() {
        // 获取初始的URL以及菜单版本
        Intent intent = this.getIntent();
        if (intent != null) {
            indexUrl = intent.getStringExtra("indexurl");
            menusver = intent.getStringExtra("menusver");
        }

        // 百度定位初始化
        mLocationClient = ((EforpApplication) getApplication()).mLocationClient;
        ((EforpApplication) getApplication()).mLocationClient = mLocationClient;

        swsbqd_image_shanghudao = (Button) this
                .findViewById(R.id.swsbqd_image_shanghudao);
        swsbqd_image_zhongwutui = (Button) this
                .findViewById(R.id.swsbqd_image_zhongwutui);
        swsbqd_image_xiawudao = (Button) this
                .findViewById(R.id.swsbqd_image_xiawudao);
        swsbqd_image_xiawutui = (Button) this
                .findViewById(R.id.swsbqd_image_xiawutui);

        relativeLayout01 = (RelativeLayout) this
                .findViewById(R.id.RelativeLayout01);
        relativeLayout02 = (RelativeLayout) this
                .findViewById(R.id.RelativeLayout02);
        relativeLayout03 = (RelativeLayout) this
                .findViewById(R.id.RelativeLayout03);
        relativeLayout04 = (RelativeLayout) this
                .findViewById(R.id.RelativeLayout04);

        qd_Text_SWDS = (TextView) this.findViewById(R.id.Qd_Text_SWDS);
        qd_Text_SWDD = (TextView) this.findViewById(R.id.Qd_Text_SWDD);
        qd_Text_SWTS = (TextView) this.findViewById(R.id.Qd_Text_SWTS);
        qd_Text_SWTD = (TextView) this.findViewById(R.id.Qd_Text_SWTD);

        qd_Text_XWDS = (TextView) this.findViewById(R.id.Qd_Text_XWDS);
        qd_Text_XWDD = (TextView) this.findViewById(R.id.Qd_Text_XWDD);
        qd_Text_XWTS = (TextView) this.findViewById(R.id.Qd_Text_XWTS);
        qd_Text_XWTD = (TextView) this.findViewById(R.id.Qd_Text_XWTD);

        qD_Loading = (TextView) findViewById(R.id.QD_Loading);
        qD_LinearLayout01 = (LinearLayout) findViewById(R.id.QD_LinearLayout01);

        title_Image_life = (ImageView) this.findViewById(R.id.Title_Image_life);
        title_Image_right = (ImageView) this
                .findViewById(R.id.Title_Image_right);
        title_Text_content = (TextView) this
                .findViewById(R.id.Title_Text_content);

        // The right title icon is hidden on this screen. The left one opens the post editor
        // through onClickListener.
        title_Image_right.setVisibility(View.GONE);
        qD_Text_time = (TextView) findViewById(R.id.QD_Text_time);
        /**
         * 为签到按钮添加点击收听(上班签到OR下班签到)
         */
        swsbqd_image_shanghudao.setOnClickListener(onClickListener);
        // All four check-in buttons share onClickListener, which dispatches on the view id.
        swsbqd_image_zhongwutui.setOnClickListener(onClickListener);
        swsbqd_image_xiawudao.setOnClickListener(onClickListener);
        swsbqd_image_xiawutui.setOnClickListener(onClickListener);
        // 为添加动态按钮添加点击收听(公司动态中的)
        title_Image_life.setOnClickListener(onClickListener);

        mainLayout = (LinearLayout) this.findViewById(R.id.main_linear);
        listLayout = (FrameLayout) this.findViewById(R.id.main_listview);
        qdLyout = (LinearLayout) this.findViewById(R.id.main_qd);
        // The company feed is the starting tab, matching type's default "comp".
        title_Text_content.setText("公司动态");
        //构建动态消息view
        dynamicView = new DynamicView(this);

        menusLinearLayout = (LinearLayout) this.findViewById(R.id.ll_menus);
        menusLinearLayout.setBackgroundResource(R.drawable.bg_menu);
        // Brought to front so the menu bar draws over the panels that share its parent.
        menusLinearLayout.bringToFront();
        pullDownView = (PullDownView) findViewById(R.id.orderlist);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata); // 没有数据
        nodata_tv = (TextView) findViewById(R.id.nodata_tv);
        listView = pullDownView.getListView();
        listView.setDivider(null);
        // The divider drawable is removed, but a 10-pixel gap is kept between rows.
        listView.setDividerHeight(10);
        listView.setPadding(10, 0, 10, 10);
        // 显示垂直滚动条
        listView.setVerticalScrollBarEnabled(true);
        // initList attaches listeners to listView, so it must run after getListView has assigned
        // it.
        initList();
        radioGroup = (RadioGroup) this.findViewById(R.id.main_group);
        radioGroup.setOnCheckedChangeListener(this);
        gsdt = (RadioButton) this.findViewById(R.id.gsdt);
        tddt = (RadioButton) this.findViewById(R.id.tddt);
        kqqd = (RadioButton) this.findViewById(R.id.kqqd);
        // The adapter starts with an empty list. Rows arrive through updateDatas in requestData.
        datas = new ArrayList<DynamicMessage>();
        adapter = new DynicAdapter(datas, this);
        listView.setAdapter(adapter);
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            // Pull-to-refresh restarts from page 1 with a new list, so the response replaces the
            // shown rows instead of appending to them.
            @Override
            public void onRefresh() {
                pageNum = 1;
                datas = new ArrayList<DynamicMessage>();
                requestData();
            }

            // Load-more advances the page first, and past PageCount it stops auto-fetch instead of
            // requesting. Example: PageCount 3 with pageNum 3 becomes pageNum 4, so the footer is
            // removed and the "no more" toast shows.
            @Override
            public void onMore() {
                pageNum++;
                if (pageNum <= PageCount) {
                    requestData();
                } else {
                    pullDownView.removeFootView();
                    pullDownView.enableAutoFetchMore(false, 1);
                    Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // 初始化webView
        webView = (ProgressWebView) this.findViewById(R.id.webview_cordova);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {

            // Links containing "__type" are handed to DownloadUtil as attachments, and returning
            // true stops the WebView from loading them. Any other link returns false and loads in
            // place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean result = false;
                if (url.indexOf("__type") > -1) {
                    System.out.println("url===" + url);
                    DownloadUtil.downloadAppendix(url, myActivity, "附件", "网络附件");
                    result = true;
                }
                return result;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressDialog();
                // History is cleared only after the page finishes, so the new page is kept as the
                // first entry. The flag is reset so later in-page navigation keeps its history.
                if (isClearHistory) {
                    // 清除网页访问记录
                    webView.clearHistory();
                    isClearHistory = false;
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });
        // 按返回键让cordova来处理
        webView.bindButton(true);

        // The back key is bound to Cordova so the page sees it. onKeyDown still decides between
        // going back and asking to exit.
        webView.bindButton(KeyEvent.KEYCODE_BACK, true, true);

        // Cordova's config is loaded before the first loadUrl.
        Config.init(this);

        webView.loadUrl(indexUrl);
        System.out.println("indexUrl:--->" + indexUrl);
        // 获取菜单
        if (menusver.equals(PreferenceUtils.getMenusver())) {
            // The cached JSON is parsed the same way as in getMenus: ret must be 1 and menu must
            // be an array. Each item's leafmenus become sub-menus, which carry no selected image.
            // Any other case shows the load-failure toast and leaves menuList unchanged.
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(PreferenceUtils.getMenusver_Url());
                if (jsonObject.optInt("ret") == 1) {
                    JSONArray menuJsonArray = jsonObject.optJSONArray("menu");
                    if (menuJsonArray != null) {
                        menuList = new ArrayList<Menu>();
                        for (int i = 0; i < menuJsonArray.length(); i++) {
                            Menu menu = new Menu();
                            JSONObject menuItem = menuJsonArray.optJSONObject(i);

                            menu.setMenuId(menuItem.optString("menuid"));
                            menu.setTitle(menuItem.optString("title"));
                            menu.setImageURL(menuItem.optString("imgurl"));
                            menu.setSelectedImageURL(menuItem.optString(
                                    "selimgurl"));
                            menu.setUrl(menuItem.optString("url"));
                            menu.setType(menuItem.optString("type"));
                            // setSubMenu is called only when leafmenus is present in the item.
                            List<Menu> subMenus = new ArrayList<Menu>();
                            JSONArray subMenusJsonArray = menuItem
                                    .optJSONArray("leafmenus");

                            if (subMenusJsonArray != null) {
                                for (int j = 0; j < subMenusJsonArray
                                        .length(); j++) {
                                    Menu subMenu = new Menu();
                                    JSONObject subMenuItem = subMenusJsonArray
                                            .optJSONObject(j);

                                    subMenu.setMenuId(subMenuItem.optString(
                                            "menuid"));
                                    subMenu.setTitle(subMenuItem.optString(
                                            "title"));
                                    subMenu.setImageURL(subMenuItem.optString(
                                            "imgurl"));
                                    subMenu.setUrl(subMenuItem.optString("url"));
                                    subMenu.setType(subMenuItem.optString(
                                            "type"));

                                    subMenus.add(subMenu);
                                }
                                menu.setSubMenu(subMenus);
                            }
                            menuList.add(menu);
                        }
                        // On this cached path createMenus runs directly on the calling thread,
                        // with no worker thread involved.
                        createMenus();
                    } else {
                        showToastMessage(myActivity, "底部菜单加载失败");
                    }
                } else {
                    showToastMessage(myActivity, "底部菜单加载失败");
                    String errorMessage = jsonObject.optString("msg");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Utils.print("获取菜单报错：" + errorMessage);
                    }
                }
            } catch (JSONException e) {
                showToastMessage(myActivity, "底部菜单加载失败");
                Utils.print("错误＝＝" + e);
            }

        } else {
            // No matching cached version: fetch from the server, which also stores the result for
            // the next start.
            getMenus();
        }

    }

    // 动态消息数据请求

    private void requestData() {
        // Requests one page of the feed. The p parameter carries URL-encoded {token,
        // function:"getdynlist"} and b carries {Type, pageindex, pagesize:10}. If building them
        // throws, httpGetURL stays empty. The response appends to datas, so callers that start
        // over reset pageNum and datas first.
        String requestURL = com.bradatro.eforp.service.Config.URL_API_SERVER
                + com.bradatro.eforp.service.Config.URL_GET_RELEASE + "?p=";
        String httpGetURL = "";
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonObject.putOpt("function", "getdynlist");
            jsonObject2.putOpt("Type", type);
            jsonObject2.putOpt("pageindex", pageNum);
            jsonObject2.putOpt("pagesize", 10);
            String jsonParam1 = jsonObject.toString();
            String jsonParam2 = jsonObject2.toString();
            Utils.print("loginURL===" + requestURL + "&b=" + jsonParam2);
            // 对json字符串编码
            httpGetURL = requestURL + URLEncoder.encode(jsonParam1, "UTF-8")
                    + "&b=" + URLEncoder.encode(jsonParam2, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
            @Override
            public void responseListener(String result) {
                Utils.print("result==" + result);

                // Both the refresh and the load-more indicators are stopped on every response,
                // whichever one started the request.
                pullDownView.RefreshComplete();
                pullDownView.notifyDidMore();
                hideProgressDialog();
                if (!Utils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A ret equal to the string "0" means no data. On page 1 the empty-state
                        // view shows the server message; on later pages it is only a toast, so
                        // rows already loaded stay visible.
                        if (json.get("ret").equals("0")) {
                            if (pageNum > 1) {
                                Toast.makeText(myActivity, json.getString("msg"), Toast.LENGTH_LONG).show();
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                nodata_tv.setText(json.getString("msg"));
                            }
                        } else {

                            JSONObject businessdata = json
                                    .getJSONObject("businessdata");
                            // PageCount is refreshed from every page. Example: pageNum 2 with
                            // PageCount 5 keeps the footer and auto-fetch, while pageNum 6 with
                            // PageCount 5 removes them and shows the toast.
                            PageCount = businessdata.getInt("PageCount");
                            if (pageNum <= PageCount) {
                                pullDownView.addFootView();
                                pullDownView.enableAutoFetchMore(true, 1);
                            } else {
                                pullDownView.removeFootView();
                                pullDownView.enableAutoFetchMore(false, 1);
                                Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                            // Datas arrives as a JSON string and Gson converts it into
                            // DynamicMessage objects. serializeNulls affects only serialization,
                            // not this parse.
                            List<DynamicMessage> tempDynamicMessages = new GsonBuilder()
                                    .serializeNulls().create()
                                    .fromJson(businessdata.getString("Datas"),
                                            new TypeToken<ArrayList<DynamicMessage>>() {
                                            }.getType());
                            // An empty page also ends auto-fetch, even when PageCount says more
                            // pages exist.
                            if (tempDynamicMessages.size() == 0) {
                                pullDownView.removeFootView();
                                pullDownView.enableAutoFetchMore(false, 1);
                            }
                            // Rows are appended, then the whole list is handed to the adapter. The
                            // empty-state view is hidden once any page succeeds.
                            datas.addAll(tempDynamicMessages);
                            adapter.updateDatas(datas);
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastMessage(myActivity, getString(R.string.networ_anomalies));
                    // 加载更多失败时, 下次仍请求这一页
                    if (pageNum > 1) {
                        pageNum--;
                    }
                }
            }
        }, false);
    }

    /**
     * Adds memory and bandwidth handling to the feed list: recycled rows drop their images, and
     * the shared image request queue pauses during flings.
     */
    @SuppressLint("NewApi")
    private void initList() {
        // 滚动的时候不让加载图片，停止滚动的时候再加载图片
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                // Each row's tag must be a DynicAdapter.Holder whose gridLayout holds only
                // ImageViews. Recycled rows lose their bitmaps and hide the image slots, so no
                // stale picture shows before the adapter rebinds them.
                DynicAdapter.Holder holder = (DynicAdapter.Holder) view.getTag();
                int childCount = holder.gridLayout.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    ImageView child = (ImageView) holder.gridLayout.getChildAt(j);
                    child.setImageBitmap(null);
                    child.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isInit = true;
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Restarting the shared HttpUtil queue when scrolling stops lets deferred
                        // image loads run, and stopping it during a fling skips loading images for
                        // rows flying past. Touch scrolling leaves the queue as it is.
                        HttpUtil.requestQueue.start();
                        break;
                    case SCROLL_STATE_FLING:
                        HttpUtil.requestQueue.stop();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Forwarded so ScrollOverListView still receives scroll positions through this
                // listener.
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }


    /**
     * 创建菜单
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void createMenus() {
        // Rebuilds the bar from menuList. Old views are removed first so positions and view ids
        // start at 0 again. Width 0 with weight 1 gives each item an equal share; with 4 menus
        // each gets a quarter.
        this.menusLinearLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // 遍历获取到的菜单
        if (menuList != null) {
            for (int i = 0; i < menuList.size(); i++) {
                // Only the first menu decides the starting panel: "app" shows the native feed and
                // requests it, while any other type shows the web view already loaded with
                // indexUrl.
                if (i == 0) {
                    Menu menu = menuList.get(i);
                    if (menu.getType().equals("app")) {
                        this.mainLayout.setVisibility(View.VISIBLE);
                        this.webView.setVisibility(View.GONE);
                        gsdt.setChecked(true);
                        requestData();

                    } else if (menu.getType().equals("url")) {
                        this.mainLayout.setVisibility(View.GONE);
                        this.webView.setVisibility(View.VISIBLE);
                    } else {
                        this.mainLayout.setVisibility(View.GONE);
                        this.webView.setVisibility(View.VISIBLE);
                    }
                }

                View menuView = LayoutInflater.from(this).inflate(
                        R.layout.view_menu1, null);
                // The view id is the menu's position. Click handling, badges and cached icon file
                // names all use it as an index into menuList.
                menuView.setId(i);
                initMenuView(menuView, this.menuList.get(i));
                this.menusLinearLayout.addView(menuView, params);
            }
            // 获取消息数量
            getMessageInfo();
            hideProgressDialog();
        }
    }

    /**
     * 根据菜单信息初始化View
     *
     * @param menuView
     * @param menu
     */
    private void initMenuView(final View menuView, Menu menu) {


        // Sets the title, using "更多" when it is empty, and loads the two icon images
        // asynchronously. Each loaded bitmap is cached to a file named by position, for example
        // PATH_TEMP + "icon_menu_selected2" for the third menu, and the click handler decodes that
        // file later. Position 0 starts out selected.
        final ImageView menuIconImageView = (ImageView) menuView
                .findViewById(R.id.iv_menu_icon);
        menuIconImageView.setImageResource(R.drawable.icon_menu_normal);
        final TextView menuTitleTextView = (TextView) menuView
                .findViewById(R.id.tv_menu_title);
        if (TextUtils.isEmpty(menu.getTitle())) {
            menuTitleTextView.setText("更多");
        } else {
            menuTitleTextView.setText(menu.getTitle());
        }


        System.out.println("显示的图片1：" + menu.getSelectedImageURL());
        // Without a selected-image URL nothing is cached or changed here, so position 0 keeps the
        // normal icon and the default text color.
        if (!TextUtils.isEmpty(menu.getSelectedImageURL())) {
            HttpUtil.imageRequest(null, R.drawable.icon_menu_normal, menu
                    .getSelectedImageURL(), new HttpUtil.LoadImageResule() {

                @Override
                public void loadResult(Bitmap bitmap) {
                    // Even when the image fails to load, position 0 is marked as selected, using
                    // the bundled selected icon and orange text.
                    if (bitmap != null) {
                        Utils.saveOrUpdateFile(bitmap, com.bradatro.eforp.service.Config.PATH_TEMP
                                + "icon_menu_selected" + menuView.getId());
                        if (menuView.getId() == 0) {
                            menuIconImageView.setImageBitmap(bitmap);

                            menuTitleTextView.setTextColor(getResources()
                                    .getColor(R.color.sys_text_orange));
                        }
                    } else {
                        if (menuView.getId() == 0) {
                            menuIconImageView
                                    .setImageResource(R.drawable.icon_menu_selected);

                            menuTitleTextView.setTextColor(getResources()
                                    .getColor(R.color.sys_text_orange));
                        }
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(menu.getImageURL())) {
            HttpUtil.imageRequest(null, R.drawable.icon_menu_normal, menu
                    .getImageURL(), new HttpUtil.LoadImageResule() {
                @Override
                public void loadResult(Bitmap bitmap) {
                    if (bitmap != null) {
                        Utils.saveOrUpdateFile(bitmap, com.bradatro.eforp.service.Config.PATH_TEMP
                                + "icon_menu_normal" + menuView.getId());
                        // Positions other than 0 show the normal image, and position 0 keeps its
                        // selected look.
                        if (menuView.getId() != 0) {
                            menuIconImageView.setImageBitmap(bitmap);
                        }
                    } else {
                        if (menuView.getId() != 0) {
                            menuIconImageView
                                    .setImageResource(R.drawable.icon_menu_normal);
                        }
                    }
                }
            });
        } else {
            // No normal-image URL: positions other than 0 keep the bundled normal icon and nothing
            // is cached.
            if (menuView.getId() != 0) {
                menuIconImageView
                        .setImageResource(R.drawable.icon_menu_normal);
            }
        }
        menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's id is its position in menuList.
                Menu menu = menuList.get(v.getId());

                // Unread counts are refreshed on every menu click.
                getMessageInfo();


                if (menu.getType().equals("app")) {
                    MainActivity.this.webView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    // The feed is requested only when nothing is loaded yet, so switching back
                    // keeps the current rows and page.
                    if (datas == null || datas.size() == 0) {
                        requestData();
                    }

                } else {
                    // Web menus set isClearHistory before loading, so once the page finishes, back
                    // from it leads to the exit prompt instead of the previous menu's pages.
                    isClearHistory = true;

                    System.out.println("要显示的网页===" + menu.getUrl());
                    webView.loadUrl(menu.getUrl());
                    List<Menu> subMenus = menu.getSubMenu();
                    if (subMenus != null && subMenus.size() > 0) {
                        // Menus with sub-items also open the sub-menu popup anchored on the
                        // clicked view.
                        new PopupWindowSubMenus(MainActivity.this, subMenus, v)
                                .showing();
                    }
                    mainLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                }
                ImageView menuIconImageView = (ImageView) v
                        .findViewById(R.id.iv_menu_icon);
                final TextView textView = (TextView) v
                        .findViewById(R.id.tv_menu_title);
                File selectedButtonFile;

                System.out.println("文件路径：" + com.bradatro.eforp.service.Config.PATH_TEMP
                        + "icon_menu_selected" + v.getId());

                // The selected icon comes from the file cached by initMenuView. A missing or empty
                // file falls back to the bundled selected drawable.
                selectedButtonFile = new File(com.bradatro.eforp.service.Config.PATH_TEMP
                        + "icon_menu_selected" + v.getId());
                if (selectedButtonFile.exists()
                        && selectedButtonFile.length() > 0) {
                    Bitmap selectedBitmap = BitmapFactory
                            .decodeFile(selectedButtonFile.getAbsolutePath());
                    menuIconImageView.setImageBitmap(selectedBitmap);
                } else {
                    menuIconImageView
                            .setImageResource(R.drawable.icon_menu_selected);
                }

                textView.setTextColor(getResources().getColor(
                        R.color.sys_text_orange));
                // Every other position is reset to its cached normal icon and the default text
                // color. This assumes the bar's children still line up one-to-one with menuList.
                for (int i = 0; i < menuList.size(); i++) {
                    if (i != v.getId()) {
                        View otherMenuView = menusLinearLayout.getChildAt(i);
                        ImageView otherMenuIconImageView = (ImageView) otherMenuView
                                .findViewById(R.id.iv_menu_icon);
                        final TextView text = (TextView) otherMenuView
                                .findViewById(R.id.tv_menu_title);
                        File normalButtonFile = new File(com.bradatro.eforp.service.Config.PATH_TEMP
                                + "icon_menu_normal" + i);
                        if (normalButtonFile.exists()
                                && normalButtonFile.length() > 0) {
                            Bitmap normalBitmap = BitmapFactory
                                    .decodeFile(normalButtonFile
                                            .getAbsolutePath());
                            otherMenuIconImageView.setImageBitmap(normalBitmap);
                        } else {
                            otherMenuIconImageView
                                    .setImageResource(R.drawable.icon_menu_normal);
                        }

                        text.setTextColor(getResources().getColor(R.color.hei));
                    }
                }
            }
        });
    }

    /**
     * 获取菜单
     */
    private void getMenus() {
        // Fetches the menu JSON with {token} in p. The callback needs a non-null result because it
        // calls isEmpty on it. Parsing runs on a new thread and reports through a Handler created
        // in the callback: message 1 stores the version and builds the bar, and message 0 shows a
        // failure toast.
        String getMenusURL = com.bradatro.eforp.service.Config.URL_API_SERVER
                + com.bradatro.eforp.service.Config.URL_GET_MENUS + "?p=";
        String httpGetURL = null;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());

            String jsonParam = jsonObject.toString();
            Utils.print("获取底部菜单：" + getMenusURL);
            // 对json字符串编码
            httpGetURL = getMenusURL + URLEncoder.encode(jsonParam, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
            @Override
            public void responseListener(final String result) {
                Utils.print("result==" + result);
                hideProgressDialog();
                if (result.isEmpty()) {
                    showToastMessage(myActivity, getString(R.string.networ_anomalies));
                } else {
                    // The Handler binds to the looper of the thread running this callback, so
                    // createMenus and the toast run there rather than on the parsing thread.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            switch (msg.what) {
                                case 1:
                                    // 菜单数据下载完成
                                    // 保存版本信息并且创建菜单
                                    PreferenceUtils.setMenusver(menusver,
                                            result);
                                    createMenus();
                                    break;
                                // Case 0 falls through to default, which does nothing more.
                                case 0:
                                    showToastMessage("获取菜单项失败");
                                default:
                                    break;
                            }
                        }

                    };
                    // 解析菜单数据进行封装
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                if (jsonObject.optInt("ret") == 1) {
                                    JSONArray menuJsonArray = jsonObject
                                            .optJSONArray("menu");
                                    if (menuJsonArray != null) {
                                        // menuList is assigned on the worker thread before the
                                        // message is sent. createMenus reads it once the handler
                                        // receives message 1.
                                        menuList = new ArrayList<Menu>();
                                        for (int i = 0; i < menuJsonArray
                                                .length(); i++) {
                                            Menu menu = new Menu();
                                            JSONObject menuItem = menuJsonArray
                                                    .optJSONObject(i);

                                            menu.setMenuId(menuItem
                                                    .optString("menuid"));
                                            menu.setTitle(menuItem
                                                    .optString("title"));
                                            menu.setImageURL(menuItem
                                                    .optString("imgurl"));
                                            menu.setSelectedImageURL(menuItem
                                                    .optString("selimgurl"));
                                            menu.setUrl(menuItem
                                                    .optString("url"));
                                            menu.setType(menuItem
                                                    .optString("type"));
                                            List<Menu> subMenus = new ArrayList<Menu>();
                                            JSONArray subMenusJsonArray = menuItem
                                                    .optJSONArray("leafmenus");

                                            if (subMenusJsonArray != null) {
                                                for (int j = 0; j < subMenusJsonArray
                                                        .length(); j++) {
                                                    Menu subMenu = new Menu();
                                                    JSONObject subMenuItem = subMenusJsonArray
                                                            .optJSONObject(j);

                                                    subMenu.setMenuId(subMenuItem
                                                            .optString("menuid"));
                                                    subMenu.setTitle(subMenuItem
                                                            .optString("title"));
                                                    subMenu.setImageURL(subMenuItem
                                                            .optString("imgurl"));
                                                    subMenu.setUrl(subMenuItem
                                                            .optString("url"));
                                                    subMenu.setType(subMenuItem
                                                            .optString("type"));

                                                    subMenus.add(subMenu);
                                                }
                                                menu.setSubMenu(subMenus);
                                            }
                                            menuList.add(menu);
                                        }
                                        // 开始加载菜单数据
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }

                                } else {
                                    // For a non-1 ret the failure is reported and the server's msg
                                    // is logged when present.
                                    handler.sendEmptyMessage(0);

                                    String errorMessage = jsonObject
                                            .optString("msg");
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        Utils.print("获取菜单报错：" + errorMessage);
                                    }
                                }
                            } catch (JSONException e) {
                                handler.sendEmptyMessage(0);
                                Utils.print("错误＝＝" + e);
                            }
                        }
                    }.start();
                }
            }
        }, true);
    }

    /**
     * 获取各个子模块的消息数量
     */
    private void getMessageInfo() {

        // Fetches per-menu unread counts with {token} in p and updates the badge on the matching
        // bar item. It is called after createMenus and on each menu click. With ret 1 the response
        // must contain a messageinfo array.
        String getMessageInfoURL = com.bradatro.eforp.service.Config.URL_API_SERVER
                + com.bradatro.eforp.service.Config.URL_GET_MESSAGE_INFO + "?p=";
        String httpGetURL = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            String jsonParam = jsonObject.toString();
            Utils.print("获取关于我条数" + getMessageInfoURL);
            // 对json字符串编码
            httpGetURL = getMessageInfoURL + URLEncoder.encode(jsonParam, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
            @Override
            public void responseListener(final String result) {

                Utils.print("result==" + result);
                hideProgressDialog();
                if (result.isEmpty()) {
                    showToastMessage(myActivity, getString(R.string.networ_anomalies));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("ret") == 1) {

                            JSONArray messageInfoJsonArray = jsonObject
                                    .optJSONArray("messageinfo");

                            // Each entry is matched by menuid against menuList, and the first
                            // match gets the badge. Example: {"menuid":"m2","number":3} with m2 at
                            // position 1 shows "3" on the second item. A number of 0 or a missing
                            // number hides the badge, and entries with no matching menu are
                            // skipped.
                            for (int i = 0; i < messageInfoJsonArray.length(); i++) {
                                JSONObject messageInfoItem = messageInfoJsonArray
                                        .optJSONObject(i);
                                String menuId = messageInfoItem
                                        .optString("menuid");
                                int number = messageInfoItem.optInt("number");

                                if (menuList != null) {
                                    for (int j = 0; j < menuList.size(); j++) {
                                        Menu menu = menuList.get(j);
                                        if (menuId.equals(menu.getMenuId())) {
                                            TextView numberTextView = (TextView) menusLinearLayout
                                                    .getChildAt(j)
                                                    .findViewById(
                                                            R.id.tv_number);

                                            if (number > 0) {

                                                numberTextView.setText(number + "");
                                                numberTextView
                                                        .setVisibility(View.VISIBLE);
                                            } else {

                                                numberTextView
                                                        .setVisibility(View.GONE);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }


                        } else {
                            // Other ret values show the server msg as a toast when one is present.
                            String errorMessage = jsonObject.optString("msg");
                            if (!TextUtils.isEmpty(errorMessage)) {
                                Toast.makeText(MainActivity.this,
                                        errorMessage, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false);
    }

    /**
     * 检查APP更新
     */
    private void checkAppUpdate() {
        // Runs only when Eforp.isUpdateApp is true. The dialog names the version stored in
        // preferences, and only the positive button starts the download.
        if (Eforp.isUpdateApp) {
            this.showAlertDialog("发现新版本",
                    "新版本" + PreferenceUtils.getVersion() + "已经推出，马上去升级吧！",
                    "马上升级", "忽略本次", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadAndInstallApk();
                        }
                    }, null);
        }
    }

    /**
     * 下载安装APK
     */
    private void downloadAndInstallApk() {
        // Downloads the APK on a new thread to PATH_TEMP + "quqi.apk" and installs it once a path
        // is returned. Progress callbacks come from the download thread, so they only update
        // progress and post to this handler, which was created on the calling thread and updates
        // the notification there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (progress == 100) {
                    NotificationPrompt.dismissNotification();
                } else {
                    NotificationPrompt.showNotification(progress);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                try {
                    NotificationPrompt.showNotification(progress);
                    String filePath = DownloadUtil.downloadFile(
                            PreferenceUtils.getAppDownloadURL(), new File(
                                    com.bradatro.eforp.service.Config.PATH_TEMP + "quqi.apk"),
                            new DownloadUtil.HttpClientPostCallbackHandler() {

                                @Override
                                public void onPostData(int loadProgress) {
                                    // Only increases are posted, so repeated or lower values
                                    // create no messages. Example: callbacks 10, 10, 25 post two
                                    // messages. At 100 the handler dismisses the notification
                                    // instead of showing it.
                                    if (loadProgress > progress) {
                                        progress = loadProgress;
                                        handler.sendMessage(android.os.Message
                                                .obtain());
                                    }
                                }
                            });
                    // A null path means there is no file to install. IOExceptions are only
                    // printed.
                    if (filePath != null) {
                        Eforp.installApk(new File(filePath));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the start of the web history, back asks before exiting. Otherwise back goes one page
        // back in the web view and is consumed, and if that fails the default handling runs. Only
        // the web view's history is checked, whichever panel is visible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.startOfHistory()) {
                showAlertDialog("提示", "确定要退出程序吗？", "确定",
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 取消推送
                                NotificationPrompt.dismissNotification();
                                // 退出应用
                                exitApp();
                            }
                        }, null);
                return true;
            } else {
                if (webView.backHistory()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fires Cordova's pause document event in the page and pauses the plugins; onResume
        // mirrors this. The try/catch inside the script keeps a page without cordova from raising
        // an error.
        webView.loadUrl(
                "javascript:try{cordova.fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};");

        if (webView.pluginManager != null) {
            webView.pluginManager.onPause(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume event and the plugin resume run only when the web view exists.
        if (webView != null) {
            webView.loadUrl(
                    "javascript:try{cordova.fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};");

            if (webView.pluginManager != null) {
                webView.pluginManager.onResume(true);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Clears the TY flag set in onMainCreate before the base class tears down.
        PreferenceUtils.setTY(false);
        super.onDestroy();
    }

    /********************************** Cordova 接口实现增加的方法 *****************************************/
    /**
     * The webview for our app
     */
    private ProgressWebView webView;
    /**
     * Cordova bookkeeping: keepRunning is saved into activityResultKeepRunning and set to false
     * when a plugin starts an activity for a result, and activityResultCallback receives that
     * result in onActivityResult.
     */
    private Object keepRunning;
    private CordovaPlugin activityResultCallback;
    private Object activityResultKeepRunning;

    /**
     * 获取cordova WebView
     *
     * @return
     */
    public CordovaWebView getWebView() {
        // Returns the layout's ProgressWebView as Cordova's CordovaWebView.
        return this.webView;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
                                       int requestCode) {
        // The plugin is remembered before launching so onActivityResult can route the result back
        // to it. A null command still replaces any earlier callback.
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;
        if (command != null) {
            this.keepRunning = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Only the "exit" message finishes the activity, and every message returns null.
        if ("exit".equals(id)) {
            super.finish();
        }
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        // No executor is supplied here; callers get null.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // The plugin that last launched an activity receives every result first, including the
        // post editor's. The callback is not cleared afterwards.
        CordovaPlugin callback = this.activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }

        // 发布动态返回后刷新列表
        if (requestCode == typeIntent) {
            // The editor's "type" extra defaults to true, so a result without it also reloads the
            // feed from page 1 and scrolls to the top. The intent must be non-null on this path.
            Utils.print("发布新动态执行刷新,,,,," + intent.getBooleanExtra("type", true));
            if (intent.getBooleanExtra("type", true)) {
                pageNum = 1;
                datas = new ArrayList<DynamicMessage>();
                requestData();
                listView.setSelection(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 定位取得
     *
     * @param type
     * @param msg
     */
    public static void dingwei(int type, String msg) {
        // Static entry point for location results. msg must not be null and is split on "|":
        // fields 0 and 1 are coordinates, field 2 the result code, field 3 the address text. An
        // empty msg means failure, code 161 fills the WiFi or cell slot by network type, and code
        // 61 fills the GPS slot after reverse geocoding. It updates the views bound by the latest
        // showDingwei.
        typeData = type;
        Utils.print("定位结果:" + type + msg);

        // typeAPN 1 is treated as WiFi, and 2 or 3 as cellular, in the branches below.
        int typeAPN = WinJudgeUtil.getAPNType(myActivity);
        String[] locationFields = msg.split("\\|");
        boolean locGpsEnable = WinJudgeUtil.isGpsEnable(myActivity);

        // On failure location stops and the row for the current network is marked as failed. The
        // timer loop also stops when GPS is off, since no GPS result can follow. The GPS row shows
        // failure unless Utils.getKaifa returns true.
        if (Utils.isEmpty(msg)) {
            EforpApplication.stop();
            // 如果是WiFi定位
            if (typeAPN == 1) {
                min_Dingwei_Text_WIFI.setText("定位失败,请您换个位置重新定位");
                min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
            }
            // 如果是基站定位
            if (typeAPN == 2 || typeAPN == 3) {
                min_Dingwei_Text_Mobile.setText("定位失败,请您换个位置重新定位");
                min_Dingwei_Progress_Mobile.setVisibility(View.GONE);
            }

            if (!locGpsEnable) {
                flag = false;
                EforpApplication.stop();
            }
            if (!Utils.getKaifa(myActivity)) {
                min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                min_Dingwei_Text_GPS.setText("定位失败,请您换个位置重新定位");
            }

        } else if (locationFields[2].equals("161")) {
            // 如果是WiFi定位
            if (typeAPN == 1) {
                // For a network result the whole raw string is kept for submitting, but only the
                // address field is shown.
                dingweiWIFI = msg;
                min_Dingwei_Text_WIFI.setText(locationFields[3]);
                min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
            }
            // 如果是基站定位
            if (typeAPN == 2 || typeAPN == 3) {
                dingweiMobile = msg;
                min_Dingwei_Text_Mobile.setText(locationFields[3]);
                min_Dingwei_Progress_Mobile.setVisibility(View.GONE);
            }
            // With GPS off there is nothing more to wait for, so location stops. With GPS on it
            // keeps running for a GPS fix.
            if (!locGpsEnable) {
                EforpApplication.stop();
            }
        } else if (locationFields[2].equals("61")) {
            // A GPS result stops location and the timeout loop at once. When Utils.getKaifa
            // returns true the fix is dropped and the GPS row is left as it is.
            EforpApplication.stop();
            flag = false;
            if (!Utils.getKaifa(myActivity)) {
                // GPS定位结果
                dingweiGPS = msg;
                // Reverse geocoding through the Baidu geocoder web API, with location set to field
                // 0, field 1 in gcj02ll to match tempcoor.
                String httpGetURL = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=YOUR_BAIDU_AK&sn=&coordtype=gcj02ll&location="
                        + locationFields[0] + "," + locationFields[1] + "&pois=0";
                Utils.print("GPS坐标反解析===" + httpGetURL);
                HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
                    @Override
                    public void responseListener(String result) {
                        Utils.print("GPS坐标反解析结果==" + result);
                        hideProgressDialog();
                        if (!Utils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                JSONObject resultJson = new JSONObject(json
                                        .optString("result", "{}"));
                                // Status 0 is success: the formatted address is appended directly
                                // to the raw GPS string and shown. Any other status restarts
                                // location with the last check-in kind, and because flag stays
                                // false the timeout loop does not restart.
                                if (json.optInt("status") == 0) {
                                    dingweiGPS = dingweiGPS
                                            + resultJson.optString("formatted_address");
                                    min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                                    min_Dingwei_Text_GPS.setText(resultJson
                                            .optString("formatted_address"));
                                } else {
                                    EforpApplication.start(typeData);
                                    Toast.makeText(myActivity,
                                            "GPS坐标转换失败." + "重新定位...",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty response only shows a toast, and location stays stopped.
                            Toast.makeText(myActivity,
                                    "GPS坐标解析失败,请重新点击", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, false);
            }
        }
    }

    /**
     * 定位参数配置
     */
    private void InitLocation() {
        // Configures the shared client before every start: high accuracy, gcj02 coordinates, a fix
        // every 1000 ms, and address lookup enabled.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }


    /**
     * Opens the full-screen location dialog for check-in kind type (1 to 4) and starts location.
     * With no network (typeAPN -1) it only shows a toast. Views are looked up into static fields
     * so dingwei, the handler and onClickListener can update them.
     */
    private void showDingwei(int type) {
        // 获取当前网络类型
        int typeAPN = WinJudgeUtil.getAPNType(myActivity);
        // 判断当前网络是否可用
        if (typeAPN == -1) {
            showToastMessage("当前网络不可用");
        } else {
            // When hosted inside a parent activity, the dialog is built on the parent.
            if (myActivity.getParent() != null) {
                dlg = new AlertDialog.Builder(myActivity.getParent()).create();
            } else {
                dlg = new AlertDialog.Builder(myActivity).create();
            }
            // show() comes before setContentView on the window, so the custom layout replaces the
            // dialog's default content and the lookups below search that layout.
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.main_dingwei_view);
            // 定位控件
            min_Dingwei_Relative_GPS = (RelativeLayout) window
                    .findViewById(R.id.Min_Dingwei_Relative_GPS);
            min_Dingwei_Progress_GPS = (ProgressBar) window
                    .findViewById(R.id.Min_Dingwei_Progress_GPS);
            min_Dingwei_Text_GPS = (TextView) window
                    .findViewById(R.id.Min_Dingwei_Text_GPS);
            min_Dingwei_Button_GPS = (Button) window
                    .findViewById(R.id.Min_Dingwei_Button_GPS);
            min_Dingwei_Image_GPS = (ImageView) window
                    .findViewById(R.id.Min_Dingwei_Image_GPS);
            min_Dingwei_Text_GPS_tishi = (TextView) window
                    .findViewById(R.id.Min_Dingwei_Text_GPS_tishi);
            min_Dingwei_Relative_WIFI = (RelativeLayout) window
                    .findViewById(R.id.Min_Dingwei_Relative_WIFI);
            min_Dingwei_Progress_WIFI = (ProgressBar) window
                    .findViewById(R.id.Min_Dingwei_Progress_WIFI);
            min_Dingwei_Text_WIFI = (TextView) window
                    .findViewById(R.id.Min_Dingwei_Text_WIFI);
            min_Dingwei_Button_WIFI = (Button) window
                    .findViewById(R.id.Min_Dingwei_Button_WIFI);
            min_Dingwei_View_03 = window
                    .findViewById(R.id.Min_Dingwei_View_03);
            min_Dingwei_Image_WIFI = (ImageView) window
                    .findViewById(R.id.Min_Dingwei_Image_WIFI);
            min_Dingwei_Text_WIFI_tishi = (TextView) window
                    .findViewById(R.id.Min_Dingwei_Text_WIFI_tishi);
            min_Dingwei_Relative_Mobile = (RelativeLayout) window
                    .findViewById(R.id.Min_Dingwei_Relative_Mobile);
            min_Dingwei_Progress_Mobile = (ProgressBar) window
                    .findViewById(R.id.Min_Dingwei_Progress_Mobile);
            min_Dingwei_Text_Mobile = (TextView) window
                    .findViewById(R.id.Min_Dingwei_Text_Mobile);
            min_Dingwei_Button_Mobile = (Button) window
                    .findViewById(R.id.Min_Dingwei_Button_Mobile);
            min_Dingwei_Image_Mobile = (ImageView) window
                    .findViewById(R.id.Min_Dingwei_Image_Mobile);
            min_Dingwei_Text_Mobile_tishi = (TextView) window
                    .findViewById(R.id.Min_Dingwei_Text_Mobile_tishi);
            min_Dingwei_Button_TiJiao = (Button) window
                    .findViewById(R.id.Min_Dingwei_Button_TiJiao);
            min_Dingwei_Button_Quxiao = (Button) window
                    .findViewById(R.id.Min_Dingwei_Button_Quxiao);
            LinearLayout min_Dingwei_Lin_GPS = (LinearLayout) window
                    .findViewById(R.id.Min_Dingwei_Lin_GPS);
            LinearLayout min_Dingwei_Lin_WIFi = (LinearLayout) window
                    .findViewById(R.id.Min_Dingwei_Lin_WIFI);
            LinearLayout min_Dingwei_Lin_Mobile = (LinearLayout) window
                    .findViewById(R.id.Min_Dingwei_Lin_Mobile);
            // 底层布局
            min_Dingwei_Lin_GPS.setPadding(20, 0, 0, 0);
            min_Dingwei_Lin_WIFi.setPadding(20, 0, 0, 0);
            min_Dingwei_Lin_Mobile.setPadding(20, 0, 0, 0);
            min_Dingwei_Text_GPS_tishi.setPadding(20, 0, 0, 0);
            min_Dingwei_Text_WIFI_tishi.setPadding(20, 0, 0, 0);
            min_Dingwei_Text_Mobile_tishi.setPadding(20, 0, 0, 0);

            // On WiFi the WiFi settings button, the cell row and its divider are hidden, leaving
            // the WiFi row to wait for a result.
            if (typeAPN == 1) {
                // 如果是WiFi
                min_Dingwei_Button_WIFI.setVisibility(View.GONE);
                min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
                min_Dingwei_View_03.setVisibility(View.GONE);
            }

            // On cellular the WiFi row shows a hint instead of a spinner, and the cell settings
            // button is hidden.
            if (typeAPN == 2 || typeAPN == 3) {
                // 如果是基站
                min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
                min_Dingwei_Text_WIFI.setText("请在系统设置中开启WiFi并检查连接");
                min_Dingwei_Text_WIFI.setPadding(20, 0, 0, 0);
                min_Dingwei_Button_Mobile.setVisibility(View.GONE);
            }

            // The GPS settings button stays visible only while GPS is off.
            if (!WinJudgeUtil.isGpsEnable(myActivity)) {
                // GPS未开启
                min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                min_Dingwei_Text_GPS.setText("请在系统设置中开启GPS并检查连接");
                min_Dingwei_Text_GPS.setPadding(20, 0, 0, 0);
            } else {
                min_Dingwei_Button_GPS.setVisibility(View.GONE);
            }
            // The options are applied before start so they hold for this run.
            InitLocation();// 定位参数配置
            EforpApplication.start(type);// 开始进行定位

            min_Dingwei_Button_GPS.setOnClickListener(onClickListener);
            min_Dingwei_Button_WIFI.setOnClickListener(onClickListener);
            min_Dingwei_Button_Mobile.setOnClickListener(onClickListener);

            min_Dingwei_Relative_GPS.setOnClickListener(onClickListener);
            min_Dingwei_Relative_WIFI.setOnClickListener(onClickListener);
            min_Dingwei_Relative_Mobile.setOnClickListener(onClickListener);

            min_Dingwei_Button_Quxiao.setOnClickListener(onClickListener);
            min_Dingwei_Button_TiJiao.setOnClickListener(onClickListener);
            // Back resets the selection, the stored results and the timer loop the same way cancel
            // does, then returns false so normal back handling still runs.
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        // 回退键被点击了
                        flag = false;
                        typexuanze = 0;
                        dlg.dismiss();
                        dingweiGPS = "";
                        dingweiWIFI = "";
                        dingweiMobile = "";
                        EforpApplication.stop();
                    }
                    return false;
                }
            });
            // 获取窗口管理器，以便取得手机屏幕的长框
            WindowManager windowManager = myActivity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            window.setLayout(width, height);
            // 设置 窗口的属性

            dlg.setCancelable(true);
        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener for the dialog, the check-in buttons and the post icon, dispatching on
            // the view id.
            Intent intent = null;
            switch (view.getId()) {
                case R.id.Min_Dingwei_Button_GPS:
                    // Opening a settings screen stops location and the timer loop and closes the
                    // dialog, so check-in must be started again afterwards.
                    flag = false;
                    intent = new Intent();
                    EforpApplication.stop();
                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dlg.dismiss();
                    break;
                case R.id.Min_Dingwei_Relative_GPS:
                    // GPS定位
                    if (!dingweiGPS.isEmpty()) {
                        // A row can be chosen only once its slot holds a result. Choosing it marks
                        // its radio image and unmarks the other two.
                        min_Dingwei_Image_GPS
                                .setImageResource(R.drawable.check_theradio_true);
                        min_Dingwei_Image_Mobile
                                .setImageResource(R.drawable.check_theradio_false);
                        min_Dingwei_Image_WIFI
                                .setImageResource(R.drawable.check_theradio_false);
                        typexuanze = 1;
                    } else {
                        showToastMessage(myActivity, "地址无效无法选择");
                    }
                    break;
                case R.id.Min_Dingwei_Button_WIFI:
                    flag = false;
                    intent = new Intent();
                    EforpApplication.stop();
                    intent
                            .setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    dlg.dismiss();
                    break;
                case R.id.Min_Dingwei_Relative_WIFI:
                    // WIFI定位
                    if (!dingweiWIFI.isEmpty()) {
                        min_Dingwei_Image_WIFI
                                .setImageResource(R.drawable.check_theradio_true);
                        min_Dingwei_Image_GPS
                                .setImageResource(R.drawable.check_theradio_false);
                        min_Dingwei_Image_Mobile
                                .setImageResource(R.drawable.check_theradio_false);
                        typexuanze = 2;
                    } else {
                        showToastMessage(myActivity, "地址无效无法选择");
                    }
                    break;
                case R.id.Min_Dingwei_Relative_Mobile:
                    // Mobile定位
                    if (!dingweiMobile.isEmpty()) {
                        min_Dingwei_Image_Mobile
                                .setImageResource(R.drawable.check_theradio_true);
                        min_Dingwei_Image_WIFI
                                .setImageResource(R.drawable.check_theradio_false);
                        min_Dingwei_Image_GPS
                                .setImageResource(R.drawable.check_theradio_false);
                        typexuanze = 3;
                    } else {
                        showToastMessage(myActivity, "地址无效无法选择");
                    }
                    break;
                case R.id.Min_Dingwei_Button_TiJiao:
                    // With nothing chosen a toast shows and the dialog stays open.
                    if (typexuanze == 0) {
                        showToastMessage(myActivity, "请先选择签到地址");
                        break;
                    }
                    // The chosen slot's raw string goes to qiandao with the kind from typeData,
                    // and then all dialog state is reset.
                    if (typexuanze == 1) {
                        qiandao(typeData, dingweiGPS);
                    }
                    if (typexuanze == 2) {
                        qiandao(typeData, dingweiWIFI);
                    }
                    if (typexuanze == 3) {
                        // Mobile定位
                        qiandao(typeData, dingweiMobile);
                    }
                    flag = false;
                    typexuanze = 0;
                    dlg.dismiss();
                    dingweiGPS = "";
                    dingweiWIFI = "";
                    dingweiMobile = "";
                    EforpApplication.stop();
                    break;
                case R.id.Min_Dingwei_Button_Quxiao:
                    // 干掉定位
                    flag = false;
                    typexuanze = 0;
                    dlg.dismiss();

                    EforpApplication.stop();
                    dlg.dismiss();
                    dingweiGPS = "";
                    dingweiWIFI = "";
                    dingweiMobile = "";
                    break;
                case R.id.swsbqd_image_shanghudao:
                    // The four check-in buttons pass kinds 1 to 4, which reach qiandao through the
                    // location run.
                    alertDialog(1); // 上班
                    break;
                case R.id.swsbqd_image_zhongwutui:
                    alertDialog(2);
                    break;
                case R.id.swsbqd_image_xiawudao:
                    alertDialog(3); // 上班
                    break;
                case R.id.swsbqd_image_xiawutui:
                    alertDialog(4);
                    break;
                case R.id.Title_Image_life:
                    intent = new Intent();
                    intent.setClass(myActivity,
                            DynamicActivity.class);
                    intent.putExtra("type", "fabu");

                    // typeIntent lets onActivityResult recognise the editor's return and reload
                    // the feed.
                    startActivityForResult(intent, typeIntent);
                    break;
            }

        }
    };

    /**
     * Timeout ticker for a location run. It ticks once a second while flag is true and quits once
     * flag is cleared or a newer thread has replaced it in timer. On the 20th tick, about 20
     * seconds after alertDialog reset theTime, it clears flag and sends message 1 to handler.
     */
    public static class MyThread extends Thread {
        @Override
        public void run() {
            while (flag) {

                try {
                    sleep(1000);
                    // Checked after the sleep, so a thread that was cancelled or replaced during
                    // its sleep never increments the shared theTime.
                    if (!flag || timer != this) {
                        break;
                    }
                    theTime++;
                    Utils.print("theTime=GPS==" + theTime);
                    if (theTime == 20) {
                        flag = false;
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only skips a tick, and the loop continues while flag holds.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a check-in for kind num (1 to 4). When Utils.getKaifa returns true a warning toast
     * shows first, but the run still starts. theTime and flag are reset and a new timer replaces
     * the old one before the dialog opens, so any older timer exits when it next wakes.
     */
    private void alertDialog(int num) {

        if (Utils.getKaifa(myActivity)) {
            showToastMessage(
                    myActivity,"系统检测到您已开启“模拟定位”功能，请在签到之前关闭此功能，否则无法使用GPS功能定位。");
        }
        theTime = 0;
        flag = true;
        timer = new MyThread();
        timer.start();
        showDingwei(num); // 定位
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The two feed tabs reset paging and the list for their type, show the refreshing header
        // and request page 1. The check-in tab hides the list, shows the loading text and fetches
        // today's records. The checked tab gets white text and the others orange.
        switch (checkedId) {
            case R.id.gsdt:
                title_Text_content.setText("公司动态");
                listView.setState(ScrollOverListView.REFRESHING);
                listView.changeHeaderViewByState();
                type = "comp";
                pageNum = 1;
                datas = new ArrayList<DynamicMessage>();
                gsdt.setTextColor(getResources().getColor(R.color.white));
                tddt.setTextColor(getResources().getColor(R.color.sys_orange));
                kqqd.setTextColor(getResources().getColor(R.color.sys_orange));
                qdLyout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                requestData();
                listView.setSelection(0);
                break;
            case R.id.tddt:
                title_Text_content.setText("团队动态");
                listView.setState(ScrollOverListView.REFRESHING);
                listView.changeHeaderViewByState();
                type = "team";
                pageNum = 1;
                datas = new ArrayList<DynamicMessage>();
                tddt.setTextColor(getResources().getColor(R.color.white));
                gsdt.setTextColor(getResources().getColor(R.color.sys_orange));
                kqqd.setTextColor(getResources().getColor(R.color.sys_orange));
                qdLyout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                requestData();
                listView.setSelection(0);
                break;
            case R.id.kqqd:
                title_Text_content.setText("考勤签到");
                TimeUtil.getTime();
                kqqd.setTextColor(getResources().getColor(R.color.white));
                gsdt.setTextColor(getResources().getColor(R.color.sys_orange));
                tddt.setTextColor(getResources().getColor(R.color.sys_orange));
                qdLyout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                qD_Loading.setVisibility(View.VISIBLE);
                qD_LinearLayout01.setVisibility(View.GONE);
                getQiandao();// 获取签到
                break;
        }
    }

    /**
     * 签到
     *
     * @param type 签到类型
     * @param locationInfo 位置信息
     */
    private static void qiandao(int type, String locationInfo) {
        // Submits one check-in. p carries {token, function:"doClockIn"}. b carries Type, field 3
        // as Location, field 1 as Longitude, field 0 as Latitude, and the device id as Mac.
        // locationInfo needs at least four fields; a shorter one throws inside the try and leaves
        // httpGetURL empty.
        String httpGetURL = "";
        String requestURL = com.bradatro.eforp.service.Config.URL_API_SERVER
                + com.bradatro.eforp.service.Config.URL_GET_RELEASE + "?p=";

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        String locationFields[] = locationInfo.split("\\|");
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) EforpApplication
                    .getInstance().getSystemService(
                            Context.TELEPHONY_SERVICE);

            // getDeviceId needs the READ_PHONE_STATE permission.
            String szImei = TelephonyMgr.getDeviceId(); // Requires
            // READ_PHONE_STATE

            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonObject.putOpt("function", "doClockIn");
            jsonObject2.putOpt("Type", String.valueOf(type));
            jsonObject2.putOpt("Location", locationFields[3]);
            jsonObject2.putOpt("Longitude", locationFields[1]);
            jsonObject2.putOpt("Latitude", locationFields[0]);
            jsonObject2.put("Mac", szImei);
            String jsonParam1 = jsonObject.toString();
            String jsonParam2 = jsonObject2.toString();
            Utils.print("签到数据===" + requestURL + "&b=" + jsonParam2);
            // 对json字符串编码
            httpGetURL = requestURL + URLEncoder.encode(jsonParam1, "UTF-8")
                    + "&b=" + URLEncoder.encode(jsonParam2, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
            @Override
            public void responseListener(String result) {
                Utils.print("签到返回==" + result);
                hideProgressDialog();
                if (!Utils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // ret "1" with a businessdata.result of "1" means success and reloads the
                        // records. Results "0", "2" and "3" each have their own message, and
                        // anything else gets a generic one.
                        if (json.optString("ret").equals("1")) {
                            JSONObject businessdata = new JSONObject(json
                                    .optString("businessdata"));
                            String content = businessdata.optString("result");
                            if (content.equals("1")) {
                                Toast.makeText(myActivity, "签到成功",
                                        Toast.LENGTH_SHORT).show();
                                qD_Loading.setVisibility(View.VISIBLE);
                                qD_LinearLayout01.setVisibility(View.GONE);
                                getQiandao();// 获取签到
                                Toast.makeText(myActivity, "签到成功",
                                        Toast.LENGTH_SHORT).show();
                            } else if (content.equals("0")) {
                                Toast.makeText(myActivity,
                                        "服务端程序异常,签到失败", Toast.LENGTH_SHORT)
                                        .show();
                            } else if (content.equals("2")) {
                                Toast.makeText(myActivity, "时间已过,签到失败",
                                        Toast.LENGTH_SHORT).show();
                            } else if (content.equals("3")) {
                                Toast.makeText(myActivity, "绑定mac不对,签到失败",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(myActivity, "签到失败(返回错误)",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(myActivity, "请求失败,稍后重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastMessage(myActivity, myActivity.getString(R.string.networ_anomalies));
                }
            }
        }, true);
    }

    /**
     * 获取签到结果并显示
     */
    private static void getQiandao() {

        // Loads today's check-in records with {token, function:"clockIn"} and fills the panel. On
        // any failure the loading text stays visible.
        String httpGetURL = "";
        String requestURL = com.bradatro.eforp.service.Config.URL_API_SERVER
                + com.bradatro.eforp.service.Config.URL_GET_RELEASE + "?p=";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
            jsonObject.putOpt("function", "clockIn");
            String jsonParam = jsonObject.toString();
            Utils.print("获取签到数据===" + requestURL);
            // 对json字符串编码
            httpGetURL = requestURL + URLEncoder.encode(jsonParam, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
            @Override
            public void responseListener(String result) {
                Utils.print("获取签到返回==" + result);

                hideProgressDialog();
                if (!Utils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optString("ret").equals("1")) {

                            qD_Loading.setVisibility(View.GONE);
                            qD_LinearLayout01.setVisibility(View.VISIBLE);
                            JSONObject businessdata = new JSONObject(json
                                    .optString("businessdata"));
                            // The header shows TheDate and WeekDay joined by a space.
                            qD_Text_time
                                    .setText(businessdata.optString("TheDate")
                                            + " "
                                            + businessdata.optString("WeekDay"));

                            // Each slot follows the same rule: a non-empty time shows its record
                            // row with time and location and hides its button, while an empty one
                            // hides the row and shows the button. Example: AMStartTime "08:55"
                            // shows row 01 and hides the first button, while an empty AMEndTime
                            // keeps the second button available.
                            if (!businessdata.optString("AMStartTime").isEmpty()) {
                                relativeLayout01.setVisibility(View.VISIBLE);
                                swsbqd_image_shanghudao.setVisibility(View.GONE);
                                qd_Text_SWDS
                                        .setText(businessdata.optString("AMStartTime"));
                                qd_Text_SWDD.setText(businessdata
                                        .optString("AMStartLocation"));
                            } else {
                                relativeLayout01.setVisibility(View.GONE);
                                swsbqd_image_shanghudao
                                        .setVisibility(View.VISIBLE);
                            }
                            if (!businessdata.optString("AMEndTime").isEmpty()) {
                                relativeLayout02.setVisibility(View.VISIBLE);
                                swsbqd_image_zhongwutui
                                        .setVisibility(View.GONE);
                                qd_Text_SWTS.setText(businessdata
                                        .optString("AMEndTime"));
                                qd_Text_SWTD.setText(businessdata
                                        .optString("AMEndLocation"));
                            } else {
                                relativeLayout02.setVisibility(View.GONE);
                                swsbqd_image_zhongwutui
                                        .setVisibility(View.VISIBLE);
                            }

                            if (!businessdata.optString("PMStartTime").isEmpty()) {
                                relativeLayout03.setVisibility(View.VISIBLE);
                                swsbqd_image_xiawudao.setVisibility(View.GONE);
                                qd_Text_XWDS.setText(businessdata
                                        .optString("PMStartTime"));
                                qd_Text_XWDD.setText(businessdata
                                        .optString("PMStartLocation"));
                            } else {
                                relativeLayout03.setVisibility(View.GONE);
                                swsbqd_image_xiawudao
                                        .setVisibility(View.VISIBLE);
                            }

                            if (!businessdata.optString("PMEndTime").isEmpty()) {
                                relativeLayout04.setVisibility(View.VISIBLE);
                                swsbqd_image_xiawutui.setVisibility(View.GONE);
                                qd_Text_XWTS.setText(businessdata
                                        .optString("PMEndTime"));
                                qd_Text_XWTD.setText(businessdata
                                        .optString("PMEndLocation"));
                            } else {
                                relativeLayout04.setVisibility(View.GONE);
                                swsbqd_image_xiawutui
                                        .setVisibility(View.VISIBLE);
                            }

                        } else {
                            Toast.makeText(myActivity, "请求失败,稍后重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastMessage(myActivity,
                            myActivity.getString(R.string.networ_anomalies));
                }
            }
        }, true);
    }

    // 定位超时后停止定位并更新GPS提示
    static final Handler handler = new Handler() {
        // Handles the timeout from MyThread (what 1). Location stops, and when no GPS result was
        // stored the GPS spinner is hidden and a message chosen by Utils.getKaifa is shown. Other
        // messages are ignored. It is static so the static MyThread can reach it without an
        // activity.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    EforpApplication.stop();
                    if (Utils.isEmpty(dingweiGPS)) {
                        if (Utils.getKaifa(myActivity)) {
                            min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                            min_Dingwei_Text_GPS.setText("请关闭GPS后在使用该定位");
                        } else {
                            min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                            min_Dingwei_Text_GPS.setText("定位失败,请您换个位置重新定位");
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
