/*
 * Static wrappers that each build a new SQLiteHelper from the Context and pass that helper as the
 * first argument to the matching helper method. Methods that return a Cursor hand it to the
 * caller, who must close it. The receiver combines three of them in order: insertMessage,
 * getUnreadMessagesNumber, then updateUserInfoUnreadMessages.
 */
package com.ixvezo.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixvezo.data.SQLiteHelper;

public class SQLiteHelperUtil {
	public static final String TAG = "SQLiteHelperUtil";

	public static void insertMessage(Context context, String isMine, String user, String message, String timestamp) {
		Log.d(TAG, "insertMessage() <<");
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
		sQLiteHelper.insertMessage(sQLiteHelper, isMine, user, message, timestamp);
		Log.d(TAG, "insertMessage() >>");
	}

	/**
	 * Replaces rather than duplicates: rows found for the name are deleted before the new row is
	 * inserted.
	 */
	public static void insertUserInfo(Context context, String imageString, String user, int isOnline) {
		Log.d(TAG, "insertUserInfo() <<");
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
    	// Check if SQLite already has UserInfo for the current user:
		Cursor cursor=sQLiteHelper.getUserInfoByName(sQLiteHelper, user);
    	int count=cursor.getCount();
    	// Closed as soon as the count is read, before the delete and insert run on the same
    	// helper.
    	cursor.close();
    	if (count>0) {
    		// SQLite already has userInfo for the current user: ==> delete old previous entry
    		sQLiteHelper.deleteUserInfoByName(sQLiteHelper, user);
    	}
		sQLiteHelper.insertUserInfo(sQLiteHelper, imageString, user, isOnline);
		Log.d(TAG, "insertUserInfo() >>");
	}

	public static void updateUserInfoUnreadMessages(Context context, String user, int unreadMessages) {
    	Log.d(TAG, "updateUserInfoUnreadMessages() <<");
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
    	sQLiteHelper.updateUserInfoUnreadMessages(sQLiteHelper, user, unreadMessages);
    	Log.d(TAG, "updateUserInfoUnreadMessages() >>");
	}

	/**
	 * Walks every row found for the user and keeps column 3 of the last one. The result is 0 when
	 * no row exists. Index 3 depends on the column order of the user-info query in SQLiteHelper.
	 */
	public static int getUnreadMessagesNumber(Context context, String user) {
    	Log.d(TAG, "getUnreadMessagesNumber() <<");
    	int unreadMessagesNumber=0;
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
    	Cursor cursor=sQLiteHelper.getUserInfoByName(sQLiteHelper, user);
		while (cursor.moveToNext()) {
			unreadMessagesNumber=cursor.getInt(3);
		}
		cursor.close();
		Log.d(TAG, "getUnreadMessagesNumber() >>");
		return unreadMessagesNumber;
	}

	/**
	 * The returned cursor stays open, and the caller must close it. The same holds for the other
	 * Cursor-returning methods below.
	 */
	public static Cursor getUserInfoByName(Context context, String user) {
		Log.d(TAG, "getUserInfoByName() <<");
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
		Log.d(TAG, "getUserInfoByName() >>");
		return sQLiteHelper.getUserInfoByName(sQLiteHelper, user);
	}

	public static Cursor getMessages(Context context, String user) {
		Log.d(TAG, "getMessages() <<");
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
		Log.d(TAG, "getMessages() >>");
		return sQLiteHelper.getMessages(sQLiteHelper, user);
	}
	
	public static Cursor getUserInfos(Context context) {
		Log.d(TAG, "getUserInfos() <<");
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
		Log.d(TAG, "getUserInfos() >>");
		return sQLiteHelper.getUserInfos(sQLiteHelper);
	}

	public static Cursor getUserPwdByEmail(Context context, String email) {
		Log.d(TAG, "getUserPwdByEmail() <<");
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
		Log.d(TAG, "getUserPwdByEmail() >>");
		return sQLiteHelper.getUserPwdByEmail(sQLiteHelper, email);
	}
	
	/**
	 * pwd is passed through as given. Whether it is plain or hashed is decided by the caller.
	 */
	public static void insertUserCredentials(Context context, String email, String pwd) {
    	Log.d(TAG, "insertUserCredentials() <<");
		SQLiteHelper sQLiteHelper=new SQLiteHelper(context);
		sQLiteHelper.insertUserCredentials(sQLiteHelper, email, pwd);
		Log.d(TAG, "insertUserCredentials() >>");
	}
}
