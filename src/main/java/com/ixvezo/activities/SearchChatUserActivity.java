package com.ixvezo.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.adapters.SearchChatUserArrayAdatper;
import com.ixvezo.data.UserInfo;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchChatUserActivity extends AbstractAILabActivity {


	// Logger
	public static final String TAG = "SearchChatUserActivity";

	// UI Elements
	private ListView listView;

	// Adapter
	private SearchChatUserArrayAdatper chatUserArrayAdatper;

	// Progress Bar
	private ProgressBar progressBar;

	// Default Images
	private Bitmap avatarF;
	private Bitmap avatarM;

	// Shared Preferences
	private SharedPreferences sharedPreferences;

	// -----------------------------------------------------------------------------------------------

	/**
	 * onCreate Activity Lifecycle Callback method. This method inflates
	 * layout xml, loads the default avatars, sets up the user list and
	 * handles the search intent that started this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() <<");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatbrowser);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// Initiates shared preferences
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(
					"SharedPreferences", MODE_PRIVATE);
		}

		// Set action bar title
		setCustomLogoTitle(ApplicationConstants.SEARCH_CHAT_USER_ACTIVITY_TITLE);

		// Sets default user images
		if (avatarM == null) {
			loadAvatars();
		}

		//****************
		// Make LisView start
		// ****************
		chatUserArrayAdatper = new SearchChatUserArrayAdatper(
				getApplicationContext(), R.layout.user_layout);
		listView = (ListView) findViewById(R.id.zero_chat_browser_list_view);
		listView.setAdapter(chatUserArrayAdatper);
		listView.setOnItemClickListener(mMessageClickedHandler);
		listView.setClickable(true);

		//****************
		// Make LisView end
		// ****************

		handleIntent(getIntent());

		Log.d(TAG, "onCreate() >>");
	}

	// -----------------------------------------------------------------------------------------------

	@Override
	protected void onNewIntent(Intent intent) {

		Log.d(TAG, "onNewIntent() <<");

		super.onNewIntent(intent);
		handleIntent(intent);

		Log.d(TAG, "onNewIntent() >>");

	}

	// -----------------------------------------------------------------------------------------------

	private void handleIntent(Intent intent) {
		Log.d(TAG, "handleIntent() <<");

		// Check the intent that started this Activity
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			getSearchResults(trimValue(query));
		}

		Log.d(TAG, "handleIntent() >>");
	}

	
	//----------------------------------------------------------------------
	/**
	 * Trim the extra spaces from the String value that is passed
	 * in as parameter.
	 * 
	 * Returns parameters as it is if it is null.
	 * 
	 * @param value
	 * @return
	 */
	private String trimValue(String value) {

		Log.d(TAG, "onCreateDialog.trimValue() <<");

		if (value != null) {

			Log.d(TAG, "onCreateDialog.trimValue() >>");
			value = value.trim();
		} else {
			Log.d(TAG, "onCreateDialog.trimValue() >>");
		}

		return value;
	}
	//----------------------------------------------------------------------

	
	//-----------------------------------------------
	/**
	 *  Initiate Rest call to do a search for users with
	 * given text in their username or email id.
	 * 
	 * @param userNameorEmail
	 */
	private void getSearchResults(String userNameorEmail){
		Log.d(TAG, "getSearchResults() <<");
	
		new RESTFindUserByEmailOrName().execute(userNameorEmail);
		
		Log.d(TAG, "getSearchResults() >>");
		
	}
	//-----------------------------------------------
	

	// -----------------------------------------------------------------------------------------------

	/**
	 * onCreateOptionsMenu Callback method; this activity adds no menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu() <<");

		Log.d(TAG, "onCreateOptionsMenu() >>");
		return true;
	}

	// -----------------------------------------------------------------------------------------------

	/**
	 * onOptionsItemSelected Callback method That handles the chosen menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected() <<");

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		case android.R.id.home:
			Intent intent = new Intent(this, ChatBrowserActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			Log.d(TAG, "onOptionsItemSelected() >>");
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// -----------------------------------------------------------------------------------------------

	/**
	 * Callback method for List item click event
	 */
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Log.d(TAG, "onItemClick() <<");

			/**
			 * Add new user to the local DB.
			 */
			addNewChatUser(parent, position);
			
			/**
			 * Navigate to ChatBrowserActivity.
			 */
			
			// Declare An Intent for Chat Browser Activity
			Intent chatBrowserActivityIntent = new Intent(getApplicationContext(),
					ChatBrowserActivity.class);

			// Adding FLAG_ACTIVITY_CLEAR_TOP to navigate to top of the Activity back stack
			chatBrowserActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Start the Chat Browser activity
			SearchChatUserActivity.this
					.startActivity(chatBrowserActivityIntent);
			
			SearchChatUserActivity.this.finish();
			
			Log.d(TAG, "onItemClick() >>");
		}

		private void addNewChatUser(AdapterView<?> parent, int position) {
			
			UserInfo userInfo = (UserInfo) parent.getItemAtPosition(position);
			
			String selectedUserName = userInfo.getUserName();
			
			int isOnlineInt = 1;
			Bitmap imageBitmap = userInfo.getImageBitmap();
			String imageString = ImageUtil.getStringFromBitmap(imageBitmap);
			SQLiteHelperUtil.insertUserInfo(getApplicationContext(),
					imageString, selectedUserName, isOnlineInt);

		}
	};

	// -----------------------------------------------------------------------------------------------

	/**
	 * This method Loads Default User Images
	 */
	private void loadAvatars() {
		Log.d(TAG, "loadAvatars() <<");

		avatarF = BitmapFactory.decodeResource(getResources(),
				R.drawable.peach);
		avatarM = BitmapFactory.decodeResource(getResources(),
				R.drawable.banana);

		Log.d(TAG, "loadAvatars() >>");

	}

	
	// -----------------------------------------------------------------------------
	/**
	 * This class refers to REST method 'findUserByEmailOrName'
	 * 
	 * Returns a list with all the users whose email or name matches the
	 * text that is passed in as parameter.
	 * 
	 */
	private class RESTFindUserByEmailOrName extends
			AsyncTask<String, String, List<UserInfo>> {
		
		@Override
		protected List<UserInfo> doInBackground(String... args) {

			Log.d(TAG,
					"RESTFindUserByEmailOrName.doInBackground() <<");

			List<UserInfo> userInfoList = new ArrayList<UserInfo>();
			HttpURLConnection urlConnection = null;
			String nameOrEmailParam = args[0];

			InputStream in = null;

			try {
				String urlParameters = AuthUtil
						.getUrlEncodedParametersToFindUserByEmailOrName(nameOrEmailParam);

				URL url = new URL(
						"http://chat-api.example/spring-main/gmcchat/findUserByEmailOrName"
								+ urlParameters);

				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setRequestMethod("GET");

				urlConnection.setRequestProperty("Accept", "*/*");
				urlConnection.setRequestProperty(
						"Authorization",
						sharedPreferences.getString(
								"basicAuthStringBase64",
								""));

				in = new BufferedInputStream(urlConnection.getInputStream());

				userInfoList = this.readJsonStream(in);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			Log.d(TAG,
					"RESTFindUserByEmailOrName.doInBackground() >>");

			return userInfoList;
		}

		/**
		 * setting Progress Bar to visible while background thread is in
		 * progress.
		 */
		protected void onPreExecute() {

			Log.d(TAG,
					"RESTFindUserByEmailOrName.onPreExecute() <<");

			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}

			Log.d(TAG,
					"RESTFindUserByEmailOrName.onPreExecute() >>");
		}

		// -----------------------------------------------------------------------------

		/**
		 * This method helps to parse JSON response from REST call
		 * 
		 * @param in
		 * @return
		 * @throws IOException
		 */
		private List<UserInfo> readJsonStream(InputStream in)
				throws IOException {
			Log.d(TAG,
					"RESTFindUserByEmailOrName.readJsonStream() <<");

			JsonReader reader = new JsonReader(new InputStreamReader(in,
					"UTF-8"));
			try {
				Log.d(TAG, "RESTGetAllUsers.readJsonStream() >>");
				return readChatUsersArray(reader);
			} finally {
				reader.close();
			}
		}

		// -----------------------------------------------------------------------------

		private List<UserInfo> readChatUsersArray(JsonReader reader)
				throws IOException {
			Log.d(TAG,
					"RESTFindUserByEmailOrName.readChatUsersArray() <<");

			List<UserInfo> users = new ArrayList<UserInfo>();

			reader.beginArray();
			while (reader.hasNext()) {
				users.add(readChatUser(reader));
			}
			reader.endArray();

			Log.d(TAG, "RESTGetAllUsers.readChatUsersArray() >>");
			return users;
		}

		// -----------------------------------------------------------------------------

		private UserInfo readChatUser(JsonReader reader) throws IOException {
			Log.d(TAG,
					"RESTFindUserByEmailOrName.readChatUser() <<");

			UserInfo userInfo = null;

			String userName = null;
			String userGender = null;
			boolean isOnline = true;
			
			boolean isImageExists = false;

			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();

				if (name == null) {
					continue;
				}

				if (name.equals("image") && reader.peek() != JsonToken.NULL) {
					isImageExists = true;
					Bitmap bitmapImage = ImageUtil
							.imageStringToBitmapImage(reader.nextString());

					bitmapImage = ImageUtil.getRoundedCornerBitmap(bitmapImage,
							30);

					userInfo = new UserInfo(bitmapImage, userName);
					
					
				} else if (name.equals("name") && reader.peek() != JsonToken.NULL) {
					userName = reader.nextString();
				} else if (name.equals("gender") && reader.peek() != JsonToken.NULL) {
					userGender = reader.nextString();
				} else if (name.equals("isOnline")
						&& reader.peek() != JsonToken.NULL) {
					isOnline = reader.nextBoolean();
				} else {
					reader.skipValue();
				}
			}

			if (!isImageExists) {
				if ("M".equals(userGender)) {
					userInfo = new UserInfo(avatarM, userName);
				} else {
					userInfo = new UserInfo(avatarF, userName);
				}				
			}

			// Add all user information
			userInfo.setUserName(userName);
			userInfo.setOnline(isOnline);
			userInfo.setStatus(isOnline ? SearchChatUserActivity.this.getResources().getDrawable(R.drawable.user_state_indicator) :
				SearchChatUserActivity.this.getResources().getDrawable(R.drawable.user_state_indicator_gray));
			
			reader.endObject();

			Log.d(TAG, "RESTFindUserByEmailOrName.readChatUser() >>");
			return userInfo;
		}

		// -----------------------------------------------------------------------------

		/**
		 * After background thread has completed loading list with the users fetched, 
		 * this method helps to render the user list on UI thread. This method will
		 * also unset the 'ProgressBar'
		 * 
		 * @param userInfoList
		 */
		@Override
		protected void onPostExecute(List<UserInfo> userInfoList) {

			Log.d(TAG,
					"RESTFindUserByEmailOrName.onPostExecute() <<");

			if (chatUserArrayAdatper != null) {
				chatUserArrayAdatper.clear();
			}

			Iterator<UserInfo> userInfoListIterator = userInfoList.iterator();
			while (userInfoListIterator.hasNext()) {
				UserInfo currentUserInfo = userInfoListIterator.next();
				chatUserArrayAdatper.add(currentUserInfo);
			}

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			Log.d(TAG,
					"RESTFindUserByEmailOrName.onPostExecute() >>");

		}
	}
	// -----------------------------------------------------------------------------

}
