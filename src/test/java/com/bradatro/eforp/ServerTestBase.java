/*
 * Runs each Robolectric test against a new in-process company server: startServer launches one
 * before every test and points both the saved server URL and Config.URL_API_SERVER at it, and
 * stopServer shuts it down afterwards. Server replies come in on other threads, so waitFor pumps
 * the main looper until a condition holds or 10 seconds pass. waitForToast and waitForStarted are
 * built on waitFor, and signIn chains them to go from the login screen to a created MainActivity.
 * FixedGeocoder is a Robolectric shadow of Geocoder that answers every reverse lookup with one
 * fixed address.
 */
package com.bradatro.eforp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.oa.R;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import oaserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试基类: 每个测试一台新的替身服务器, 服务器地址通过程序自己的设置(PreferenceUtils / Config)指向它.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected CompanyServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the real address is known only from baseUrl
		// after the start.
		server = CompanyServer.start(0);
		// Both settings are made before any activity is built in the test, so screens created
		// later see this server's address.
		PreferenceUtils.setServerURL(server.baseUrl());
		Config.URL_API_SERVER = server.baseUrl();
		app = RuntimeEnvironment.getApplication();
		// Granting these up front means permission checks for phone state and location in the app
		// see them as granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 让主线程处理消息, 直到条件成立(网络回答来自别的线程), 最多等10秒 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, 10000 ms from the call. The condition is checked before
		// the deadline, so a condition that becomes true on the last round still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// This runs main-looper tasks that fall due within the next 50 ms of Robolectric's
			// clock and advances that clock, so delayed posts from network callbacks get
			// processed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			// A short real sleep gives the server and client threads time to run between looper
			// passes.
			Thread.sleep(10);
		}
	}

	/** 等到出现这条提示 */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Passes once any toast shown so far has exactly this text, not only the latest
				// one.
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** 等到这个界面启动了下一个界面, 返回它的 Intent */
	public static Intent waitForStarted(final Activity activity) throws Exception {
		// The one-element array lets the anonymous Callable hand the intent back out, since
		// captured locals must be final.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent from the shadow's queue, so it is
				// stored as soon as it is seen.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** 从登录界面登录, 再进入登录得到的主界面 */
	public ActivityController<MainActivity> signIn(String userName, String password) throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// text is entered.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.et_username)).setText(userName);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// This waits until the login screen, after the server's answer, starts its next screen.
		// That intent then becomes MainActivity's own intent.
		Intent main = waitForStarted(login);
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	/** 反查地址的系统服务: 每个坐标都查到同一个地址 */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		public static final String ADDRESS = "陕西省西安市雁塔区科技路";

		@Implementation
		protected static boolean isPresent() {
			// Reporting the geocoder as present lets code that checks isPresent go on to call
			// getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Every call builds a new one-line Address and ignores the coordinates and maxResults.
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, ADDRESS);
			return Collections.singletonList(address);
		}
	}
}
