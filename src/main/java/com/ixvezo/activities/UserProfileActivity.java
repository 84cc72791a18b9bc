/*
 * Lets the user pick a gallery image from the action bar and turns it into both the local action
 * bar logo and the profile image on the server. onCreate reads the profile name from shared
 * preferences; that name is used as the title and later as the user name sent in the upload. After
 * a photo is picked, onActivityResult scales, rotates and rounds the image, shows it, stores its
 * encoded string, then starts RESTUpdateUserImageByName with the name and that same string. The
 * task posts them with the stored Basic auth header and, on success, broadcasts
 * CUSTOM_INTENT_IMAGE_UPDATED within this app; on failure it shows a toast.
 */
package com.ixvezo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.StreamUtil;
import com.ixvezo.util.ValidationUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UserProfileActivity extends AbstractAILabActivity {

	private static final String TAG = "UserProfileActivity";

	// Select Photo Variable
	private static final int SELECT_PHOTO = 100;
	
	// Application Context
	private Context context = this;
	
	// Broadcast action sent after the user image was updated
	public static final String CUSTOM_INTENT_IMAGE_UPDATED = "com.ixvezo.activities.IMAGE_UPDATED";
	
	// Chat User Profile Name
	private String chatUserProfileName;
	
	// Shared Preferences
	private SharedPreferences sharedPreferences;

	/**
	 * If no profile name was saved, the literal "chatUserProfileNotSet" becomes both the title and
	 * the name sent with any later image upload.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate() <<");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		
		// Initiates shared preferences
		sharedPreferences = getSharedPreferences(
				"SharedPreferences", MODE_PRIVATE);
		
		// Set action bar title
		chatUserProfileName = sharedPreferences.getString("chatUserProfileName", "chatUserProfileNotSet");
		
		setCustomLogoTitle(chatUserProfileName);
		
		Log.d(TAG, "onCreate() <<");
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() <<");
		super.onDestroy();
		Log.d(TAG, "onDestroy() >>");
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause() <<");
		super.onPause();
		Log.d(TAG, "onPause() >>");
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart() <<");
		super.onStart();
		Log.d(TAG, "onStart() >>");
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart() <<");
		super.onRestart();
		Log.d(TAG, "onRestart() >>");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu() <<");

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.upload_image_menu, menu);

		Log.d(TAG, "onCreateOptionsMenu() >>");

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu() <<");

		super.onPrepareOptionsMenu(menu);

		Log.d(TAG, "onPrepareOptionsMenu() >>");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected() <<");

		boolean retValue = true;

		int itemId = item.getItemId();

		// Only the upload item is handled here; every other item, including home, falls through to
		// the superclass.
		if (itemId == R.id.upload_image) {

			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			// SELECT_PHOTO (100) is the request code that onActivityResult matches to recognise
			// this picker's result.
			startActivityForResult(photoPickerIntent, SELECT_PHOTO);

		} else {
			Log.d(TAG, "onOptionsItemSelected() >>");
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	
	private void storeActionBarLogoInSharedPreferences(String imageString) {
		Log.d(TAG,
				"storeActionBarLogoInSharedPreferences() <<");

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(
				ApplicationConstants.ACTION_BAR_LOGO,
				imageString);

		// commit() writes synchronously, so the new logo string is saved before the upload task
		// starts.
		editor.commit();

		Log.d(TAG,
				"storeActionBarLogoInSharedPreferences() >>");
	}

	// ---------------------------------------------------------------------- //
	// Upload Image Feature
	// ---------------------------------------------------------------------- //
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		Log.d(TAG,
				"onActivityResult() <<");

		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case SELECT_PHOTO:
			// A cancelled picker returns a code other than RESULT_OK, so the logo, the stored
			// string and the server image all stay unchanged.
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();

				try {

					// ********************** for actionbar logo
					Bitmap yourSelectedImageForActionBarLogo = Bitmap
							.createScaledBitmap(
									ImageUtil.decodeUri(selectedImage, this),
									250, 250, true);

					// Get the orientation of image
					int rotation = ImageUtil.getOrientation(context, selectedImage);

					// Rotation runs on the already scaled 250x250 bitmap; a value of 0 means the
					// image is upright and is left as it is.
					if (rotation > 0) {
						yourSelectedImageForActionBarLogo = ImageUtil.rotateBitmap(
								yourSelectedImageForActionBarLogo, rotation);
					}

					yourSelectedImageForActionBarLogo = ImageUtil
							.getRoundedCornerBitmap(
									yourSelectedImageForActionBarLogo, 30);

					setCustomLogoImage(new BitmapDrawable(getResources(),
							yourSelectedImageForActionBarLogo));

					// The one encoded string is both stored locally and uploaded, so the cached
					// logo and the server copy come from the same bitmap.
					String imageString = ImageUtil
							.getStringFromBitmap(yourSelectedImageForActionBarLogo);
					
					storeActionBarLogoInSharedPreferences(imageString);
					
					// ********************** for actionbar logo

					// Initiate REST Call to update the user image
					new RESTUpdateUserImageByName().execute(chatUserProfileName,
							imageString);

				} catch (FileNotFoundException e) {
					// Only a file that cannot be opened is caught here; in that case nothing has
					// been shown, stored or uploaded yet.
					e.printStackTrace();
					ValidationUtil.showToast(context, "Image cannot be opened.");
				}
			}
			break;
		}

		Log.d(TAG, "onActivityResult() >>");
	}

	// -----------------------------------------------------------------------------
	/**
	 * This class refers to REST method 'updateUserImageByName'
	 * 
	 * Upload a new image of user and update it in database
	 * 
	 * 
	 */
	private class RESTUpdateUserImageByName extends
			AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			
			Log.d(TAG,
					"RESTUpdateUserImageByName.doInBackground() <<");
			
			// Argument order must match the execute call: profile name first, encoded image
			// second.
			String nameParam = args[0];
			String imageParam = args[1];

			HttpURLConnection urlConnection = null;

			try {
				String urlParameters = AuthUtil
						.getUrlEncodedParametersToUploadImage(nameParam,
								imageParam);
				
				URL url = new URL(
						"http://chat-api.example/spring-main/gmcchat/updateUserImageByName");			

				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection
						.setRequestMethod("POST");
				
				urlConnection.setRequestProperty(
						"Content-Type",
						"application/x-www-form-urlencoded");
				// getBytes() and the OutputStreamWriter below both use the platform default
				// charset, so the declared length matches the bytes written.
				urlConnection.setRequestProperty(
						"Content-Length", String
								.valueOf(urlParameters.getBytes().length));
				urlConnection.setRequestProperty("Content-Language",
						"en-US");

				// The header value is whatever string was saved under basicAuthStringBase64; if
				// none was saved, an empty value is sent.
				urlConnection.setRequestProperty(
						"Authorization",
						sharedPreferences.getString(
								"basicAuthStringBase64",
								""));

				// Output must be enabled before getOutputStream, and doing so lets the form
				// parameters be sent as the POST body.
				urlConnection.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
				wr.write(urlParameters);
				wr.flush();
				wr.close();

				// Asking for the response stream makes the request finish; HttpURLConnection
				// throws IOException here for an error status, which sends control to the catch
				// below.
				InputStream in = new BufferedInputStream(urlConnection
						.getInputStream());
				StreamUtil.readStream(in);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Clearing the name is the only failure signal that onPostExecute receives.
				nameParam = null;
			} catch (IOException e) {
				e.printStackTrace();
				// The server has not stored the image
				nameParam = null;
			} finally {
				urlConnection.disconnect();
			}
			
			Log.d(TAG,
					"RESTUpdateUserImageByName.doInBackground() >>");

			// Returns the user name on success and null on any caught failure.
			return nameParam;
		}

		@Override
		protected void onPostExecute(String imageUpdatedForUserName) {
			Log.d(TAG,
					"RESTUpdateUserImageByName.onPostExecute() <<");

			if (null == imageUpdatedForUserName) {
				ValidationUtil.showToast(context, "Image not uploaded.");
			} else {
				// Send broadcast
				Intent intent = new Intent();
				intent
						.setAction(UserProfileActivity.CUSTOM_INTENT_IMAGE_UPDATED);
				// setPackage limits delivery to receivers inside this application.
				intent.setPackage(getPackageName());
				// Receivers read the updated user's name from this extra.
				intent.putExtra("imageUpdatedForUserName", imageUpdatedForUserName);

				sendBroadcast(intent);
			}

			super.onPostExecute(imageUpdatedForUserName);

			Log.d(TAG,
					"RESTUpdateUserImageByName.onPostExecute() >>");

		}

	}

	// -----------------------------------------------------------------------------

}
