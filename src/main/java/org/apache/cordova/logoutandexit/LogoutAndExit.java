/*
 * A Cordova plugin for the action "action_logout_exit", matched case-insensitively, that shows a
 * three-button dialog and returns true, leaving the answer to the buttons. Cancel dismisses
 * without answering, logout answers 0 and opens the login screen, and exit answers 1 and ends the
 * process. The dialog is an inner class, so its buttons read the plugin's activity and
 * callbackContext fields at click time. Any other action returns false.
 */
package org.apache.cordova.logoutandexit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.oa.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 退出或者注销功能插件
 * <p/>
 */
public class LogoutAndExit extends CordovaPlugin {
    public final String ACTION_LOGOUT_EXIT = "action_logout_exit";
    private Activity activity;
    /**
     * Overwritten on each execute call, so an open dialog answers whichever call came last.
     */
    private CallbackContext callbackContext;


    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        activity = cordova.getActivity();
        this.callbackContext = callbackContext;
        try {
            if (action.equalsIgnoreCase(ACTION_LOGOUT_EXIT)) {
                // execute returns true as soon as the dialog is shown, before any button is
                // pressed, so the JavaScript caller only hears back from a later button click.
                new LogoutAndExitDialog(activity).show();
                return true;
            }

        } catch (Exception e) {
            // After the error result is sent, control falls through to return false.
            callbackContext.sendPluginResult(new PluginResult(
                    PluginResult.Status.ERROR, "call phone an error"));
        }
        return false;
    }

    public class LogoutAndExitDialog extends Dialog {

        public LogoutAndExitDialog(Context context) {
            super(context, R.style.dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            System.out.println("启动退出页面---->");
            View dialogView = getLayoutInflater().inflate(
                    R.layout.dialog_logout_exit, null);
            setContentView(dialogView);

            initView(dialogView);
        }

        private void initView(View dialogView) {
            // 取消
            Button btn_cancel = (Button) dialogView
                    .findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel sends no plugin result, so the script side gets no callback for this
                    // call.
                    LogoutAndExitDialog.this.dismiss();
                }
            });

            // 注销
            Button btn_logout = (Button) dialogView
                    .findViewById(R.id.btn_logout);
            // Logout answers 0 to the caller first, then clears the stored flag and points the API
            // URL back at the saved server (or, as in Config.init, at the properties value when none
            // is saved) before opening the login screen with the logout extra.
            btn_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 表示注销
                    callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.OK, 0));

                    PreferenceUtils.setTY(false);
                    Config.URL_API_SERVER = PreferenceUtils.getServerURL();
                    if (TextUtils.isEmpty(Config.URL_API_SERVER)) {
                        Config.URL_API_SERVER = Config.props.getProperty("url_api_server").trim();
                    }

                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("logout", true);
                    activity.startActivity(intent);

                    LogoutAndExitDialog.this.dismiss();
                    // Finishing after startActivity removes the current screen from the back
                    // stack, leaving the login screen on top.
                    activity.finish();
                }
            });

            // 退出
            Button btn_exit = (Button) dialogView.findViewById(R.id.btn_exit);
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1 表示退出
                    callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.OK, 1));
                    // The result is sent before dismissing and finishing, ahead of System.exit
                    // ending the process below.
                    LogoutAndExitDialog.this.dismiss();
                    activity.finish();
                    // 后台也要关闭！
                    System.exit(0);
                }
            });
        }

    }

}
