package com.renlelio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs the stand-in backend, launches the manifest's launcher activity in Robolectric,
 * prints what its first screen shows and draws it to target/start.png.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		try {
			Class.forName("androidx.test.platform.app.InstrumentationRegistry");
		} catch (ClassNotFoundException e) {
			// Robolectric needs androidx.test's monitor, which Maven hands over only inside an aar:
			// run again with the classes.jar taken out of it (see pom.xml)
			List<URL> urls = new ArrayList<URL>();
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				urls.add(new File(entry).toURI().toURL());
			}
			urls.add(new File("target/monitor/classes.jar").toURI().toURL());
			ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
			Thread.currentThread().setContextClassLoader(loader);
			loader.loadClass(Start.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
			return;
		}
		BackendServer.start(80);
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
			Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
			// the first screen has loaded once the home banners have answered
			ViewGroup banners = (ViewGroup) activity.findViewById(R.id.home_viewflow);
			for (long end = System.currentTimeMillis() + 10000; banners.getChildCount() == 0 && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.findViewById(android.R.id.content);
			System.out.println("== " + launcher.getSimpleName() + " shows:");
			printTexts(root);
			System.out.println("banner pages: " + (banners.getChildCount() > 0 ? "loaded" : "none"));
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen drawn to target/start.png");
		}

		private static void printTexts(View view) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					printTexts(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
