/*
 * Checks the chat browser's contact list built from stored SQLite rows, and the search screen that
 * asks the chat server for users. The contact test stores two users, one with a picture and unread
 * messages, then checks the rows' names, unread badges and the intent that tapping a row starts.
 * The search test seeds the server with two users, types a query into the browser's SearchView,
 * hands the resulting ACTION_SEARCH intent to SearchChatUserActivity, and checks pictures, status
 * indicators and that a tapped result joins the contacts.
 */
package com.ixvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.MainActivity;
import com.ixvezo.activities.SearchChatUserActivity;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 6 and 7: the contact list kept in SQLite, and the search for users on the chat server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsAndSearchTest {
	private SharedPreferences preferences;

	@Before
	public void withChatProfile() {
		AppTestSupport.server();
		preferences = AppTestSupport.preferences();
		// Sets the signed-in profile name; server() in the same setup undoes a closed proxy port
		// left by an earlier test.
		preferences.edit().putBoolean("authorized", true).putString("chatUserProfileName", "ivan").commit();
	}

	/**
	 * Passing null as the convert view makes the adapter build a fresh row each time.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void contactListShowsStoredUsersAndOpensTheirChat() {
		Bitmap picture = BitmapFactory.decodeResource(AppTestSupport.context().getResources(), R.drawable.peach);
		// The picture is stored as the Base64 PNG string from ImageUtil; later only its width is
		// compared with the bitmap put in the chat intent.
		SQLiteHelperUtil.insertUserInfo(AppTestSupport.context(), ImageUtil.getStringFromBitmap(picture), "fred", 1);
		SQLiteHelperUtil.updateUserInfoUnreadMessages(AppTestSupport.context(), "fred", 2);
		SQLiteHelperUtil.insertUserInfo(AppTestSupport.context(), null, "gus", 0);
		preferences.edit().putBoolean("isUseCache", true).commit();

		ChatBrowserActivity browser = Robolectric.buildActivity(ChatBrowserActivity.class).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.zero_chat_browser_list_view);
		// One row per stored user, in the order they were inserted.
		assertEquals(2, list.getAdapter().getCount());
		View fred = row(list, 0);
		assertEquals("fred", text(fred, R.id.userName));
		assertEquals("2", text(fred, R.id.notifications));
		// A count of 2 shows the badge; the user stored with 0 gets no visible badge.
		assertEquals(View.VISIBLE, fred.findViewById(R.id.notifications).getVisibility());
		// Passes the first row's view as the convert view, so a reused row must take the new name
		// and hide the badge.
		View gus = list.getAdapter().getView(1, row(list, 0), list);
		assertEquals("gus", text(gus, R.id.userName));
		assertEquals(View.GONE, gus.findViewById(R.id.notifications).getVisibility());

		// The tap starts the chat through TaskStackBuilder, which the shadow activity does not
		// record, so an instrumentation monitor collects the intent.
		List<Intent> started = AppTestSupport.watchTaskStackStarts();
		list.performItemClick(fred, 0, 0);
		Intent chat = started.get(0);
		assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("fred", chat.getStringExtra("selectedUserName"));
		assertEquals(picture.getWidth(), ((Bitmap) chat.getParcelableExtra("selectedUserImage")).getWidth());
		// The tap also saves the selected user's name in the preferences.
		assertEquals("fred", preferences.getString("selectedUserName", null));
	}

	private static ListView search(Intent searchIntent) {
		SearchChatUserActivity results = Robolectric.buildActivity(SearchChatUserActivity.class, searchIntent).setup().get();
		// The search runs in the background; a GONE progress bar is taken as the sign that its
		// results are in the list.
		AppTestSupport.idleUntil(() -> results.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		return (ListView) results.findViewById(R.id.zero_chat_browser_list_view);
	}

	@Test
	public void searchListsServerUsersAndAddsTheTappedOneToContacts() throws Exception {
		AppTestSupport.request("POST", "adduser", "name=gina&regId=g1&email=gina@example.org&gender=F");
		// This user is registered with an empty regId.
		AppTestSupport.request("POST", "adduser", "name=gino&regId=&email=gino@example.org&gender=M");
		Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff2060c0);
		// The Base64 text is URL-encoded because its '+', '/' and '=' would otherwise change
		// meaning in a form body.
		AppTestSupport.request("POST", "updateUserImageByName", "name=gina&imageBase64String="
				+ java.net.URLEncoder.encode(ImageUtil.getStringFromBitmap(picture), "UTF-8"));

		ActivityController<ChatBrowserActivity> browser = Robolectric.buildActivity(ChatBrowserActivity.class).setup();
		// Clicking the menu item opens the SearchView; it is found by walking up from its query
		// text field.
		browser.get().findViewById(R.id.menu_search).performClick();
		View queryText = browser.get().findViewById(R.id.search_src_text);
		View searchView = queryText;
		while (!(searchView instanceof SearchView)) {
			searchView = (View) searchView.getParent();
		}
		((SearchView) searchView).setQuery("gin", false);
		assertEquals("Enter name or e-mail.", ((TextView) queryText).getHint().toString());
		// Robolectric's SearchManager gives the SearchView no searchable info: send its search as the system does.
		Intent searchIntent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY,
				((SearchView) searchView).getQuery().toString());

		ListView list = search(searchIntent);
		assertEquals(2, list.getAdapter().getCount());
		View gina = row(list, 0);
		View gino = row(list, 1);
		assertEquals("gina", text(gina, R.id.userName));
		assertEquals("gino", text(gino, R.id.userName));
		Bitmap ginaImage = ((BitmapDrawable) ((ImageView) gina.findViewById(R.id.userImg)).getDrawable()).getBitmap();
		// The 60x60 picture is one solid colour, so its centre pixel shows that it came back
		// through Base64 unchanged.
		assertEquals(0xff2060c0, ginaImage.getPixel(30, 30));
		Bitmap ginoImage = ((BitmapDrawable) ((ImageView) gino.findViewById(R.id.userImg)).getDrawable()).getBitmap();
		// The user stored with no picture is shown with the banana drawable.
		assertTrue(ginoImage.sameAs(BitmapFactory.decodeResource(AppTestSupport.context().getResources(), R.drawable.banana)));
		// The user with a regId shows the plain indicator, while the one with an empty regId shows
		// the gray one.
		assertEquals(R.drawable.user_state_indicator, shadowOf(gina.findViewById(R.id.userStatus).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.user_state_indicator_gray, shadowOf(gino.findViewById(R.id.userStatus).getBackground()).getCreatedFromResId());

		list.performItemClick(gina, 0, 0);
		// The tapped result starts ChatBrowserActivity; handing that intent to the open browser is
		// expected to add that user as the only contact.
		Intent back = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ChatBrowserActivity.class.getName(), back.getComponent().getClassName());
		browser.newIntent(back);
		ListView contacts = (ListView) browser.get().findViewById(R.id.zero_chat_browser_list_view);
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("gina", text(row(contacts, 0), R.id.userName));
	}

	@Test
	public void unreachableServerGivesAnEmptyResult() throws Exception {
		AppTestSupport.serverUnreachable();
		// With the proxy port closed, the search is expected to end with an empty list and no
		// error.
		ListView list = search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gin"));
		assertEquals(0, list.getAdapter().getCount());
	}
}
