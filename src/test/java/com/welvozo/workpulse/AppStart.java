/*
 * Renders the launch screen once against the stub server and keeps a picture of it. It reads the
 * port from the api_base_url string, starts the server there and registers the content providers
 * by hand. It then builds SignInActivity, runs the main looper and prints every visible non-empty
 * text by walking the view tree. Finally it draws the decor view into a bitmap and writes a PNG.
 * The server is stopped in the finally block, even when a step fails.
 */
package com.welvozo.workpulse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;
import com.welvozo.workpulse.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start (README): the host's part only. Runs the stub server on the port that the app's
 * base URL setting names, launches the launcher screen under Robolectric, prints its visible
 * texts and saves a screenshot to target/screenshots/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// The setting must carry an explicit port; Uri.getPort gives -1 when it has none.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
		StubServer server = StubServer.start(port);
		try {
			// Nulls AppInitializer's static sInstance by reflection before the startup provider is
			// set up, so no instance left in that static is reused.
			Field instance = AppInitializer.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
			// Robolectric starts manifest providers only on request; each authority is the package
			// name plus the library's suffix.
			Robolectric.setupContentProvider(InitializationProvider.class, "com.welvozo.workpulse.androidx-startup");
			Robolectric.setupContentProvider(PicassoProvider.class, "com.welvozo.workpulse.com.squareup.picasso");

			Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
			// Runs the work posted during setup so the printed texts and the drawing show the
			// settled screen.
			shadowOf(Looper.getMainLooper()).idle();
			View root = screen.getWindow().getDecorView();
			System.out.println("Server: " + server.getBaseUrl());
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// Under the NATIVE graphics mode set on the class, this draw produces real pixels.
			root.draw(new Canvas(bitmap));
			File file = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
			// The folder is created relative to the working directory when it is missing.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getPath());
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
