/*
 * Sets up a base activity whose action bar shows a custom view with a logo image and a title, and
 * keeps app-wide flags in the private SharedPreferences file. onCreate opens the preferences,
 * decodes two bundled avatar bitmaps, colours the bar and inflates the custom view. The logo comes
 * from a Base64 image stored under ACTION_BAR_LOGO or falls back to the avatarM bitmap. Tapping
 * the logo opens UserProfileActivity only while the chat-browser-visible flag is true. onResume
 * and onUserLeaveHint toggle IS_APPLICATION_EXITED, and subclasses may change the logo and title
 * only after onCreate has built the views.
 */
package com.ixvezo.activities;

import android.support.v7.app.ActionBar;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.ImageUtil;

public abstract class AbstractAILabActivity extends ActionBarActivity {

	private static final String TAG = "AbstractAILabActivity";

	private SharedPreferences sharedPreferences;

	/**
	 * Assigned when the instance is constructed and used as the Context for setTextAppearance.
	 */
	private Context context = this;
	private View customLogoView;
	private ImageView logoImageView;
	private Bitmap avatarM;
	private Bitmap avatarF;

	private ActionBar actionBar;

	/**
	 * Returns null when the key is missing, because the default of "" skips decoding. Otherwise
	 * the string is Base64-decoded to bytes, the bytes are decoded to a Bitmap, its corners are
	 * rounded with radius 30, and the result is wrapped with this activity's resources so it
	 * scales for the screen density.
	 */
	private Drawable getActionBarLogoFromSharedPreferences(
			final SharedPreferences sharedPreferences) {
		Log.d(TAG, "getActionBarLogoFromSharedPreferences() <<");

		Drawable drawableLogo = null;
		String previouslyEncodedImage = sharedPreferences.getString(
				ApplicationConstants.ACTION_BAR_LOGO, "");
		if (!previouslyEncodedImage.equalsIgnoreCase("")) {
			byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
			Bitmap bitmapImage = BitmapFactory
					.decodeByteArray(b, 0, b.length);
			bitmapImage = ImageUtil.getRoundedCornerBitmap(bitmapImage, 30);
			drawableLogo = new BitmapDrawable(getResources(), bitmapImage);
		}
		Log.d(TAG, "getActionBarLogoFromSharedPreferences() >>");

		return drawableLogo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() <<");
		super.onCreate(savedInstanceState);
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(
					ApplicationConstants.SHARED_PREFERENCES, MODE_PRIVATE);
		}

		// loadAvatars sets both bitmaps together, so checking avatarM alone stands for both.
		if (avatarM == null) {
			loadAvatars();
		}

		actionBar = getSupportActionBar();
		ColorDrawable colorDrawable = new ColorDrawable();
		colorDrawable.setColor(getResources().getColor(R.color.actionBarBackgroundColor));
		actionBar.setBackgroundDrawable(colorDrawable);

		// Inflated with no parent, so the layout is attached only when setCustomView installs it
		// below.
		customLogoView = getLayoutInflater().inflate(
				R.layout.action_bar_custom_logo, null);

		logoImageView = (ImageView) customLogoView.findViewById(R.id.logoImg);
		logoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at click time, not in onCreate, so a change made after this
				// screen is created still controls whether the tap does anything.
				if (sharedPreferences.getBoolean(
						ApplicationConstants.IS_CHAT_BROWSER_ACTIVITY_VISIBLE,
						false)) {
					startUserProfileActivity();
				}

			}
		});

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The built-in title is hidden because the title is drawn by the TextView inside the
			// custom view.
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			
			// A stored logo takes priority. When none is stored, the bundled avatarM bitmap is
			// shown.
			Drawable actionBarLogo = getActionBarLogoFromSharedPreferences(sharedPreferences);
			if (actionBarLogo != null) {
				logoImageView.setBackground(actionBarLogo);
			} else {
				logoImageView.setBackground(new BitmapDrawable(
						getResources(), avatarM));
			}
			actionBar.setCustomView(customLogoView);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		Log.d(TAG, "onCreate() >>");

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() <<");
		// Putting a null string removes the key. commit writes synchronously, and each of these
		// two edits is written separately.
		sharedPreferences.edit()
				.putString(ApplicationConstants.LAST_VISIBLE_ACTIVITY, null)
				.commit();
		sharedPreferences.edit().putBoolean(ApplicationConstants.IS_APPLICATION_EXITED, false).commit();
	
		super.onResume();
		Log.d(TAG, "onResume() >>");
	}

	/**
	 * forward to UserProfileActivity
	 */
	private void startUserProfileActivity() {
		Log.d(TAG, "startUserProfileActivity() <<");

		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing UserProfileActivity and closes the activities
		// above it. TaskStackBuilder adds the parent activities declared in the manifest, so Back
		// from the profile returns through them, and finish removes this screen.
		Intent userProfileActivity = new Intent(getApplicationContext(),
				UserProfileActivity.class);
		userProfileActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
		taskStackBuilder.addNextIntentWithParentStack(userProfileActivity);
		taskStackBuilder.startActivities();
		finish();
		Log.d(TAG, "startUserProfileActivity() >>");
	}

	/**
	 * Precondition: onCreate must have run, because logoImageView is created there and would
	 * otherwise be null.
	 */
	protected void setCustomLogoImage(final Drawable drawableLogo) {
		Log.d(TAG, "setCustomLogoImage() <<");
		logoImageView.setBackground(drawableLogo);
		Log.d(TAG, "setCustomLogoImage() >>");

	}

	protected void setCustomLogoTitle(final String logoTitle) {
		Log.d(TAG, "setCustomLogoTitle() <<");

		TextView logoTextView = (TextView) customLogoView
				.findViewById(R.id.logoTitle);
		logoTextView.setText(logoTitle);
		logoTextView.setPadding(10, 0, 0, 0);

		// The style is applied before the explicit colour so that logoTitleColor overrides any
		// colour the style sets.
		logoTextView.setTextAppearance(context,
				R.style.ActionBarTitleTextStyle);
		logoTextView.setTextColor(getResources().getColor(
				R.color.logoTitleColor));

		
		logoTextView.setText(logoTitle);
		Log.d(TAG, "setCustomLogoTitle() >>");
	}

	/**
	 * Returns the fully qualified class name of this component. If the lookup throws
	 * NameNotFoundException, the trace is printed and activityInfo stays null, so the return line
	 * throws NullPointerException.
	 */
	protected String getCurrentActivityName() {
		Log.d(TAG, "getCurrentActivityName() <<");
		ActivityInfo activityInfo = null;
		PackageManager packageManager = getPackageManager();
		try {
			activityInfo = packageManager.getActivityInfo(getComponentName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getCurrentActivityName() >>");
		return activityInfo.name;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu() <<");
		
		styleHomeReturn();
		Log.d(TAG, "onCreateOptionsMenu() >>");
		return true;
	}

	/**
	 * Shrinks the home/up icon to a narrow strip.
	 */
	private void styleHomeReturn() {
		Log.d(TAG, "styleHomeReturn() <<");
		
		// The framework's home view may not exist in every action bar layout, so a null result
		// leaves the bar unchanged.
		ImageView img = (ImageView) findViewById(android.R.id.home);
		if (img != null) {
			img.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(5, LinearLayout.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(parms);
			img.getLayoutParams().width = 5;
			img.requestLayout();   		
			
		}
		Log.d(TAG, "styleHomeReturn() >>");

	}

	private void loadAvatars() {
		Log.d(TAG, "loadAvatars() <<");
		// Both are decoded from bundled drawables. Only avatarM is read in this class, as the
		// fallback logo.
		avatarF = BitmapFactory.decodeResource(getResources(), R.drawable.peach);
		avatarM = BitmapFactory.decodeResource(getResources(), R.drawable.banana);
		Log.d(TAG, "loadAvatars() >>");
	}

	@Override
	protected void onUserLeaveHint() {
		// Android calls this when the user leaves by their own action, such as pressing Home, and
		// not for interruptions like an incoming call. onResume resets the flag when the user
		// comes back.
		sharedPreferences.edit().putBoolean(ApplicationConstants.IS_APPLICATION_EXITED, true).commit();
		super.onUserLeaveHint();
	}
}
