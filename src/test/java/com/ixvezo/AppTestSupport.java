package com.ixvezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Helpers the job tests share: the launcher start, the app's preferences, waiting on AsyncTasks. */
public final class AppTestSupport {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences preferences() {
		return context().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
	}

	/** Starts the activity that the manifest names for the launcher, as the home screen does. */
	@SuppressWarnings("unchecked")
	public static Activity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context().getPackageName());
		ResolveInfo resolved = context().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(context(), resolved.activityInfo.name);
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
			return Robolectric.buildActivity(type, launcher).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, while the AsyncTasks work on their threads. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
