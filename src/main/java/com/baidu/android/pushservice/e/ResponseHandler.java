/*
 * Handles the server reply to a request that stores or removes an app binding for a channel. On
 * status 0 it updates the owner's records, and also the database when storing; on any other status
 * it takes the reply's error message. It then builds a result string and passes it to the
 * listener's store or remove callback.
 */
package com.baidu.android.pushservice.e;

import com.baidu.android.pushservice.db.PushDatabase;

import java.util.HashMap;

class ResponseHandler implements ResponseCallback {

    final String appId;

    final String channelId;

    final ResultListener listener;

    final PushClient owner;

    final boolean store;

    ResponseHandler(final PushClient owner, final boolean store, final String appId,
                    final String channelId, final ResultListener listener) {
        this.owner = owner;
        this.store = store;
        this.appId = appId;
        this.channelId = channelId;
        this.listener = listener;
    }

    @Override
    public void onResponse(final int statusCode, final HashMap<String, String> responseMap) {
        String errorMsg = null;

        if (statusCode == 0) {
            if (store) {
                owner.saveApp(appId, channelId);
                PushDatabase.getInstance().saveApp(appId, channelId);
            }
            else {
                owner.removeApp(null, channelId, false);
            }

        }
        else {
            // The map is read only on a non-zero status, so a success reply never touches it.
            errorMsg = responseMap.get("error_msg");
        }

        if (listener != null) {
            final String result =
                    owner.buildResult(statusCode, null, channelId, appId, null, errorMsg, -1);
            if (store) {
                listener.onStoreResult(statusCode, result);
            }
            else {
                listener.onRemoveResult(statusCode, result);
            }
        }
    }

}
