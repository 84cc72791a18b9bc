package com.ixvezo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.fragments.LoginFacebookFragment;
import com.ixvezo.lightchats.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LoginActivity extends FragmentActivity {

	private static final String TAG = "LoginActivity";

	private SharedPreferences sharedPreferences;
	private LoginFacebookFragment loginFacebookFragment;
	private static final int RC_RES_REQUEST = 1;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() <<");
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());

		sharedPreferences = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, MODE_PRIVATE);
		if (sharedPreferences == null) {
			Log.e(TAG, " The value of the SharedPreferences is null. ");
		}
		final boolean isAuthorized = sharedPreferences.getBoolean(ApplicationConstants.AUTHORIZED, false);

		if (isAuthorized) {
			// start chat browser and finish this activity
			startChatBrowserActivity();
		}

		if (!isAuthorized) {
			setContentView(R.layout.activity_login);

			if (savedInstanceState == null) {
				loginFacebookFragment = new LoginFacebookFragment();

				getSupportFragmentManager().beginTransaction().add(android.R.id.content, loginFacebookFragment)
						.commit();
			} else {
				loginFacebookFragment = (LoginFacebookFragment) getSupportFragmentManager().findFragmentById(
						android.R.id.content);
			}
		}
		Log.d(TAG, "onCreate() >>");
	}

	/**
	 * forward to ChatBrowser Activity
	 */
	private void startChatBrowserActivity() {
		Log.d(TAG, "startChatBrowserActivity() <<");

		Intent chatBrowserActivity = new Intent(getApplicationContext(), ChatBrowserActivity.class);
		chatBrowserActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(chatBrowserActivity);
		finish();
		Log.d(TAG, "startChatBrowserActivity() >>");
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		Log.d(TAG, "checkPlayServices() <<");

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, RC_RES_REQUEST).show();
			} else {
				Log.d(TAG, "This device is not supported.");
			}

			Log.d(TAG, "checkPlayServices() >>");
			return false;
		}
		Log.d(TAG, "checkPlayServices() >>");
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu() <<");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		Log.d(TAG, "onCreateOptionsMenu() >>");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected() <<");
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean toReturn = true;
		int id = item.getItemId();
		if (id == R.id.action_settings) {

		} else {
			Log.d(TAG, "onOptionsItemSelected() >>");

			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

}
