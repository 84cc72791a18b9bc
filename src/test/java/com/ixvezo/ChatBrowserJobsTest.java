/*
 * Drives ChatBrowserActivity under Robolectric against the local chat server from AppTestSupport,
 * with preferences that mark the user as authorized and give a profile email. When no profile name
 * is stored, the browser opens the new chat profile dialog, and the tests submit it with an empty,
 * a taken and a free name, then read the server's record and the preferences. The other tests
 * store a profile name and an old registration id to check that the browser sends its current id,
 * including once more after a start where the server could not be reached.
 */
package com.ixvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.LoginActivity;
import com.ixvezo.dialogs.UserProfileDialog;
import com.ixvezo.lightchats.R;

import gmcchat.ChatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the chat browser's start, its push registration and the new chat profile dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatBrowserJobsTest {
	/**
	 * Read back through getUser to see the registration id, email and gender the activity sent.
	 */
	private ChatServer server;
	private SharedPreferences preferences;

	@Before
	public void signedIn() {
		// server() also points the HTTP proxy at the local server again, which undoes
		// serverUnreachable from an earlier test.
		server = AppTestSupport.server();
		preferences = AppTestSupport.preferences();
		// commit() writes synchronously, so the activity built later in the test already sees
		// these values.
		preferences.edit().putBoolean("authorized", true).putString("chatUserProfileEmail", "dora@example.org").commit();
	}

	/**
	 * Set by openProfileDialog so a test can reach the activity's fragment manager.
	 */
	private ChatBrowserActivity browser;

	/**
	 * setup() takes the activity through create, start and resume. The main looper is then run
	 * until some dialog exists, because the dialog may come only after background work. The title
	 * check makes any other dialog fail here.
	 */
	private AlertDialog openProfileDialog() {
		browser = Robolectric.buildActivity(ChatBrowserActivity.class).setup().get();
		AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Add new chat user", ((TextView) dialog.findViewById(R.id.addNewUser)).getText().toString());
		return dialog;
	}

	/**
	 * Clicking the positive button does not close the dialog by itself: the test expects it to
	 * stay open after a refused name.
	 */
	private static void submit(AlertDialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.dialogusername)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void newChatProfileIsAddedOnServerAfterItsErrorsAreShown() throws Exception {
		AlertDialog dialog = openProfileDialog();
		// The profile dialog is the first fragment of the activity's framework (non-support)
		// fragment manager.
		UserProfileDialog profileDialog = (UserProfileDialog) browser.getFragmentManager().getFragments().get(0);
		// Devices resolve "@drawable/peach"; Robolectric's resource table does not take the "@", so only the call is checked.
		profileDialog.getDrawableResourceIdentifier("peach");
		// The browser's start is expected to have stored a push registration id and a "Basic "
		// auth string before the dialog is used.
		String registrationId = preferences.getString("deviceRegistrationId", null);
		assertNotNull(registrationId);
		assertTrue(preferences.getString("basicAuthStringBase64", "").startsWith("Basic "));

		// An empty name is refused with a toast at once, with no server call, so no waiting is
		// needed.
		submit(dialog, "");
		assertEquals("User name is not provided.", ShadowToast.getTextOfLatestToast());

		// Registers the name on the server as another device would, so the dialog's add request
		// meets a taken name.
		AppTestSupport.request("POST", "adduser", "name=taken&regId=r1&email=t@example.org&gender=F");
		submit(dialog, "taken");
		// The refusal comes back from an AsyncTask, so the looper is run until the toast shows its
		// text.
		AppTestSupport.idleUntil(() -> "User name already exists".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertFalse(preferences.contains("chatUserProfileName"));

		((RadioButton) dialog.findViewById(R.id.maleRadioButton)).setChecked(true);
		submit(dialog, "dora");
		// The test takes the arrival of this key as the end of the add-user work before it reads
		// the server record.
		AppTestSupport.idleUntil(() -> preferences.contains("action_bar_logo"));
		ChatServer.ChatUser dora = server.getUser("dora");
		assertEquals(registrationId, dora.regId);
		assertEquals("dora@example.org", dora.email);
		assertEquals("M", dora.gender);
		assertEquals("dora", preferences.getString("chatUserProfileName", null));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelGoesToLogin() {
		AlertDialog dialog = openProfileDialog();
		// The cancel handling may be posted, so the main looper is idled before the started intent
		// is read.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(browser).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void changedRegistrationIdIsSentForTheProfileName() throws Exception {
		// With a profile name stored the dialog never opens; the server record starts with
		// "old-id", and the test waits until the browser replaces it.
		AppTestSupport.request("POST", "adduser", "name=erin&regId=old-id&email=e@example.org&gender=F");
		preferences.edit().putString("chatUserProfileName", "erin").putString("deviceRegistrationId", "old-id").commit();
		Robolectric.buildActivity(ChatBrowserActivity.class).setup();
		AppTestSupport.idleUntil(() -> !"old-id".equals(server.getUser("erin").regId));
		assertEquals(preferences.getString("deviceRegistrationId", null), server.getUser("erin").regId);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registrationIdTheServerDidNotTakeIsSentOnNextStart() throws Exception {
		// AsyncTasks now run inline on the calling thread, so each setup() has finished its server
		// calls before it returns and the asserts need no waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppTestSupport.request("POST", "adduser", "name=fay&regId=old-id&email=f@example.org&gender=F");
		preferences.edit().putString("chatUserProfileName", "fay").putString("deviceRegistrationId", "old-id").commit();
		// The first start meets a closed port, so the server record keeps "old-id".
		AppTestSupport.serverUnreachable();
		Robolectric.buildActivity(ChatBrowserActivity.class).setup();
		assertEquals("old-id", server.getUser("fay").regId);

		// Routes requests to the local server again; the second start is expected to send the
		// stored id that the first start could not deliver.
		AppTestSupport.server();
		Robolectric.buildActivity(ChatBrowserActivity.class).setup();
		assertEquals(preferences.getString("deviceRegistrationId", null), server.getUser("fay").regId);
	}
}
