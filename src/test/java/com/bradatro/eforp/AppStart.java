/*
 * Runs the app by hand inside a Robolectric test. It starts CompanyServer on the configured port,
 * builds LoginActivity through its full setup, and drains the main looper. It then dumps the
 * visible texts and renders the decor view into a PNG. The server is stopped in finally even when
 * a step fails.
 */
package com.bradatro.eforp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.views.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import oaserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动程序: 在本机的替身服务器上(端口取自程序自己的设置 config.properties), 用 Robolectric 作宿主启动
 * EforpApplication 和登录界面, 打印界面上的文字, 并把界面截图保存到 target/login-screen.png.
 * 运行: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port comes from the app's own URL, so the app's requests reach this server without
		// changing Config. A URL with no explicit port yields -1.
		CompanyServer server = CompanyServer.start(new URL(Config.URL_API_SERVER).getPort());
		try {
			Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// Idling runs the tasks queued on the main looper during setup before the screen is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("服务器: " + server.baseUrl());
			System.out.println("界面: " + activity.getClass().getSimpleName());
			printTexts(activity.getWindow().getDecorView());

			View root = activity.getWindow().getDecorView();
			// The bitmap takes the laid-out size of the decor view; createBitmap rejects a width
			// or height of zero.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/login-screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("截图: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String text = textView.getText().toString();
			String hint = textView.getHint() == null ? "" : textView.getHint().toString();
			if (!text.isEmpty() || !hint.isEmpty()) {
				// Prints the text, or the hint in parentheses when the text is empty, e.g. an
				// empty EditText prints as [EditText] (hint).
				System.out.println("  [" + view.getClass().getSimpleName() + "] " + (text.isEmpty() ? "(" + hint + ")" : text));
			}
		}
		// Recurses into every child, so fields nested inside layouts are reached as well.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
