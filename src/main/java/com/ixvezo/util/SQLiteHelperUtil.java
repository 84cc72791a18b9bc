package com.ixvezo.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvezo.data.SQLiteHelper;

/**
 * Static wrappers that build a new SQLiteHelper on every call. Methods that return a Cursor leave
 * closing it to the caller.
 */
public class SQLiteHelperUtil {
	public static final String TAG = "SQLiteHelperUtil";

	public static void insertMessage(Context context, String isMine, String user, String message, String timestamp) {
		Log.d(TAG, "insertMessage() <<");
		// isMine is a string flag; received messages pass "false".
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
		SQLiteHelper.insertMessage(SQLiteHelper, isMine, user, message, timestamp);
		Log.d(TAG, "insertMessage() >>");
	}

	public static void insertUserInfo(Context context, String imageString, String user, int isOnline) {
		Log.d(TAG, "insertUserInfo() <<");
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
    	// Check if SQLite already has UserInfo for the current user:
		Cursor cursor=SQLiteHelper.getUserInfoByName(SQLiteHelper, user);
    	// Replaces the row instead of updating it: any existing entry for the user is deleted
    	// first, so the insert adds no duplicate.
    	int count=cursor.getCount();
    	cursor.close();
    	if (count>0) {
    		// SQLite already has userInfo for the current user: ==> delete old previous entry
    		SQLiteHelper.deleteUserInfoByName(SQLiteHelper, user);
    	}
		SQLiteHelper.insertUserInfo(SQLiteHelper, imageString, user, isOnline);
		Log.d(TAG, "insertUserInfo() >>");
	}

	/**
	 * Sets the count to the given value and does not add to it. Callers must compute the new
	 * total.
	 */
	public static void updateUserInfoUnreadMessages(Context context, String user, int unreadMessages) {
    	Log.d(TAG, "updateUserInfoUnreadMessages() <<");
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
    	SQLiteHelper.updateUserInfoUnreadMessages(SQLiteHelper, user, unreadMessages);
    	Log.d(TAG, "updateUserInfoUnreadMessages() >>");
	}

	public static int getUnreadMessagesNumber(Context context, String user) {
    	Log.d(TAG, "getUnreadMessagesNumber() <<");
    	int unreadMessagesNumber=0;
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
    	Cursor cursor=SQLiteHelper.getUserInfoByName(SQLiteHelper, user);
		// Reads column 3 of each matched row, and the last row wins. With no matching row, the
		// result stays 0.
		while (cursor.moveToNext()) {
			unreadMessagesNumber=cursor.getInt(3);
		}
		cursor.close();
		Log.d(TAG, "getUnreadMessagesNumber() >>");
		return unreadMessagesNumber;
	}

	public static Cursor getUserInfoByName(Context context, String user) {
		Log.d(TAG, "getUserInfoByName() <<");
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
		Log.d(TAG, "getUserInfoByName() >>");
		return SQLiteHelper.getUserInfoByName(SQLiteHelper, user);
	}

	public static Cursor getMessages(Context context, String user) {
		Log.d(TAG, "getMessages() <<");
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
		Log.d(TAG, "getMessages() >>");
		return SQLiteHelper.getMessages(SQLiteHelper, user);
	}
	
	public static Cursor getUserInfos(Context context) {
		Log.d(TAG, "getUserInfos() <<");
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
		Log.d(TAG, "getUserInfos() >>");
		return SQLiteHelper.getUserInfos(SQLiteHelper);
	}

	public static Cursor getUserPwdByEmail(Context context, String email) {
		Log.d(TAG, "getUserPwdByEmail() <<");
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
		Log.d(TAG, "getUserPwdByEmail() >>");
		return SQLiteHelper.getUserPwdByEmail(SQLiteHelper, email);
	}
	
	public static void insertUserCredentials(Context context, String email, String pwd) {
    	Log.d(TAG, "insertUserCredentials() <<");
		SQLiteHelper SQLiteHelper=new SQLiteHelper(context);
		SQLiteHelper.insertUserCredentials(SQLiteHelper, email, pwd);
		Log.d(TAG, "insertUserCredentials() >>");
	}
}
