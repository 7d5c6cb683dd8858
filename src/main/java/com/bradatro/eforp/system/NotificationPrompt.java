/*
 * Builds one progress notification that opens MainActivity when tapped, then updates or removes
 * it. create builds it only on the first call; showNotification and dismissNotification use the
 * static notification and manager, so they need create to have run first.
 */
package com.bradatro.eforp.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.oa.R;

/** 配置通知 */
public class NotificationPrompt {
	
	/** context */
	public static Context context = null;
	private static final int NF_ID = 1;

	private static NotificationPrompt mInstance = null;

	private static Notification nf;
	private static NotificationManager nm;
	
	private NotificationPrompt(Context c) {
		context = c;
	}

	public static synchronized void create(Context mContext) {
		if (mInstance == null) {
			mInstance = new NotificationPrompt(mContext);
			nf = new Notification(R.drawable.icon, "QuQi", System.currentTimeMillis());
			Intent notificationIntent = new Intent(mContext, MainActivity.class);
			nf.contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
			nf.icon = R.drawable.icon;
			nf.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification);
			nf.contentView.setProgressBar(R.id.ProgressBar01, 100, 0, false);
			nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param precent
	 *            显示的进度
	 */
	public static void showNotification(int precent) {
		// precent should lie in 0..100, the bar's maximum; 42 shows "42%" and fills the bar to 42.
		nf.contentView.setTextViewText(R.id.TextView01, precent + "%");
		nf.contentView.setProgressBar(R.id.ProgressBar01, 100, precent, false);
		// Reusing NF_ID replaces the same notification instead of adding another.
		nm.notify(NF_ID, nf);
	}

	public static void dismissNotification() {
		nm.cancel(NF_ID);
	}
}
