/*
 * A Cordova plugin for the action "action_signIn", matched case-insensitively, that opens
 * QianDaoActivity from the Cordova activity and answers OK without a payload; other actions return
 * false.
 */
package org.apache.cordova.signin;

import android.content.Context;
import android.content.Intent;

import com.bradatro.eforp.views.activity.QianDaoActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 签到跳转到签到页
 * <p/>
 */
public class SignIn extends CordovaPlugin {

    private final static String ACTION_FORWARD = "action_signIn";

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        // 1.获取跳转的activity
        try {
            if (action.equalsIgnoreCase(ACTION_FORWARD)) {
                System.out.println("签到：-------");
                Context context = cordova.getActivity();
                Intent intent = new Intent(context,
                        QianDaoActivity.class);
                context.startActivity(intent);
                // OK is sent as soon as the activity is started, not when sign-in finishes, so the
                // caller learns only that the screen was opened.
                callbackContext.sendPluginResult(new PluginResult(
                        PluginResult.Status.OK));
                return true;
            }
        } catch (Exception e) {
            // Any failure while starting the activity is reported as an error, and the method then
            // returns false.
            callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.ERROR, "forward activity an error"));
        }
        return false;
    }

}
