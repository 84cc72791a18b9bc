package com.ixvezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;


import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import gmcchat.ChatServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers the job tests share: the launcher start, the app's preferences, waiting on AsyncTasks. */
public final class AppTestSupport {
	private static ChatServer chatServer;

	/** The chat server replacement on this machine, which the app's HTTP connections reach. */
	public static synchronized ChatServer server() {
		try {
			if (chatServer == null) {
				chatServer = new ChatServer(0);
			}
			chatServer.useAsHttpProxy();
			return chatServer;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Points the app's HTTP connections at a closed port, as when the chat server can't be reached. */
	public static void serverUnreachable() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	/** Sends a request to the replacement as another device of the chat would, to set the scene. */
	public static void request(String method, String operation, String body) throws IOException {
		server();
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://chat-backend.example/spring-main/gmcchat/" + operation).openConnection();
		connection.setRequestMethod(method);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		if (connection.getResponseCode() >= 400) {
			throw new IOException("status " + connection.getResponseCode());
		}
		connection.getInputStream().close();
	}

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

	/**
	 * Collects the activities that TaskStackBuilder starts: Robolectric does not record them as
	 * started activities, but the instrumentation shows them to its activity monitors.
	 */
	public static List<Intent> watchTaskStackStarts() {
		final List<Intent> started = new ArrayList<Intent>();
		InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				started.add(intent);
				return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
			}
		});
		return started;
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
