/*
 * Checks start-up: after Robolectric creates the application, Config holds the expected version
 * and release path, the temp and data directories exist, the application singleton is the running
 * app, and the launcher entry resolves to LoginActivity.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.views.activity.LoginActivity;

import java.io.File;

import org.junit.Test;

/** 任务1: 启动 */
public class StartTest extends ServerTestBase {

	@Test
	public void applicationReadsConfigAndLauncherIsLogin() throws Exception {
		// EforpApplication.onCreate 已经按 config.properties 初始化了 Config 并建好缓存目录
		assertEquals("1.0", Config.APP_VERSION);
		assertEquals("/mid/api/Release", Config.URL_GET_RELEASE);
		assertTrue(new File(Config.PATH_TEMP).isDirectory());
		assertTrue(new File(Config.PATH_DATA).isDirectory());
		assertTrue(EforpApplication.getInstance() == app);

		// A MAIN/LAUNCHER intent limited to this package resolves to the activity the manifest
		// marks as the entry point.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
	}
}
