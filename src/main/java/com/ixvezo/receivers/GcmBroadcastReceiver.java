/*
 * Handles incoming push-message intents and, using flags read from SharedPreferences, decides
 * whether to bring an activity forward, post a notification, or only store the message. Storing
 * goes through updateSQLite, which inserts the message and raises the sender's unread count by
 * one. sendNotification and the visible-ChatBrowserActivity path store the message before showing
 * anything. The MainActivity paths only pass the message along in the launch intent. The extras
 * read are "fromUserName", "CCS" for the message text and "selectedUserImage".
 */
package com.ixvezo.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.MainActivity;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.DateTimeUtil;
import com.ixvezo.util.SQLiteHelperUtil;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	public static final String TAG="GcmBroadcastReceiver";
	public static final String RECEIVE_INTENT="com.google.android.c2dm.intent.RECEIVE";
	public static final String IMAGE_UPDATED_INTENT="com.ixvezo.activities.IMAGE_UPDATED";
	
	/**
	 * Loaded on the first accepted intent and reused after that. A receiver object built anew for
	 * each broadcast loads it again.
	 */
	private SharedPreferences sharedPreferences;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d(TAG, "onReceive() <<");
    	String action=intent.getAction();
    	// The extras check comes first, so every helper below can call getExtras() without a null
    	// check. An IMAGE_UPDATED intent passes this filter but only loads the preferences.
    	if ( intent.getExtras()!=null && ( RECEIVE_INTENT.equals(action) || IMAGE_UPDATED_INTENT.equals(action) )) {
    		if (sharedPreferences==null) {
    			sharedPreferences=context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    		}
    		if (RECEIVE_INTENT.equals(intent.getAction())) {
    			String fromUserName=intent.getExtras().getString("fromUserName");
    			String selectedUserName=sharedPreferences.getString("selectedUserName", "");
    			boolean isMainActivityVisible=sharedPreferences.getBoolean("isMainActivityVisible", false);
    			boolean isChatBrowserActivityVisible=sharedPreferences.getBoolean("isChatBrowserActivityVisible", false);
    			boolean isChatBrowserActivityWithSearchVisible=sharedPreferences.getBoolean("isChatBrowserActivityWithSearchVisible", false);
    			boolean isApplicationExited=sharedPreferences.getBoolean("isApplicationExited", false);
    			String lastVisibleActivity=sharedPreferences.getString("lastVisibleActivity", "");
    			// The order of checks sets the priority. For example, if MainActivity is visible
    			// but chatting with someone else and Search is open, the search branch wins and a
    			// notification is posted.
    			if (isMainActivityVisible && fromUserName.equals(selectedUserName) ) {
    				// MainActivity is visible and chatting with the sender:
    				startMainActivity(fromUserName, context, intent);
    			}else {
    				// With Search open, the message is stored and a notification is posted instead
    				// of replacing the visible screen.
    				if (isChatBrowserActivityWithSearchVisible) {
    					// ChatBrowserActivity is visible and Search is opened:
    					sendNotification(fromUserName, intent, context);
    				}else if (isChatBrowserActivityVisible) {
    					// ChatBrowserActivity is visible and Search is closed:
    					updateSQLite(context, getIncomingMessageFromIntent(intent), fromUserName);
    					// Runs after updateSQLite, so the row and unread count already exist when
    					// ChatBrowserActivity is brought forward with the message in its extras.
    					startChatBrowserActivity(fromUserName, context, intent);
    				}else {
    					// No activity is visible:
    					if (isApplicationExited) {
    						// After an exit, no activity is launched. The user gets a
    						// notification, and the message is stored by sendNotification.
    						sendNotification(fromUserName, intent, context);
    					}else {
    						// Here MainActivity is started even when the sender differs from
    						// selectedUserName, and nothing is written to SQLite on this path.
    						if (ApplicationConstants.MAIN_ACTIVITY.equals(lastVisibleActivity)) {
    							// Last visible activity was MainActivity:
    							startMainActivity(fromUserName, context, intent);
    						}else {
    							// Fallback: the message is stored and the unread count is raised,
    							// with no notification and no launch.
    							updateSQLite(context, getIncomingMessageFromIntent(intent), fromUserName);
    						}
    					}
    				}
    			}
    		}
			Log.d(TAG, "onReceive() >>");
    	}
    }

	/**
	 * Returns the "CCS" extra, or "" when that key is absent. Callers only reach it after
	 * onReceive has confirmed the extras exist.
	 */
	private String getIncomingMessageFromIntent(Intent intent) {
    	Log.d(TAG, "getIncomingMessageFromIntent() <<");
		Log.d(TAG, "getIncomingMessageFromIntent() >>");
		return intent.getExtras().getString("CCS", "");
	}

	/**
	 * Stores first and then notifies, so the message is saved even if the user never taps the
	 * notification.
	 */
	private void sendNotification(String fromUserName, Intent intent, Context context ) {
    	Log.d(TAG, "sendNotification() <<");
    	String incomingMessage=getIncomingMessageFromIntent(intent);
    	updateSQLite(context, incomingMessage, fromUserName);
    	// Intent and PendingIntent that will be used to open ChatBrowserActivity:
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_lightchat);
        mBuilder.setContentTitle(ApplicationConstants.APP_NAME);
        mBuilder.setContentText(ApplicationConstants.YOU_HAVE_NEW_MESSAGES);
        mBuilder.setAutoCancel(true);
        Intent resultIntent = new Intent(context, ChatBrowserActivity.class);
        resultIntent.putExtra("selectedUserName", fromUserName);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("incomingMessage", incomingMessage);
        String senderImageBase64String=intent.getExtras().getString("selectedUserImage");
        resultIntent.putExtra("selectedUserImage", senderImageBase64String);
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its extras. A tap therefore opens ChatBrowserActivity with the latest sender, message
        // and image.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed ID makes each new notification replace the last. For example, messages from A
        // and then B leave one notification that points to B.
        int notificationID=1;
        mNotificationManager.notify(notificationID, mBuilder.build());
    	Log.d(TAG, "sendNotification() >>");
	}

	/**
	 * Inserts the message with "false" as the isMine value, then reads the sender's stored unread
	 * count and writes it back plus one. For example, 2 becomes 3. The count comes from the
	 * user-info row, not from counting messages.
	 */
	private void updateSQLite(Context context, String incomingMessage, String fromUserName) {
    	Log.d(TAG, "updateSQLite() <<");
    	String dateTime = DateTimeUtil.getDateTime();
    	SQLiteHelperUtil.insertMessage(context, "false", fromUserName, incomingMessage, dateTime);
    	int unreadMessagesNumber=SQLiteHelperUtil.getUnreadMessagesNumber(context, fromUserName);
    	SQLiteHelperUtil.updateUserInfoUnreadMessages(context, fromUserName, unreadMessagesNumber+1);
    	Log.d(TAG, "updateSQLite() >>");
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's Context. CLEAR_TOP
	 * reuses an existing MainActivity in the task and removes the activities above it.
	 */
	private void startMainActivity(String fromUserName, Context context, Intent intent) {
    	Log.d(TAG, "startMainActivity() <<");
    	Intent intentMainActivity=new Intent(context, MainActivity.class);	
    	intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intentMainActivity.putExtra("incomingMessage", getIncomingMessageFromIntent(intent));
    	String senderImageBase64String=intent.getExtras().getString("selectedUserImage");
		intentMainActivity.putExtra("selectedUserImage", senderImageBase64String);
    	context.startActivity(intentMainActivity);
    	Log.d(TAG, "startMainActivity() >>");
	}	

	/**
	 * Same launch pattern as startMainActivity, aimed at ChatBrowserActivity, and without storing
	 * the message.
	 */
	private void startChatBrowserActivity(String fromUserName, Context context, Intent intent) {
    	Log.d(TAG, "startChatBrowserActivity() <<");
    	Intent intentChatBrowserActivity=new Intent(context, ChatBrowserActivity.class);
    	intentChatBrowserActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intentChatBrowserActivity.putExtra("incomingMessage", getIncomingMessageFromIntent(intent));
    	String senderImageBase64String=intent.getExtras().getString("selectedUserImage");
		intentChatBrowserActivity.putExtra("selectedUserImage", senderImageBase64String);
    	context.startActivity(intentChatBrowserActivity);
    	Log.d(TAG, "startChatBrowserActivity() >>");
	}
}
