/** 替身: 读取 res/xml/config.xml 的插件表 (stand-in for Cordova Android 3.x Config) */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/** 插件配置: 功能名 -> 插件类名 */
public class Config {
	private static final String TAG = "CordovaConfig";
	private static final HashMap<String, String> services = new HashMap<String, String>();

	/** 解析应用的 res/xml/config.xml, 记下每个 feature 的 android-package */
	public static void init(Activity activity) {
		int id = activity.getResources().getIdentifier("config", "xml",
				activity.getClass().getPackage().getName());
		if (id == 0) {
			id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		}
		if (id == 0) {
			Log.e(TAG, "res/xml/config.xml is missing");
			return;
		}
		// Only feature android-package params are read, while Cordova also reads access,
		// preference, log and content entries.
		synchronized (services) {
			services.clear();
			XmlResourceParser xml = activity.getResources().getXml(id);
			try {
				String feature = null;
				int eventType = xml.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String tag = xml.getName();
						if ("feature".equals(tag)) {
							feature = xml.getAttributeValue(null, "name");
						} else if ("param".equals(tag) && feature != null
								&& "android-package".equals(xml.getAttributeValue(null, "name"))) {
							services.put(feature, xml.getAttributeValue(null, "value"));
						}
					} else if (eventType == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
						feature = null;
					}
					eventType = xml.next();
				}
			} catch (XmlPullParserException e) {
				Log.e(TAG, "config.xml parse error", e);
			} catch (IOException e) {
				Log.e(TAG, "config.xml read error", e);
			} finally {
				xml.close();
			}
		}
	}

	/** 功能名对应的插件类名, 没有配置时为 null */
	static String getPluginClass(String service) {
		synchronized (services) {
			return services.get(service);
		}
	}
}
