/*
 * Tests MainActivity as the chat screen, and the routing of push broadcasts, against the local
 * chat server and the app's SQLite store. The setup stores the chat partner as a contact with 3
 * unread messages and sets preferences naming the signed-in profile and the selected partner. The
 * chat tests open MainActivity with the partner's name and a bitmap as extras, then compare the
 * rows of its message ListView with what SQLiteHelperUtil has stored. The push tests broadcast a
 * RECEIVE intent and, for the flags set in preferences, check which activity starts, what is
 * stored, the unread count and any notification.
 */
package com.ixvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.MainActivity;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.SQLiteHelperUtil;

import gmcchat.ChatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 8 and 9: the chat screen, and the routing of an incoming push message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {
	private Context context;

	@Before
	public void chattingWithLiam() {
		AppTestSupport.server();
		context = AppTestSupport.context();
		AppTestSupport.preferences().edit().putBoolean("authorized", true).putString("chatUserProfileName", "kate")
				.putString("selectedUserName", "liam").commit();
		SQLiteHelperUtil.insertUserInfo(context, null, "liam", 1);
		// 3 is the base the push tests count from: two stored pushes give 5, one gives 4.
		SQLiteHelperUtil.updateUserInfoUnreadMessages(context, "liam", 3);
	}

	private static ActivityController<MainActivity> openChat() {
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("selectedUserName", "liam")
				.putExtra("selectedUserImage", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// setup() runs create, start and resume, so the history is already in the list when this
		// returns.
		return Robolectric.buildActivity(MainActivity.class, chat).setup();
	}

	private static ListView messages(ActivityController<MainActivity> chat) {
		return (ListView) chat.get().findViewById(R.id.zero_chat);
	}

	/** The text the chat shows for a message, and the side it shows it on. */
	private static String shown(ListView list, int position) {
		TextView text = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.chat_message_text);
		int[] rules = ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRules();
		String side = rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? "right" : "left";
		return side + " " + text.getText().toString();
	}

	/**
	 * Joins each row's first two columns as "flag:text" with single spaces, for example "false:one
	 * false:two"; with no rows the result is "".
	 */
	private String storedMessages() {
		StringBuilder stored = new StringBuilder();
		Cursor cursor = SQLiteHelperUtil.getMessages(context, "liam");
		while (cursor.moveToNext()) {
			stored.append(cursor.getString(0)).append(':').append(cursor.getString(1)).append(' ');
		}
		return stored.toString().trim();
	}

	@Test
	public void chatShowsHistorySendsAndReceives() throws Exception {
		ChatServer server = AppTestSupport.server();
		AppTestSupport.request("POST", "adduser", "name=liam&regId=liam-device&email=liam@example.org&gender=M");
		// A "false" row is shown under the partner's name and a "true" row under the profile's
		// name, as the asserts below show.
		SQLiteHelperUtil.insertMessage(context, "false", "liam", "hi kate", "01 May 2026 10:00:00");
		SQLiteHelperUtil.insertMessage(context, "true", "liam", "hi liam", "01 May 2026 10:01:00");

		ActivityController<MainActivity> chat = openChat();
		ListView list = messages(chat);
		// The row text is the name, two spaces, the time, a space and a newline, then the message.
		assertEquals("right liam  01 May 2026 10:00:00 \nhi kate", shown(list, 0));
		assertEquals("left kate  01 May 2026 10:01:00 \nhi liam", shown(list, 1));
		// Opening the chat is expected to bring the partner's unread count from 3 to 0.
		assertEquals(0, SQLiteHelperUtil.getUnreadMessagesNumber(context, "liam"));

		EditText input = (EditText) chat.get().findViewById(R.id.zero_chat_text);
		input.setText("how are you");
		chat.get().findViewById(R.id.zero_chat_send_button).performClick();
		// The sent message is shown and the input cleared before the server has it; only then does
		// the test wait for the push hand-over.
		assertTrue(shown(list, 2).startsWith("left kate"));
		assertTrue(shown(list, 2).endsWith("how are you"));
		assertEquals("", input.getText().toString());
		AppTestSupport.idleUntil(() -> !server.getPushHandOvers().isEmpty());
		Map<String, String> handOver = server.getPushHandOvers().get(0);
		// The server maps the partner's name to the regId that the adduser request above
		// registered.
		assertEquals("liam-device", handOver.get("regId"));
		assertEquals("kate", handOver.get("fromUserName"));
		assertEquals("how are you", handOver.get("CCS"));

		// A new intent with an "incomingMessage" extra is shown as a received row, on the right.
		chat.newIntent(new Intent().putExtra("incomingMessage", "fine"));
		assertTrue(shown(list, 3).startsWith("right liam"));
		assertTrue(shown(list, 3).endsWith("fine"));
		// The stored order keeps both history rows, then the sent message as "true" and the
		// received one as "false".
		assertEquals("false:hi kate true:hi liam true:how are you false:fine", storedMessages());
	}

	@Test
	public void messageThatCannotBeSentIsReported() throws Exception {
		ActivityController<MainActivity> chat = openChat();
		// The port is closed only after the chat has opened, so only the send fails.
		AppTestSupport.serverUnreachable();
		((EditText) chat.get().findViewById(R.id.zero_chat_text)).setText("anyone there?");
		chat.get().findViewById(R.id.zero_chat_send_button).performClick();
		AppTestSupport.idleUntil(() -> "Message not delivered.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The image extra is a null String; the main looper is idled so the receiver runs before the
	 * test reads the results.
	 */
	private static void push(String message) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("fromUserName", "liam")
				.putExtra("CCS", message).putExtra("selectedUserImage", (String) null);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Read from the application, because the receiver starts activities from there; null when
	 * nothing was started.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pushForTheOpenChatAppearsInIt() {
		ActivityController<MainActivity> chat = openChat();
		push("are you there?");
		// With this partner's chat open, the receiver starts MainActivity; once the chat gets that
		// intent the message shows, and it is stored exactly once.
		Intent delivered = nextStarted();
		assertEquals(MainActivity.class.getName(), delivered.getComponent().getClassName());
		chat.newIntent(delivered);
		assertTrue(shown(messages(chat), 0).endsWith("are you there?"));
		assertEquals("false:are you there?", storedMessages());
	}

	@Test
	public void pushWhileSearchingOrAfterExitIsStoredAndNotified() {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the search screen is visible the push is only stored; after the exit flag is set
		// it is stored and also notified.
		AppTestSupport.preferences().edit().putBoolean("isChatBrowserActivityWithSearchVisible", true).commit();
		push("one");
		AppTestSupport.preferences().edit().putBoolean("isChatBrowserActivityWithSearchVisible", false)
				.putBoolean("isApplicationExited", true).commit();
		push("two");
		assertEquals("false:one false:two", storedMessages());
		// Two stored pushes on top of the 3 unread from setup give 5.
		assertEquals(5, SQLiteHelperUtil.getUnreadMessagesNumber(context, "liam"));
		assertNull(nextStarted());
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's tap opens ChatBrowserActivity and carries the text of the second
		// push.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatBrowserActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("two", tap.getStringExtra("incomingMessage"));
	}

	@Test
	public void pushWhileChatBrowserIsVisibleRefreshesItsCount() {
		ActivityController<ChatBrowserActivity> browser = Robolectric.buildActivity(ChatBrowserActivity.class).setup();
		push("hello");
		assertEquals("false:hello", storedMessages());
		// With the browser visible the push is stored and the browser is restarted; after
		// newIntent the first contact row shows 3 + 1 = 4.
		Intent refresh = nextStarted();
		assertEquals(ChatBrowserActivity.class.getName(), refresh.getComponent().getClassName());
		browser.newIntent(refresh);
		ListView contacts = (ListView) browser.get().findViewById(R.id.zero_chat_browser_list_view);
		View liam = contacts.getAdapter().getView(0, null, contacts);
		assertEquals("4", ((TextView) liam.findViewById(R.id.notifications)).getText().toString());
	}

	@Test
	public void pushInBackgroundBringsBackLastChatOrIsStoredSilently() {
		// With MainActivity recorded as the last visible activity, the receiver restarts it with
		// the text as an extra and stores nothing itself.
		AppTestSupport.preferences().edit().putString("lastVisibleActivity", "com.ixvezo.activities.MainActivity").commit();
		push("back");
		Intent back = nextStarted();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("back", back.getStringExtra("incomingMessage"));
		assertEquals("", storedMessages());

		// With no last visible activity the push is only stored: nothing starts, the count goes
		// from 3 to 4 and no notification is posted.
		AppTestSupport.preferences().edit().putString("lastVisibleActivity", null).commit();
		push("quiet");
		assertNull(nextStarted());
		assertEquals("false:quiet", storedMessages());
		assertEquals(4, SQLiteHelperUtil.getUnreadMessagesNumber(context, "liam"));
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
	}
}
