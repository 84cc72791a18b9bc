package com.ixvezo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvezo.adapters.ZeroChatArrayAdapter;
import com.ixvezo.lightchats.R;
import com.ixvezo.providers.MessageProvider;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.DateTimeUtil;
import com.ixvezo.util.SQLiteHelperUtil;
import com.ixvezo.util.StreamUtil;
import com.ixvezo.util.ValidationUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AbstractAILabActivity {

	private static final String TAG = "MainActivity";
	private Context context = this;
	private Activity activity = this; 
	private Button sendButton; 
	private EditText chatMessageText;
	private ListView listView; 
	private ZeroChatArrayAdapter zeroChatArrayAdapter;
	private boolean chatMessageLocation; 
	private String chatUserProfileName;
	private String selectedUserName; 
	private SharedPreferences sharedPreferences; 
	public static boolean isActivityVisible = false;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() <<");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Bundle passedBundle = getIntent().getExtras();
		
		sharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		selectedUserName = (String)passedBundle.get("selectedUserName");
		chatUserProfileName = sharedPreferences.getString("chatUserProfileName", "chatUserProfileNotSet");
		Bitmap selectedUserImage = getIntent().getParcelableExtra("selectedUserImage");
		
		setCustomLogoTitle(selectedUserName);
		setCustomLogoImage(new BitmapDrawable(getResources(), selectedUserImage));

		// Update the ListView with Zero Chat Message ...
		listView = (ListView) findViewById(R.id.zero_chat); 
		chatMessageText = (EditText) findViewById(R.id.zero_chat_text); 
		sendButton = (Button) findViewById(R.id.zero_chat_send_button);
		
		zeroChatArrayAdapter = new ZeroChatArrayAdapter(context, R.layout.chat_message_layout);
		listView.setAdapter(zeroChatArrayAdapter);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
		populateZeroChatArrayAdapter(zeroChatArrayAdapter, selectedUserName);
		listView.setSelection(zeroChatArrayAdapter.getCount() - 1);
		
		// Since Chat screen is shown, user has read new messages - they cannot be unread anymore 
		// so reset the users info unreadMessages counter to zero. 
		SQLiteHelperUtil.updateUserInfoUnreadMessages(context, selectedUserName, 0);
		
		// Hiding the keyboard by default ...		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(chatMessageText.getWindowToken(), 0);
		
		
		sendButton.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				
				ValidationUtil.hideSoftKeyboard(activity, (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)); 
					
				// Send Message to Server ...				
				String message = chatMessageText.getText().toString(); 
				String timestamp = DateTimeUtil.getDateTime();
				// Update the ListView with the sent message 
				zeroChatArrayAdapter.add(new MessageProvider(chatUserProfileName, selectedUserName, message, chatMessageLocation, timestamp)); 
				
				RESTSendMessageToName restSendMessageToName = new RESTSendMessageToName();
				restSendMessageToName.execute(selectedUserName, message, chatUserProfileName);
				
				chatMessageText.setText(""); 
			}
		});

		Log.d(TAG, "onCreate() >>");		
	}
	
	
	/**
	 * Method to populate 'zeroChatArrayAdapterPar' (ZeroChat array adapter 
	 * associated with zeroChatListView Android List View) with the 
	 * messages for 'userNamePar'. 
	 * NOTE:  
	 * This method reads from the SQLite and populates  
	 * the Android List View (to support offline behavior). 
	 * @param zeroChatArrayAdapterPar, ZeroChat Android array adapter with
	 * which ZeroChat Android list view associated. 
	 * @param userNamePar, user name for which messages to be populated in 
	 * 'zeroChatArrayAdapterPar'. 
	 */
	private void populateZeroChatArrayAdapter(ZeroChatArrayAdapter zeroChatArrayAdapterPar, String userNamePar) {
		Log.d(TAG, "populateZeroChatArrayAdapter() <<");
		
		Cursor cursor = SQLiteHelperUtil.getMessages(context, userNamePar);
		// Iterate through the results and add them to zeroChatArrayAdapter
		while (cursor.moveToNext()) {
			// If 'ifMessageSent = true' then this messages is sent by 
			// SingleGMCChat user to some other user. 
			String ifMessageSent = cursor.getString(0);
			String message = cursor.getString(1);
			String timestamp = cursor.getString(2);
			if (ifMessageSent.equals("false")) {
				// This message received, as 'false' is string, not boolean. 
				zeroChatArrayAdapterPar.add(new MessageProvider(chatUserProfileName, selectedUserName, message, true, timestamp)); 	
			} else { // ie., ifMessageSent = true ...
				// This means this message is sent rather than received.
				zeroChatArrayAdapterPar.add(new MessageProvider(chatUserProfileName, selectedUserName, message, false, timestamp));
			}
		}
		cursor.close();
		
		Log.d(TAG, "populateZeroChatArrayAdapter() >>");
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) { 	
		Log.d(TAG, "onNewIntent() <<");
		
		super.onNewIntent(intent);
		// Update the activity intent to the 'latest active intent', incase 
		// we want to do something with it. By default, a detached (previous)
		// "intent that created the activity" is used. 
	    setIntent(intent);  
	    
	    String incomingMessage = intent.getExtras().getString("incomingMessage");
	    
	    String timestamp = DateTimeUtil.getDateTime();
	    // Add the received message to zero array adapter 
	    zeroChatArrayAdapter.add(new MessageProvider(chatUserProfileName, selectedUserName, incomingMessage, true, timestamp));
		// Insert the received message to local SQLite 
		SQLiteHelperUtil.insertMessage(context, "false", selectedUserName, incomingMessage, timestamp);
	    
	    Log.d(TAG, "onNewIntent() >>");
	}

	
	@Override
	protected void onResume() { 
		Log.d(TAG, "onResume() <<");
		// Since MainActivity is resumed and thus visible, set  
		// 'isMainActivityVisible' to true. 
		sharedPreferences.edit().putBoolean("isMainActivityVisible", true).putString("lastVisibleActivity", null).commit();

		super.onResume();
		Log.d(TAG, "onResume() >>");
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
		// Since MainActivity is paused and thus not visible, set  
		// 'isMainActivityVisible' to false. 
		sharedPreferences.edit().putBoolean("isMainActivityVisible", false)
							    .putString("lastVisibleActivity", getCurrentActivityName()).commit();		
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
		boolean returnValue = true;
		// Handle action bar item clicks here. The action bar will automatically handle clicks on 
		// the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			returnValue = true;
		} else {
			Log.d(TAG, "onOptionsItemSelected() >>");
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}
	
	
	/**
	 * Asynchronous Task to start communication to REST server. 
	 *
	 */
	private class RESTSendMessageToName extends AsyncTask<String, String, String> {
	
		/**
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "RESTSendMessageToName.doInBackground() <<");
			String toName = params[0];
			String message = params[1];
			String fromUserName = params[2];
			String result = "";
			
			HttpURLConnection urlConnection = null;
			// Before actually sending message to toName, store a copy of 
			// the message in local SQLite for future reference. 
			String timestamp = DateTimeUtil.getDateTime();
			SQLiteHelperUtil.insertMessage(context, "true", toName, 
										   message, timestamp);
			
			try {
				// urlParameters is the string form of 'HTTP parameters with URL encoded values'
				// which will be sent to the server. 
				String urlParameters = AuthUtil.getUrlEncodedParametersToSendMessage(fromUserName, toName, message);
				
				// Instantiate URL object with given URL string ...
				URL url = new URL("http://rest-server.example/spring-main/gmcchat/sendmessagetoname");

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				// Authorization string here is *NOT* the LightChats URL 
				// parameter, but the HTTP Header entity ... 
                String authorizationString = 
                		sharedPreferences.getString("basicAuthStringBase64", "");
                urlConnection.setRequestProperty("Authorization", authorizationString);
				
                // It is only to enable URL parameters to be in OUTPUT_STREAM
                urlConnection.setDoOutput(true);
	            // Write the URL parameters to output stream ...
	            OutputStream out = urlConnection.getOutputStream();            
	            OutputStreamWriter writer = new OutputStreamWriter(out);
	            writer.write(urlParameters);
	            writer.flush();
	            writer.close();
	            
                int responseCode = urlConnection.getResponseCode();
			    if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
			        // Get the error stream from a connection ...	    	    
			        InputStream errorStream = urlConnection.getErrorStream();				    	    
				    String errorResponse = StreamUtil.readStream(new BufferedInputStream(errorStream));            //  Logging the HTTP error content
			    	Log.d(TAG, "RESTSendMessageToName.doInBackground() urlConnection.getResponseCode(): " + urlConnection.getResponseCode());
			    	Log.d(TAG, "RESTSendMessageToName.doInBackground() urlConnection.getResponseMessage(): " + urlConnection.getResponseMessage());
			    	Log.d(TAG, "RESTSendMessageToName.doInBackground() errorResponse: " + errorResponse);
			    	result = null;

			    }
                
			} catch (MalformedURLException e) { 
				e.printStackTrace();
				result = null;
			} catch (IOException e) { 
				e.printStackTrace();
				result = null;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			Log.d(TAG, "RESTSendMessageToName.doInBackground() >>");
			return result; 
		}
		
		/**
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) { 
			Log.d(TAG, "RESTPost.onPostExecute() <<");
			Log.d(TAG, "RESTPost.onPostExecute() result: " + result);
			if (null == result) {
				ValidationUtil.showToast(context, "Message not delivered.");
			}
			Log.d(TAG, "RESTPost.onPostExecute() >>");
		}
	}
	
}
