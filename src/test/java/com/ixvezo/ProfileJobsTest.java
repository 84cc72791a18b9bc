package com.ixvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.SearchChatUserActivity;
import com.ixvezo.activities.UserProfileActivity;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.ImageUtil;

import gmcchat.ChatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/** Jobs 10 and 11: the profile picture, and the action bar of every screen; ImageUtil's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
	private static final int RED = 0xffff0000;
	private static final int BLUE = 0xff0000ff;

	/** The gallery's side of a picked image: its bytes and the orientation the media store keeps. */
	public static class GalleryProvider extends ContentProvider {
		static File image;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.ORIENTATION });
			cursor.addRow(new Object[] { 90 });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private SharedPreferences preferences;

	@Before
	public void withChatProfile() {
		AppTestSupport.server();
		preferences = AppTestSupport.preferences();
		preferences.edit().putBoolean("authorized", true).putString("chatUserProfileName", "hana").commit();
	}

	/** Top half red, bottom half blue. */
	private static Bitmap halves(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(BLUE);
		for (int y = 0; y < height / 2; y++) {
			for (int x = 0; x < width; x++) {
				bitmap.setPixel(x, y, RED);
			}
		}
		return bitmap;
	}

	private static Bitmap logo(AppCompatActivity activity) {
		View logo = activity.getSupportActionBar().getCustomView().findViewById(R.id.logoImg);
		return ((BitmapDrawable) logo.getBackground()).getBitmap();
	}

	@Test
	public void pickedPictureBecomesTheLogoAndIsSentToServer() throws Exception {
		ChatServer server = AppTestSupport.server();
		AppTestSupport.request("POST", "adduser", "name=hana&regId=h1&email=hana@example.org&gender=F");
		GalleryProvider.image = new File(AppTestSupport.context().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(GalleryProvider.image)) {
			halves(300, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(GalleryProvider.class, "gallery");

		ChatBrowserActivity browser = Robolectric.buildActivity(ChatBrowserActivity.class).setup().get();
		List<Intent> started = AppTestSupport.watchTaskStackStarts();
		shadowOf(browser).clickMenuItem(R.id.action_settings);
		assertEquals(UserProfileActivity.class.getName(), started.get(0).getComponent().getClassName());
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, started.get(0)).setup().get();
		TextView title = (TextView) profile.getSupportActionBar().getCustomView().findViewById(R.id.logoTitle);
		assertEquals("hana", title.getText().toString());

		shadowOf(profile).clickMenuItem(R.id.upload_image);
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(profile).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1")));

		Bitmap shown = logo(profile);
		assertEquals(250, shown.getWidth());
		assertEquals(RED, shown.getPixel(240, 125));
		assertEquals(BLUE, shown.getPixel(10, 125));
		AppTestSupport.idleUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		Intent updated = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(UserProfileActivity.CUSTOM_INTENT_IMAGE_UPDATED, updated.getAction());
		assertEquals("hana", updated.getStringExtra("imageUpdatedForUserName"));
		assertEquals(preferences.getString("action_bar_logo", null), server.getUser("hana").image);

		AppTestSupport.serverUnreachable();
		shadowOf(profile).clickMenuItem(R.id.upload_image);
		pick = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1")));
		AppTestSupport.idleUntil(() -> "Image not uploaded.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void everyScreenShowsColourTitleAndStoredLogo() {
		SearchChatUserActivity search = Robolectric.buildActivity(SearchChatUserActivity.class).setup().get();
		assertTrue(logo(search).sameAs(BitmapFactory.decodeResource(search.getResources(), R.drawable.banana)));
		TextView title = (TextView) search.getSupportActionBar().getCustomView().findViewById(R.id.logoTitle);
		assertEquals("Search results", title.getText().toString());
		View bar = search.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(drawn));
		assertEquals(search.getResources().getColor(R.color.actionBarBackgroundColor), drawn.getPixel(bar.getWidth() - 2, 2));

		preferences.edit().putString("action_bar_logo", ImageUtil.getStringFromBitmap(halves(100, 100))).commit();
		ChatBrowserActivity browser = Robolectric.buildActivity(ChatBrowserActivity.class).setup().get();
		assertEquals(RED, logo(browser).getPixel(50, 10));
		List<Intent> started = AppTestSupport.watchTaskStackStarts();
		browser.getSupportActionBar().getCustomView().findViewById(R.id.logoImg).performClick();
		assertEquals(UserProfileActivity.class.getName(), started.get(0).getComponent().getClassName());
	}

	@Test
	public void imageUtilRoundsRotatesAndRoundTrips() {
		Bitmap picture = halves(80, 40);
		Bitmap rounded = ImageUtil.getRoundedCornerBitmap(picture, 30);
		assertEquals(0, rounded.getPixel(0, 0) >>> 24);
		assertEquals(0, rounded.getPixel(79, 39) >>> 24);
		assertEquals(RED, rounded.getPixel(40, 5));
		Bitmap rotated = ImageUtil.rotateBitmap(picture, 90);
		assertEquals(40, rotated.getWidth());
		assertEquals(80, rotated.getHeight());
		assertTrue(ImageUtil.imageStringToBitmapImage(ImageUtil.getStringFromBitmap(picture)).sameAs(picture));
	}
}
