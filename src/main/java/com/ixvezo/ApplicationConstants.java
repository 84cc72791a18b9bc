/*
 * Holds only static values: the name of the app's private SharedPreferences file and the keys
 * stored in it, intent extra keys, user-facing text, dialog sizes and colours, activity class
 * names, HTTP method names and backend endpoint URIs. Being abstract, the class cannot be
 * instantiated directly, so its members are read through the class name. Most values are final,
 * but a few are plain static fields that code can reassign at runtime, and every reader in the
 * process then sees the new value.
 */
package com.ixvezo;

public abstract class ApplicationConstants {
	
	public static final String BASE64_CREDENTIALS_BASIC_AUTH_SHARED_PREFERENCES = "basicAuthStringBase64";
	public static final String LAST_VISIBLE_ACTIVITY = "lastVisibleActivity";
	public static final String USER_ID = "YOUR_USER_ID";
	public static final String USER_PASSWORD = "YOUR_USER_PASSWORD";
	public static final String AUTHORIZATION = "Authorization";
	public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Passed to getSharedPreferences with MODE_PRIVATE by AbstractAILabActivity. The flag and logo
	 * keys in this class are read and written in that one file, so changing this name makes
	 * earlier stored values unreachable.
	 */
	public final static String SHARED_PREFERENCES = "SharedPreferences";
	public static final String AUTHORIZED = "authorized";
	public static final String EXTRAS_MESSAGE_KEY = "CCS";
	public static final String INCOMING_MESSAGE = "incomingMessage";
	public static final String FROM_USER_NAME = "fromUserName";
	public static final String SELECTED_USER_NAME = "selectedUserName";
	public static final String SELECTED_USER_IMAGE = "selectedUserImage";
	public static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
	public static final String CHAT_USER_PROFILE_NAME = "chatUserProfileName";
	public static final String CHAT_USER_PROFILE_EMAIL = "chatUserProfileEmail";
	public static final CharSequence YOU_HAVE_NEW_MESSAGES = " You have new messages. ";
	public static final CharSequence APP_NAME = "Light chat";
	public static final String IMAGE_UPDATED_FOR_USER_NAME = "imageUpdatedForUserName";
	public static final String CHAT_USER_PROFILE_NOT_SET = "chatUserProfileNotSet";
	public static final CharSequence ADD_NEW_CHAT_USER_DIALOG_TITLE = "Add new chat user";
	public static final String DEVICE_REGISTRATION_ID = "deviceRegistrationId";
	public static final int USER_PROFILE_DIALOG_WIDTH = 446;
	public static final int USER_PROFILE_DIALOG_HEIGHT = 260;
	public static final String EMPTY_PARAMETER = "empty parmeter";
	public static final String PASSWORDS_DO_NOT_MATCH = "Password and the confirm passsword do not match. ";
	public static final String USER_NAME_EXISTS = "User name already exists";
	public static final String INVALID_EMAIL = "Invalid email.";
	public static final String INVALID_USER_NAME = "User name is not provided.";
	public static final String INVALID_PASSWORD = "Invalid password: Password should be 6 to 20 characters long"
			+ " with at least one digit, one upper case letter, one lower case letter and one special charachter.";
	public static final String INCORRECT_PASSWORD = "Incorrect password";

	public static String IS_USE_CACHE = "isUseCache";
	public static final String IS_CHAT_BROWSER_ACTIVITY_VISIBLE = "isChatBrowserActivityVisible";
	public static final String IS_CHAT_BROWSER_ACTIVITY_WITH_SEARCH_VISIBLE = "isChatBrowserActivityWithSearchVisible";
	/**
	 * AbstractAILabActivity sets this to true in onUserLeaveHint and back to false in onResume.
	 * While it is true, the user has left the screen by their own action and not yet returned.
	 */
	public static final String IS_APPLICATION_EXITED = "isApplicationExited";
	public static final String IS_MAIN_ACTIVITY_VISIBLE = "isMainActivityVisible";
	public static int USER_PROFILE_DIALOG_BUTTON_COLOR = 0xff51aadc; // blue
	public static int SEARCH_VIEW_CANCEL_BUTTON_COLOR = 0xffafdaff;
	public static int SEARCH_VIEW_TEXT_COLOR = 0xffafdaff;
	public static String SEARCH_CHAT_USER_ACTIVITY_TITLE = "Search results";
	public static String CHAT_BROWSER_ACTIVITY_TITLE = "Light Chat";
	/**
	 * These are fully qualified class names, in the same form that getCurrentActivityName returns,
	 * so moving or renaming those activities requires updating these strings.
	 */
	public static String CHAT_BROWSER_ACTIVITY = "com.ixvezo.activities.ChatBrowserActivity";
	public static String MAIN_ACTIVITY = "com.ixvezo.activities.MainActivity";
	/**
	 * Key under which a Base64 string of encoded image bytes is stored. AbstractAILabActivity
	 * decodes it into the action-bar logo, and an empty or absent value means no custom logo.
	 */
	public static String ACTION_BAR_LOGO = "action_bar_logo";
	/**
	 * Method names for HTTP requests. The suffix of each endpoint constant below (_GET_URI,
	 * _POST_URI, _PUT_URI) names the method it goes with.
	 */
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";

	public static final String ADD_USER_POST_URI = "http://chat-backend.example/spring-main/gmcchat/adduser";
	public static final String GET_USERS_GET_URI = "http://chat-backend.example/spring-main/gmcchat/getusers";
	public static final String SEND_MESSAGE_TO_NAME_POST_URI = "http://chat-backend.example/spring-main/gmcchat/sendmessagetoname";
	public static final String FIND_USER_BY_EMAIL_OR_NAME_GET_URI = "http://chat-backend.example/spring-main/gmcchat/findUserByEmailOrName";
	public static final String UPDATE_USER_REGID_BY_NAME_PUT_URI = "http://chat-backend.example/spring-main/gmcchat/updateUserRegIdByName";
	public static final String UPDATE_USER_IMAGE_BY_NAME_PUT_URI = "http://chat-backend.example/spring-main/gmcchat/updateUserImageByName";
	public static final String UPDATE_USER_STATUS_BY_NAME_PUT_URI = "http://chat-backend.example/spring-main/gmcchat/updateUserStatusByName";
}
