package com.ixvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;


import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.LoginActivity;
import com.ixvezo.lightchats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher activity shows the login screen, or goes straight to the chat browser. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsLoginFormAndAuthorizedGoesToChatBrowser() {
		Activity login = AppTestSupport.launch();
		assertTrue(login instanceof LoginActivity);
		assertEquals("Login", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
		assertNotNull(login.findViewById(R.id.loginEmail));
		assertNotNull(login.findViewById(R.id.authButton));

		AppTestSupport.preferences().edit().putBoolean("authorized", true).commit();
		Activity again = AppTestSupport.launch();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(ChatBrowserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
