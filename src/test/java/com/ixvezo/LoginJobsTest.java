/*
 * Drives the login screen, reached through the manifest's launcher entry, and the register screen,
 * and checks what each writes to SQLite and to the preferences and which activity starts next. The
 * login form is the view of the fragment held in android.R.id.content, and every step sets
 * EditText text and then clicks a button. Sign-in through the Facebook SDK's LoginButton is
 * answered by receiveResult with a LoginClient.Result built in the test, and
 * GraphRequest.putMeProfile gives the profile that the graph query gets back for a token.
 */
package com.ixvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginClient;
import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.LoginActivity;
import com.ixvezo.activities.RegisterActivity;
import com.ixvezo.data.SQLiteHelper;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.SQLiteHelperUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-4: local login, register, and the Facebook sign-in through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Has an upper and lower case letter, a digit and a symbol; the register screen accepts it,
	 * while "secret" is refused.
	 */
	private static final String PASSWORD = "Secret1@";

	private LoginActivity login;
	private View form;

	@Before
	public void openLoginScreen() {
		// The cast fails if the launcher entry is not LoginActivity.
		login = (LoginActivity) AppTestSupport.launch();
		form = login.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	private Activity openRegister() {
		form.findViewById(R.id.btnRegister).performClick();
		// The register screen is only checked as an intent, then built from that same intent.
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void register(Activity register, String email, String password, String confirmation) {
		// The register fields live in the activity's own layout, so they are found from the decor
		// view.
		View screen = register.getWindow().getDecorView();
		type(screen, R.id.regEmail, email);
		type(screen, R.id.regPassword, password);
		type(screen, R.id.regConfirmPassword, confirmation);
		screen.findViewById(R.id.btnRegister).performClick();
	}

	private static boolean stored(String email) {
		Cursor cursor = SQLiteHelperUtil.getUserPwdByEmail(AppTestSupport.context(), email);
		// Any row for the email counts as stored.
		return cursor.getCount() > 0;
	}

	private static String storedPassword(String email) {
		Cursor cursor = SQLiteHelperUtil.getUserPwdByEmail(AppTestSupport.context(), email);
		cursor.moveToFirst();
		// Column 1 holds the stored password value; the tests check it against the plain text.
		return cursor.getString(1);
	}

	private void logIn(String email, String password) {
		type(form, R.id.loginEmail, email);
		type(form, R.id.loginPassword, password);
		form.findViewById(R.id.btnLogin).performClick();
	}

	private void assertChatBrowserOpened() {
		// Reads and removes the next started intent; the login activity must also be finishing.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ChatBrowserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsRefused() {
		Activity register = openRegister();
		register(register, "ann@example.org", PASSWORD, PASSWORD);
		assertTrue(stored("ann@example.org"));
		// The stored value does not contain the plain password.
		assertFalse(storedPassword("ann@example.org").contains(PASSWORD));
		assertTrue(register.isFinishing());

		// A wrong password gives a toast, leaves "authorized" unset and starts no activity.
		logIn("ann@example.org", "Wrong1@x");
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertFalse(AppTestSupport.preferences().getBoolean("authorized", false));
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn("ann@example.org", PASSWORD);
		assertTrue(AppTestSupport.preferences().getBoolean("authorized", false));
		assertEquals("ann@example.org", AppTestSupport.preferences().getString("chatUserProfileEmail", null));
		assertChatBrowserOpened();
	}

	@Test
	public void credentialsStoredBeforeHashingStillLogIn() {
		// A row written straight through SQL with the plain password must still log in, so login
		// accepts this form as well as the one register stores.
		new SQLiteHelper(AppTestSupport.context()).getWritableDatabase().execSQL(
				"INSERT INTO usercredentials (email, pwd) VALUES (?, ?)", new Object[] { "old@example.org", PASSWORD });
		logIn("old@example.org", PASSWORD);
		assertChatBrowserOpened();
	}

	@Test
	public void registerRefusesInvalidInputAndLinkReturnsToLogin() {
		Activity register = openRegister();
		// Each refused input gives its own toast, stores nothing and leaves the screen open.
		register(register, "not-an-email", PASSWORD, PASSWORD);
		assertEquals("Invalid email.", ShadowToast.getTextOfLatestToast());
		register(register, "bob@example.org", "secret", "secret");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid password"));
		register(register, "bob@example.org", PASSWORD, PASSWORD + "x");
		assertEquals("Password and the confirm passsword do not match. ", ShadowToast.getTextOfLatestToast());
		assertFalse(stored("bob@example.org"));
		assertFalse(register.isFinishing());

		// The link back to login only finishes the register screen.
		register.findViewById(R.id.link_to_login).performClick();
		assertTrue(register.isFinishing());
	}

	/** Clicks the LoginButton and answers its sign-in request as the sign-in screen would. */
	private void signInWithFacebook(int resultCode, LoginClient.Result.Code code, String token) {
		// The LoginButton starts the sign-in screen for a result; the answer goes back under the
		// key the SDK reads, together with the given result code.
		form.findViewById(R.id.authButton).performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result",
				new LoginClient.Result(code, new AccessToken(token)));
		shadowOf(login).receiveResult(request.intent, resultCode, data);
	}

	@Test
	public void facebookSignInOpensChatBrowserWithKnownEmail() {
		// A cancelled result and an ERROR code both leave the user unauthorized.
		signInWithFacebook(Activity.RESULT_CANCELED, LoginClient.Result.Code.SUCCESS, "token-1");
		assertFalse(AppTestSupport.preferences().getBoolean("authorized", false));
		signInWithFacebook(Activity.RESULT_OK, LoginClient.Result.Code.ERROR, "token-1");
		assertFalse(AppTestSupport.preferences().getBoolean("authorized", false));

		// With a profile email already stored, a successful sign-in authorizes at once, without a
		// graph query.
		AppTestSupport.preferences().edit().putString("chatUserProfileEmail", "ann@example.org").commit();
		signInWithFacebook(Activity.RESULT_OK, LoginClient.Result.Code.SUCCESS, "token-1");
		assertTrue(AppTestSupport.preferences().getBoolean("authorized", false));
		assertChatBrowserOpened();
	}

	@Test
	public void facebookSignInAsksGraphForUnknownEmail() throws Exception {
		GraphRequest.putMeProfile("token-2", new JSONObject().put("email", "carl@example.org"));
		signInWithFacebook(Activity.RESULT_OK, LoginClient.Result.Code.SUCCESS, "token-2");
		AppTestSupport.idleUntil(() -> login.isFinishing());
		assertTrue(AppTestSupport.preferences().getBoolean("authorized", false));
		assertEquals("carl@example.org", AppTestSupport.preferences().getString("chatUserProfileEmail", null));
		assertChatBrowserOpened();
	}

	@Test
	public void profileAnsweredAfterLeavingTheLoginScreenIsKept() throws Exception {
		// Built through its own controller so the screen can be destroyed while the graph answer
		// is still pending.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		login = controller.get();
		form = login.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		GraphRequest.putMeProfile("token-3", new JSONObject().put("email", "dan@example.org"));
		signInWithFacebook(Activity.RESULT_OK, LoginClient.Result.Code.SUCCESS, "token-3");
		controller.pause().stop().destroy();
		// Idling after destroy lets the pending answer arrive; its email is expected to be stored
		// even though the screen is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dan@example.org", AppTestSupport.preferences().getString("chatUserProfileEmail", null));
	}
}
