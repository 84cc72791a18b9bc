/*
 * Creates and accesses the local SQLite database, which holds three tables: stored user
 * credentials, per-contact info with an online flag and an unread count, and chat messages keyed
 * by contact name. onCreate builds the tables with an index on each lookup column; onUpgrade drops
 * all three and rebuilds them, discarding every stored row. Each data method opens the database
 * through the SQLiteHelper passed in rather than through this instance. It then inserts, updates
 * or deletes, or returns a cursor that the caller must close. Insert and update failures are only
 * logged and never thrown, so callers get no signal of them.
 */
package com.ixvezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixvezo.util.AuthUtil;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String TAG = "SQLiteHelper";

	private static final String TABLE_NAME_MESSAGES = "messages";
	private static final String TABLE_NAME_USER_INFO = "userinfo";
	private static final String TABLE_NAME_USER_CREDENTIALS = "usercredentials";

	private static final String TABLE_USER_CREDENTIALS_FIELD_EMAIL = "email";
	private static final String TABLE_USER_CREDENTIALS_FIELD_PWD = "pwd";

	private static final String DATABASE_NAME = "chats";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older database is
	 * opened, and onUpgrade here wipes all tables.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * ismine is a TEXT column, and insertMessage stores whatever string the caller passes, so
	 * writers and readers must agree on its values.
	 */
	private static final String TABLE_FIELD_IS_MINE = "ismine";
	private static final String TABLE_FIELD_USER = "user";
	private static final String TABLE_FIELD_MESSAGE = "message";
	private static final String TABLE_FIELD_TIMESTAMP =  "timestamp";

	private static final String TABLE_USER_INFO_FIELD_IMAGESTRING = "imagestring";
	private static final String TABLE_USER_INFO_FIELD_USER = "user";
	private static final String TABLE_USER_INFO_FIELD_ISONLINE = "isonline";
	private static final String TABLE_USER_INFO_FIELD_UNREADMESSAGES = "unreadMessages";

	private static final String CREATE_TABLE_MESSAGES = "CREATE TABLE " + TABLE_NAME_MESSAGES +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_FIELD_IS_MINE + " TEXT, " + TABLE_FIELD_USER + " TEXT, " + TABLE_FIELD_MESSAGE + " TEXT, "
			          + TABLE_FIELD_TIMESTAMP + " TEXT);";

	/**
	 * The user column has only a non-unique index, so several rows may share a name, and the
	 * name-based update and delete below touch all of them.
	 */
	private static final String CREATE_TABLE_USER_INFO = "CREATE TABLE " + TABLE_NAME_USER_INFO +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_USER_INFO_FIELD_IMAGESTRING + " TEXT, " + TABLE_USER_INFO_FIELD_USER
			+ " TEXT, " + TABLE_USER_INFO_FIELD_ISONLINE + " INTEGER DEFAULT 0, " + TABLE_USER_INFO_FIELD_UNREADMESSAGES + " INTEGER DEFAULT 0);";

	private static final String CREATE_TABLE_NAME_USER_CREDENTIALS = "CREATE TABLE " + TABLE_NAME_USER_CREDENTIALS +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_USER_CREDENTIALS_FIELD_EMAIL + " TEXT, " + TABLE_USER_CREDENTIALS_FIELD_PWD + " TEXT);";

	private static final String DROP_TABLE_MESSAGES = "DROP TABLE IF EXISTS " + TABLE_NAME_MESSAGES;
	private static final String DROP_TABLE_USER_INFO = "DROP TABLE IF EXISTS " + TABLE_NAME_USER_INFO;
	private static final String DROP_TABLE_NAME_USER_CREDENTIALS = "DROP TABLE IF EXISTS " + TABLE_NAME_USER_CREDENTIALS;

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(TAG,"SQLiteHelper() <<");
		Log.d(TAG,"Database created.");
		Log.d(TAG,"SQLiteHelper() >>");
	}

	/**
	 * Opens the same database file at a chosen version. A version higher than the stored one runs
	 * onUpgrade and wipes the data; a lower one runs SQLiteOpenHelper's default onDowngrade, which
	 * throws.
	 */
	public SQLiteHelper(Context context, int DB_VERSION) {
		super(context, DATABASE_NAME, null, DB_VERSION);
		Log.d(TAG,"SQLiteHelper() <<");
		Log.d(TAG,"Database created.");
		Log.d(TAG,"SQLiteHelper() >>");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG,"onCreate() <<");
		// creating required tables
		db.execSQL(CREATE_TABLE_NAME_USER_CREDENTIALS);
		// Each index covers a column used in the where clauses below: credentials by email,
		// messages and user info by user name.
		db.execSQL("CREATE INDEX emailIndexUserCredentials ON "+TABLE_NAME_USER_CREDENTIALS+" ("+TABLE_USER_CREDENTIALS_FIELD_EMAIL+");");
		db.execSQL(CREATE_TABLE_MESSAGES);
		db.execSQL("CREATE INDEX userIndexMessages ON "+TABLE_NAME_MESSAGES+" ("+TABLE_FIELD_USER+");");
		db.execSQL(CREATE_TABLE_USER_INFO);
		db.execSQL("CREATE INDEX userIndexUserInfo ON "+TABLE_NAME_USER_INFO+" ("+TABLE_USER_INFO_FIELD_USER+");");
		Log.d(TAG,"Tables created.");
		Log.d(TAG,"onCreate() >>");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG,"onUpgrade() <<");

		// Each drop uses IF EXISTS, so the upgrade still runs when a table is absent; onCreate
		// then recreates every table and index from scratch.
		db.execSQL(DROP_TABLE_NAME_USER_CREDENTIALS);
		db.execSQL(DROP_TABLE_MESSAGES);
		db.execSQL(DROP_TABLE_USER_INFO);

		onCreate(db);
		Log.d(TAG,"onUpgrade() >>");
	}

	public void insertUserCredentials( SQLiteHelper sQLiteHelper, String email, String pwd){
		Log.d(TAG,"insertUserCredentials() <<");

		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_USER_CREDENTIALS_FIELD_EMAIL, email);
		// Only the output of AuthUtil.getPasswordHash is stored, not pwd itself, so a later check
		// against this row must use that same function's output.
		values.put(TABLE_USER_CREDENTIALS_FIELD_PWD, AuthUtil.getPasswordHash(pwd));
		long insertedId = sQLiteDatabase.insert(TABLE_NAME_USER_CREDENTIALS, null, values);

		// SQLiteDatabase.insert returns -1 on error instead of throwing; here the error is only
		// logged.
		if (insertedId == -1){
			Log.d(TAG,"Failed to insert user infor for email: " + email + " into the table: " +
					TABLE_NAME_USER_CREDENTIALS + " of the  " +
					DATABASE_NAME + " database. ");
		}

		Log.d(TAG,"insertUserCredentials() >>");

	}

	public void insertUserInfo( SQLiteHelper sQLiteHelper, String imageString, String userName, int isOnline){
		Log.d(TAG,"insertUserInfo() <<");

		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_USER_INFO_FIELD_IMAGESTRING, imageString);
		values.put(TABLE_USER_INFO_FIELD_USER, userName);
		values.put(TABLE_USER_INFO_FIELD_ISONLINE, isOnline);
		// New contacts always start with zero unread messages, whatever the column default.
		values.put(TABLE_USER_INFO_FIELD_UNREADMESSAGES, 0);
		long insertedId = sQLiteDatabase.insert(TABLE_NAME_USER_INFO, null, values);

		if (insertedId == -1){
			Log.d(TAG,"Failed to insert user infor for user: " + userName + " into the table: " +
					            TABLE_NAME_USER_INFO + " of the  " +
					            DATABASE_NAME + " database. ");
		}

		Log.d(TAG,"insertUserInfo() >>");

	}

	public void insertMessage( SQLiteHelper sQLiteHelper, String isMine, String userName, String message, String timestamp){
		Log.d(TAG,"insertMessage() <<");

		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_FIELD_IS_MINE, isMine);
		values.put(TABLE_FIELD_USER, userName);
		values.put(TABLE_FIELD_MESSAGE, message);
		values.put(TABLE_FIELD_TIMESTAMP, timestamp);

		long insertedId = sQLiteDatabase.insert(TABLE_NAME_MESSAGES, null, values);

		if (insertedId == -1){
			Log.d(TAG,"Failed to insert message: " + message + " into the table: " +
					            TABLE_NAME_MESSAGES + " of the  " +
					            DATABASE_NAME + " database. ");
		}
		Log.d(TAG,"insertMessage() >>");
	}

	public Cursor getUserInfos(SQLiteHelper sQLiteHelper){
		Log.d(TAG,"getUserInfos() <<");
		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getReadableDatabase();
		
		String[] columns = new String[]{TABLE_USER_INFO_FIELD_IMAGESTRING,TABLE_USER_INFO_FIELD_USER,TABLE_USER_INFO_FIELD_ISONLINE,TABLE_USER_INFO_FIELD_UNREADMESSAGES};

		// No selection, grouping or ordering is given, so this returns every userinfo row in no
		// guaranteed order.
		Cursor cursor = sQLiteDatabase.query(TABLE_NAME_USER_INFO, columns, null, null, null, null, null);
		Log.d(TAG,"getUserInfos() >>");
		return cursor;
	}



	public void updateUserInfoUnreadMessages( SQLiteHelper sQLiteHelper , String user, int numberOfUnreadMessages){
		Log.d(TAG,"updateUserInfoUnreadMessages() <<");
		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getWritableDatabase();

		// New value for one column
		ContentValues values = new ContentValues();
		values.put(TABLE_USER_INFO_FIELD_UNREADMESSAGES, numberOfUnreadMessages);

		// Which row to update, based on the user name
		String selection = TABLE_USER_INFO_FIELD_USER + "=?";


		// insertedId holds the number of rows updated; below 1 means no row has that user name.
		// String.valueOf on a null user yields the text "null", so the match is made against that
		// text, never SQL NULL; the same holds for the other name and email lookups.
		long insertedId = sQLiteDatabase.update(
				TABLE_NAME_USER_INFO,
				values,
				selection,
				new String[]{String.valueOf(user)});

		if (insertedId < 1){
			Log.d(TAG,"Failed to update user infor for user: " + user + " into the table: " +
					TABLE_NAME_USER_INFO + " of the  " +
					DATABASE_NAME + " database. ");
		}
		Log.d(TAG,"updateUserInfoUnreadMessages() >>");
	}

	/**
	 * Returns the email and stored hash for rows matching the given email. email has no unique
	 * constraint, so several rows can come back, and an unknown email gives an empty cursor.
	 */
	public Cursor getUserPwdByEmail(SQLiteHelper sQLiteHelper, String email){
		Log.d(TAG,"getUserPwdByEmail() <<");

		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getReadableDatabase();

		String[] columns = new String[]{TABLE_USER_CREDENTIALS_FIELD_EMAIL,TABLE_USER_CREDENTIALS_FIELD_PWD};

		String selection = TABLE_USER_CREDENTIALS_FIELD_EMAIL + "=?";
		Cursor cursor = sQLiteDatabase
				        .query(TABLE_NAME_USER_CREDENTIALS, columns,
				               selection, new String[]{String.valueOf(email)}, null, null, null);
		Log.d(TAG,"getUserPwdByEmail() >>");
		return cursor;
	}

	/**
	 * Same columns as getUserInfos, limited to rows whose user equals userName; the cursor is
	 * empty if none match.
	 */
	public Cursor getUserInfoByName(SQLiteHelper sQLiteHelper, String userName){
		Log.d(TAG,"getUserInfoByName() <<");

		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getReadableDatabase();

		String[] columns = new String[]{TABLE_USER_INFO_FIELD_IMAGESTRING,TABLE_USER_INFO_FIELD_USER,TABLE_USER_INFO_FIELD_ISONLINE,TABLE_USER_INFO_FIELD_UNREADMESSAGES};

		String selection = TABLE_USER_INFO_FIELD_USER + "=?";
		Cursor cursor = sQLiteDatabase
				        .query(TABLE_NAME_USER_INFO, columns,
				               selection, new String[]{String.valueOf(userName)}, null, null, null);
		Log.d(TAG,"getUserInfoByName() >>");
		return cursor;
	}

	public void deleteUserInfoByName(SQLiteHelper sQLiteHelper, String user){
		Log.d(TAG,"deleteUserInfoByName() <<");
		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getWritableDatabase();
		String whereClause = TABLE_USER_INFO_FIELD_USER + "=?";
		// Removes every row with that name. The returned count is dropped, so a missing user
		// passes silently, and that user's rows in the messages table stay.
		sQLiteDatabase.delete(TABLE_NAME_USER_INFO, whereClause, new String[]{String.valueOf(user)});
		Log.d(TAG,"deleteUserInfoByName() >>");
	}

	/**
	 * Retrieves all messages exchanged with the given user (contact).
	 * 
	 * @param sQLiteHelper helper used to open the database
	 * @param user the contact whose messages are read
	 * @return a cursor over the ismine, message and timestamp columns
	 */
	public Cursor getMessages(SQLiteHelper sQLiteHelper, String user){
		Log.d(TAG,"getMessages() <<");
		SQLiteDatabase sQLiteDatabase = sQLiteHelper.getReadableDatabase();
		String[] columns = new String[]{TABLE_FIELD_IS_MINE,TABLE_FIELD_MESSAGE,TABLE_FIELD_TIMESTAMP};
		String selection = TABLE_FIELD_USER + "=?";
		// No orderBy is given, so SQLite does not guarantee the rows come back in insertion order;
		// callers that need an order must sort.
		Cursor cursor = sQLiteDatabase
						.query(TABLE_NAME_MESSAGES, columns,
				                selection, new String[]{String.valueOf(user)}, null, null, null);
		Log.d(TAG,"getMessages() >>");
		return cursor;
	}

}
