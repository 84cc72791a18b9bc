package com.ixvezo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gmcchat.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not part of the test run: Robolectric is the host. It starts the chat server
 * replacement, does the launcher's part (the activity the manifest names for it) and prints the
 * texts the screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ChatServer server = AppTestSupport.server();
		System.out.println("Chat server replacement on 127.0.0.1:" + server.getPort());
		Activity screen = AppTestSupport.launch();
		System.out.println("Started " + screen.getClass().getName() + "; the screen shows:");
		// The content shows its top layer: the login fragment's form lies over the activity's own.
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		print(content.getChildAt(content.getChildCount() - 1));
	}

	private static void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
			System.out.println("  [" + kind + "] " + (text.getText().length() > 0 ? text.getText() : text.getHint()));
		}
	}
}
