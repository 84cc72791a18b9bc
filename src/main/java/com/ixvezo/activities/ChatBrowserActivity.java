/*
 * Shows the list of chat users and runs first-start setup for the device. On creation, and again
 * on each new intent, it builds the list, loads two default avatars, and starts a background task
 * that registers the device with Google Cloud Messaging. When the preferences flag for the cache
 * is set, it also fills the list from the SQLite cache. When registration finishes, a profile
 * dialog asks a new user for a name and gender and posts them to the backend, or a changed
 * registration ID for a known user is sent with a PUT request. Most shared state lives in one
 * SharedPreferences file: the registration ID, the base64 credentials, the profile name, and the
 * visibility and exit flags. Tapping a user or the settings item rebuilds the back stack toward
 * another activity and finishes this one.
 */
package com.ixvezo.activities;

import android.support.v7.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.adapters.ChatUserArrayAdatper;
import com.ixvezo.data.UserInfo;
import com.ixvezo.dialogs.UserProfileDialog;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.ImageUtil;
import com.ixvezo.util.SQLiteHelperUtil;
import com.ixvezo.util.StreamUtil;
import com.ixvezo.util.ValidationUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ChatBrowserActivity extends AbstractAILabActivity {

    private static final String TAG = "ChatBrowserActivity";
    /**
     * Default used when reading the stored registration ID, so that "nothing stored yet" never
     * equals a real ID and an existing user's new ID is sent to the server.
     */
    private static final String DEVICE_REGISTRATION_ID_NOT_SET = "deviceRegistrationIdNotSet";

    private boolean isUserShouldBeAdded;
    /**
     * Holds this activity for TaskStackBuilder.create in the click and menu handlers; handleIntent
     * sets it before either can run.
     */
    private Activity currentActivity;
    private SearchView searchView;
    /**
     * Created lazily on the registration task's background thread and reused across retries and
     * later registrations.
     */
    private GoogleCloudMessaging gcm;
    /**
     * Assigned the first time handleIntent runs; the lifecycle callbacks below write through it
     * and so assume handleIntent has already run.
     */
    private SharedPreferences sharedPreferences;

    /**
     * The activity itself rather than the application context, because the ProgressDialog in
     * RESTAddUser needs a context that can show a window.
     */
    private Context context = this;
    private ListView listView  ;
    private ChatUserArrayAdatper chatUserArrayAdatper;

    /**
     * Female default avatar, also used for any cached user whose row has no image.
     */
    private Bitmap avatarF;
    private Bitmap avatarM;

    /**
     * Mirrors the value that setDeviceRegistrationId also writes to preferences under the same
     * key.
     */
    private String deviceRegistrationId;
    /**
     * Name and gender are set by the profile dialog's OK handler; the gender is read after a
     * successful add-user call to choose the logo avatar.
     */
    private String userProfileDialogName;
    private String userProfileDialogGender;

    /**
     * The profile dialog shown after registration; RESTAddUser dismisses it on success, which
     * works because only this dialog's OK button starts that task.
     */
    private AlertDialog alertDialog;
    private ProgressBar progressBar;

    /**
     * Exposes the live adapter; handleIntent replaces it with a new one on every call.
     */
    public ChatUserArrayAdatper getChatUserArrayAdatper() {
        return chatUserArrayAdatper;
    }

    private void getDeviceRegistrationIdAndStoreBase64Credentials() {

        Log.d(TAG, "getDeviceRegistrationIdAndStoreBase64Credentials() <<");

        Context context = getApplicationContext();
        // Returns at once; the ID arrives later in onPostExecute on the UI thread. The preferences
        // passed in must be non-null, which handleIntent ensures before calling.
        GcmGetRegistrationIdAndStoreBase64Credentials registrationIDControler =
                new GcmGetRegistrationIdAndStoreBase64Credentials(context, sharedPreferences);
        registrationIDControler.execute();

        Log.d(TAG, "getDeviceRegistrationIdAndStoreBase64Credentials() >>");
    }

    private void makeActionOverflowMenuShown() {
        try {
            // Reflection forces ViewConfiguration's permanent-menu-key flag to false so the action
            // bar shows its overflow button even on devices with a hardware menu key; any failure,
            // such as the field being absent, is only logged.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Obtains Google Cloud Messaging registration ID and stores base 64 credentials.
     *
     */
    private class GcmGetRegistrationIdAndStoreBase64Credentials extends AsyncTask<String, String, String> {

        /**
         * Copies of the constructor arguments; onPostExecute and the dialog's click handler read
         * the registration state through this preferences reference.
         */
        private Context context;
        private SharedPreferences sharedPreferences;

        public GcmGetRegistrationIdAndStoreBase64Credentials(Context context, SharedPreferences sharedPreferences) {
            super();

            Log.d(TAG, "GcmGetRegistrationIdAndStoreBase64Credentials.GcmGetRegistrationIdAndStoreBase64Credentials() <<");

            this.context = context;
            this.sharedPreferences = sharedPreferences;

            Log.d(TAG, "GcmGetRegistrationIdAndStoreBase64Credentials.GcmGetRegistrationIdAndStoreBase64Credentials() >>");
        }

        /**
         * Calls register up to ten times back to back with no pause, retrying only on IOException,
         * and returns the first non-null ID, or null after the tenth failure. Example: two
         * IOExceptions followed by a success return the ID after three tries.
         */
        @Override
        protected String doInBackground(String... params) {

            Log.d(TAG, "GcmGetRegistrationIdAndStoreBase64Credentials.doInBackground() <<");

            String localDeviceRegistrationId = null;

            int numberOdTries = 10;
            int retryCounter = 0;
            while (null == localDeviceRegistrationId && retryCounter < numberOdTries) {
                retryCounter++;
                try {

                    // Shared with the activity, so an instance created by an earlier task is
                    // reused.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }

                    localDeviceRegistrationId = gcm.register("YOUR_GCM_SENDER_ID");

                    Log.d(TAG, " deviceRegistrationId: " + localDeviceRegistrationId);

                } catch (IOException ex) {
                    Log.d(TAG, "Error :" + ex.getMessage());
                }
            }

            Log.d(TAG, "GcmGetRegistrationIdAndStoreBase64Credentials.doInBackground() >>");
            return localDeviceRegistrationId;
        }

        /**
         * Check whether user name is not empty
         * @param userName
         * @return
         */
        private boolean isValidName(String userName) {

            Log.d(TAG, "onCreateDialog.isValidName() <<");

            boolean isValid = true;

            // TextUtils.isEmpty is true only for null or zero length, so a name of only spaces
            // passes here and is trimmed later, just before it is sent.
            if(TextUtils.isEmpty(userName)){
                return false;
            }

            Log.d(TAG, "onCreateDialog.isValidName() >>");
            return isValid;
        }

        /**
         * Runs on the UI thread. The old ID must be read before setDeviceRegistrationId overwrites
         * the same key; otherwise the comparison in the else branch would always see the IDs as
         * equal.
         */
        @Override
        protected void onPostExecute(final String deviceRegistrationId) {

            Log.d(TAG, "GCMRegistrationID.onPostExecute() <<");

            String oldDeviceRegistrationId = sharedPreferences.getString("deviceRegistrationId", DEVICE_REGISTRATION_ID_NOT_SET);
            // Null means all ten tries failed. In that case neither the ID nor the credentials are
            // stored, and REST calls then send an empty Authorization header.
            if (null != deviceRegistrationId) {

                setDeviceRegistrationId(deviceRegistrationId);

                // Store base 64 credential only after device registration ID
                sharedPreferences.edit().putString("basicAuthStringBase64", AuthUtil.getBasicAuthStringBase64()).commit();
            }

            // A profile counts as existing once chatUserProfileName is stored, which RESTAddUser
            // does only after a successful response.
            if(!isChatUserProfileExists())
            {
                isUserShouldBeAdded = true;

                final UserProfileDialog userProfileDialog = new UserProfileDialog();

                // Showing a DialogFragment only queues a transaction; executing the pending
                // transactions creates the dialog now, so getDialog below returns it instead of
                // null.
                userProfileDialog.show(getFragmentManager(), userProfileDialog.getTag());
                getFragmentManager().executePendingTransactions();

                // The cast requires UserProfileDialog to build an AlertDialog; the field is kept
                // so RESTAddUser can dismiss it later.
                alertDialog = (AlertDialog)userProfileDialog.getDialog();

                // Create listener for Chat User profile Name update dialog
                final View dialogView = userProfileDialog.getDialogView();

                alertDialog.getWindow().setLayout(ApplicationConstants.USER_PROFILE_DIALOG_WIDTH, ApplicationConstants.USER_PROFILE_DIALOG_HEIGHT);
                // AlertDialog buttons exist only after the dialog is shown, which is why styling
                // and listeners are attached here rather than before show.
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                final int dialogButtonColor = getResources().getColor(R.color.newUserDialogButtonsColor);

                b.setBackgroundColor(ApplicationConstants.USER_PROFILE_DIALOG_BUTTON_COLOR);
                b.setTextColor(dialogButtonColor);

                // Replacing the positive button's listener after show removes AlertDialog's
                // automatic dismiss. The dialog therefore stays open on an empty name or a failed
                // request and closes only when RESTAddUser succeeds.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onCreateDialog.onClick() <<");

                        // Hide keyboard
                        ValidationUtil.hideSoftKeyboard(userProfileDialog.getActivity(), ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)));

                        // Inputs are looked up in the dialog's own view hierarchy, not in the
                        // activity layout.
                        EditText userNameInput = (EditText) dialogView.findViewById(R.id.dialogusername);
                        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.genderRadioGroup);

                        RadioButton maleRadioButton = (RadioButton) dialogView.findViewById(R.id.maleRadioButton);

                        String userName = userNameInput.getText().toString();

                        // An invalid name only shows a toast and leaves the dialog open for
                        // another try.
                        if (isValidName(userName)) {
                            addNewChatUser(userProfileDialog, userName, radioGroup, maleRadioButton);
                        } else {
                            ValidationUtil.showToast(context, "User name is not provided.");
                        }
                        Log.d(TAG, "onCreateDialog.onClick() >>");
                    }

                    /**
                     * Remove leading and trailing spaces
                     * @param attibuteValue
                     * @return
                     */
                    private String trimValue(String attibuteValue) {
                        // Passes null through unchanged, because the stored registration ID is
                        // null when registration never succeeded.
                        Log.d(TAG, "onCreateDialog.trimValue() <<");
                        if(attibuteValue != null) {
                            Log.d(TAG, "onCreateDialog.trimValue() >>");
                            return attibuteValue.trim();
                        } else {
                            Log.d(TAG, "onCreateDialog.trimValue() >>");
                            return attibuteValue;
                        }
                    }

                    private void addNewChatUser(UserProfileDialog userProfileDialog, String userName, RadioGroup radioGroup, RadioButton maleRadioButton) {
                        Log.d(TAG, "onCreateDialog.addNewChatUser() <<");
                        // getCheckedRadioButtonId returns -1 when nothing is checked, which never
                        // matches the male button's ID, so no selection yields "F".
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        String gender = (selectedId == maleRadioButton.getId()) ? "M" : "F";

                        userProfileDialog.setName(userName);
                        userProfileDialog.setGender(gender);

                        setUserProfileDialogName(userName);
                        setUserProfileDialogGender(gender);

                        // The registration ID is read back from preferences, where
                        // setDeviceRegistrationId stored it, rather than taken from the task
                        // result. The email defaults to an empty string.
                        sharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
                        String deviceRegistrationId = sharedPreferences.getString("deviceRegistrationId", null);
                        String email = sharedPreferences.getString("chatUserProfileEmail", "");
                        RESTAddUser restAddUser = new RESTAddUser();
                        // Argument order (name, registration ID, gender, email) must match the
                        // params indexes read in RESTAddUser.doInBackground.
                        restAddUser.execute(trimValue(userName), trimValue(deviceRegistrationId), trimValue(gender), trimValue(email));

                        Log.d(TAG, "onCreateDialog.addNewChatUser() >>");
                    }
                });

                // The negative button is only recoloured and keeps its default dismiss behaviour.
                b = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                b.setBackgroundColor(ApplicationConstants.USER_PROFILE_DIALOG_BUTTON_COLOR);
                b.setTextColor(dialogButtonColor);
            } else { // User has been registered but deviceRegistrationId is new
                // Sends an update only for a non-null ID that differs from the stored one.
                // Example: stored value absent (read as the sentinel) and a new ID arrives, so the
                // update runs; the same ID as before, so nothing is sent.
                if((null != deviceRegistrationId) && (!deviceRegistrationId.equals(oldDeviceRegistrationId))) {
                    updateDeviceRegistrationId(deviceRegistrationId, sharedPreferences.getString("chatUserProfileName", null));
                }
            }
            Log.d(TAG, "GCMRegistrationID.onPostExecute() >>");
        }
    }

    /**
     * Initializes sharedPreferences with default values.
     * DEFAULT VALUE:
     *                  isMainActivityVisible             : false
     *                  isChatBrowserActivityVisible      : false
     * @param sharedPreferences
     */
    private void initSharedPreferences(SharedPreferences sharedPreferences) {

        Log.d(TAG, "initSharedPreferences() <<");

        // Resets both visibility flags for a fresh instance; the onResume and onPause callbacks
        // then keep the chat browser flag current.
        sharedPreferences.edit().putBoolean("isMainActivityVisible", false).commit();
        sharedPreferences.edit().putBoolean("isChatBrowserActivityVisible", false).commit();

        Log.d(TAG, "initSharedPreferences() >>");
    }

    private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {

        // When message in chat browser is clicked
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            Log.d(TAG, "onItemClick() <<");

            Intent backToMainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);

            //cleans up back stack, recreate everything
            backToMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The cast holds because the adapter is filled only with UserInfo objects.
            UserInfo userInfo = (UserInfo) parent.getItemAtPosition(position);
            String userName = userInfo.getUserName();

            backToMainActivityIntent.putExtra("selectedUserName", userName);
            // The name is sent both as an intent extra and as a stored preference, so it outlives
            // this intent.
            sharedPreferences.edit().putString("selectedUserName", userName).commit();
            // The avatar bitmap travels in the intent as a Parcelable extra.
            backToMainActivityIntent.putExtra("selectedUserImage", userInfo.getImageBitmap());

            // Back to main activity
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(currentActivity);
            // Puts the parent activities declared for MainActivity under it before starting;
            // finishing this activity then removes the browser from the stack.
            taskStackBuilder.addNextIntentWithParentStack(backToMainActivityIntent);
            taskStackBuilder.startActivities();
            finish();

            Log.d(TAG, "onItemClick() >>");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate() <<");

        super.onCreate(savedInstanceState);

        // Title is set before handleIntent replaces the content view.
        setCustomLogoTitle(ApplicationConstants.CHAT_BROWSER_ACTIVITY_TITLE);
        handleIntent();

        Log.d(TAG, "onCreate() >>");
    }

    private void handleIntent() {

        Log.d(TAG, "onCreate() <<");

        // Does the whole screen setup and also runs for onNewIntent, so the layout and adapter are
        // rebuilt each time, while the null checks keep preferences and avatars from the first
        // run.
        currentActivity = this;
        setContentView(R.layout.activity_chatbrowser);

        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        makeActionOverflowMenuShown();

        // Preferences are opened and their flags reset only once per activity instance.
        if(null == sharedPreferences) {
            sharedPreferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            initSharedPreferences(sharedPreferences);
        }

        if(null == avatarM) {
            loadAvatars();
        }

        getDeviceRegistrationIdAndStoreBase64Credentials();

        // Create list of chat users adapter
        chatUserArrayAdatper = new ChatUserArrayAdatper(getApplicationContext(), R.layout.user_layout);
        listView  = (ListView) findViewById(R.id.zero_chat_browser_list_view);
        listView.setAdapter(chatUserArrayAdatper);
        listView.setOnItemClickListener(mMessageClickedHandler);
        listView.setClickable(true);

        // On the first start the flag is absent: it is set to true and the list stays empty. On
        // every later start the list is filled from the cache.
        boolean isUseCache = sharedPreferences.getBoolean(ApplicationConstants.IS_USE_CACHE, false);
        if(!isUseCache) {
            sharedPreferences.edit().putBoolean(ApplicationConstants.IS_USE_CACHE, true).commit();
        } else {
            populateChatUserArrayAdatperFromCache();
        }
        Log.d(TAG, "onCreate() >>");
    }

    /**
     * Read chat users information from cache and populate
     * ChatUserArrayAdatper
     */
    private void populateChatUserArrayAdatperFromCache() {

        Log.d(TAG, "populateChatUserArrayAdatperFromCache() <<");

        // Cursor columns are read by position: image string, user name, online flag as an int (1
        // means online) and unread count.
        Cursor cursor = SQLiteHelperUtil.getUserInfos(context);
        Bitmap bitmapImage = null;
        // bitmapImage is reassigned on every row, so no image carries over from a previous user.
        while (cursor.moveToNext()) {

            String imageString = cursor.getString(0);
            String userName = cursor.getString(1);
            boolean isOnline = false;
            int isOnlineInt = cursor.getInt(2);
            int unreadMessages = cursor.getInt(3);

            if(isOnlineInt == 1) {
                isOnline = true;
            } else {
                isOnline = false;
            }

            // Null value may come from DB
            if(null != imageString) {

                // Convert image string to image bitmap
                bitmapImage = ImageUtil.imageStringToBitmapImage(imageString);
            } else {
                // Rows with a null image show the female default avatar, whatever the user's
                // gender.
                bitmapImage = avatarF;
            }

            // Decorate avatar to make it appear round
            bitmapImage = ImageUtil.getRoundedCornerBitmap(bitmapImage, 30);

            // Each row becomes a UserInfo with a rounded avatar and its online and unread values,
            // appended in cursor order.
            UserInfo currentUserInfo = new UserInfo(bitmapImage, userName);
            currentUserInfo.setOnline(isOnline);
            currentUserInfo.setNumberOfUnread(unreadMessages);
            chatUserArrayAdatper.add(currentUserInfo);
        }
        // Closed after the loop.
        cursor.close();

        Log.d(TAG, "populateChatUserArrayAdatperFromCache() >>");
    }

    /**
     * Load two avatars to display in the chat.
     */
    private void loadAvatars() {

        Log.d(TAG, "loadAvatars() <<");
        // Decoded once per instance; handleIntent reloads them only while avatarM is still null.
        avatarF = BitmapFactory.decodeResource(getResources(), R.drawable.peach);
        avatarM = BitmapFactory.decodeResource(getResources(), R.drawable.banana);
        Log.d(TAG, "loadAvatars() >>");
    }

    private boolean isChatUserProfileExists() {

        Log.d(TAG, "isChatUserProfileExists() <<");

        boolean isChatUserProfileExists = true;

        // Any stored name, even an empty string, counts as an existing profile; only a missing key
        // yields the sentinel and false.
        String chatUserProfileNameNotSet = "chatUserProfileNotSet";
        String chatUserProfileName = sharedPreferences.getString("chatUserProfileName", chatUserProfileNameNotSet);

        if(chatUserProfileNameNotSet.equals(chatUserProfileName)) {
            isChatUserProfileExists = false;
        } else {
            Log.d(TAG, "isChatUserProfileExists() >>");
            isChatUserProfileExists = true;
        }
        return isChatUserProfileExists;
    }

    /**
     * Updates the field and the preferences key together.
     */
    private void setDeviceRegistrationId(String deviceRegistrationId) {

        Log.d(TAG, "setDeviceRegistrationId() <<");

        this.deviceRegistrationId = deviceRegistrationId;
        sharedPreferences.edit().putString("deviceRegistrationId", deviceRegistrationId).commit();

        Log.d(TAG, "setDeviceRegistrationId() >>");
    }

    /**
     *
     * Update new device registration ID for existing user
     * @param deviceRegistrationId
     */
    public void updateDeviceRegistrationId(String deviceRegistrationId, String userName) {

        Log.d(TAG, "updateDeviceRegistrationId() <<");

        // The new ID is stored before the request is sent; if the request throws an IOException,
        // RESTUpdateUserRegIdByName removes it again.
        sharedPreferences.edit().putString("deviceRegistrationId", deviceRegistrationId).commit();
        RESTUpdateUserRegIdByName restUpdateUserRegIdByName = new RESTUpdateUserRegIdByName();
        // Arguments are read in this order as params[0] and params[1].
        restUpdateUserRegIdByName.execute(userName, deviceRegistrationId);

        Log.d(TAG, "updateDeviceRegistrationId() >>");
    }

    /**
     * Store device registration ID in shared preferences
     * @param deviceRegistrationId
     */
    public void addDeviceRegistrationId(String deviceRegistrationId) {
        Log.d(TAG, "addDeviceRegistrationId() <<");
        // Only stores the ID locally, with no server call, unlike updateDeviceRegistrationId.
        sharedPreferences.edit().putString("deviceRegistrationId", deviceRegistrationId).commit();
        Log.d(TAG, "addDeviceRegistrationId() >>");
    }

    public void setUserProfileDialogName(String userProfileDialogName) {
        this.userProfileDialogName = userProfileDialogName;
    }

    public void setUserProfileDialogGender(String userProfileDialogGender) {
        this.userProfileDialogGender = userProfileDialogGender;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        Log.d(TAG, "onNewIntent() <<");
        super.onNewIntent(intent);

        // Repeats the full setup for the new intent, including a new registration task.
        handleIntent();
        Log.d(TAG, "onNewIntent() >>");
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
        // Clears the flag that onResume sets, so the preference shows whether this screen is in
        // the foreground.
        sharedPreferences.edit().putBoolean("isChatBrowserActivityVisible", false).commit();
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
    protected void onResume() {

        Log.d(TAG, "onResume() <<");
        sharedPreferences.edit().putBoolean("isChatBrowserActivityVisible", true).commit();
        super.onResume();
        Log.d(TAG, "onResume() >>");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        Log.d(TAG, "onCreateOptionsMenu() <<");

        // Clean padding of the home view
        ImageView home = (ImageView) findViewById(android.R.id.home);
        // The home view may not exist with the support action bar, hence the null check; its width
        // is forced to 10 pixels.
        if (home != null) {
            home.setPadding(0, 0, 0, 0);
            home.getLayoutParams().width = 10;
        }

        // Hides the title, logo and home icon while leaving the home button enabled.
        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);

            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Associate searchable configuration with the SearchView
        final MenuItem menuSearchItem = menu.findItem(R.id.menu_search);
        // The action view must be the support SearchView declared for this menu item, or the cast
        // fails.
        searchView = (SearchView) menuSearchItem.getActionView();

        // Links the widget to this activity's searchable configuration, so submitted queries go
        // out as search intents.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // Do not display search button
        searchView.setSubmitButtonEnabled(false);

        // Style search view
        searchView = styleSearchView(searchView);

        // Returning false from both callbacks lets SearchView run its default handling; on submit
        // that happens after the box is collapsed.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String queryText) {
                collapseSearchView(searchView, menu);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Search is open
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set when the search icon opens the box and cleared in the collapse listener
                // below.
                sharedPreferences.edit().putBoolean("isChatBrowserActivityWithSearchVisible", true).commit();
            }
        });

        // Search is closed
        MenuItemCompat.setOnActionExpandListener(menuSearchItem, new MenuItemCompat.OnActionExpandListener() {
            // Returning true from both callbacks allows the item to expand and collapse.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                sharedPreferences.edit().putBoolean("isChatBrowserActivityWithSearchVisible", false).commit();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // Collapse search box when focus changes
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gainFocus) {

                // Check if the user clicks outside the search box
                if (!gainFocus) {
                    // Losing focus, for example when the user taps outside, collapses the box the
                    // same way as submitting.
                    collapseSearchView(searchView, menu);
                }
            }
        });
        Log.d(TAG, "onCreateOptionsMenu() >>");
        return true;
    }

    /**
     * Collapse search view
     * @param searchView
     * @param menu
     */
    private void collapseSearchView(SearchView searchView, Menu menu) {

        Log.d(TAG, "collapseSearchView() <<");

        // The order matters: iconify, drop focus so the widget does not keep it, then collapse the
        // menu item's action view.
        searchView.setIconified(true);
        // To prevent focus staying on the search widget after collapsing.
        searchView.clearFocus();
        menu.findItem(R.id.menu_search).collapseActionView();

        Log.d(TAG, "collapseSearchView() >>");
    }

    /**
     * Provide search view styling
     * @param searchView
     * @return
     */
    private SearchView styleSearchView(SearchView searchView) {

        Log.d(TAG, "styleSearchView() <<");
        // The cast assumes the query field inside SearchView is an AutoCompleteTextView.
        AutoCompleteTextView theTextArea = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        theTextArea.setTextColor(ApplicationConstants.SEARCH_VIEW_TEXT_COLOR);

        theTextArea.setHint("Enter name or e-mail.");
        theTextArea.setHintTextColor(ApplicationConstants.SEARCH_VIEW_TEXT_COLOR);

        try {
            // Reflection sets TextView's private cursor drawable resource; any exception is
            // ignored, leaving the default cursor.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(theTextArea, R.drawable.search_cursor); // Use custom cursor drawable
        } catch (Exception e) {
        }

        // Hide close button
        ImageView closeButtonImage = (ImageView)searchView.findViewById(R.id.search_close_btn);
        // A 0x0 layout shrinks the close button to nothing; the go and voice buttons below are
        // also set to GONE.
        closeButtonImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        // Hide 'go' button
        ImageView searchGoButtonImageView = (ImageView)searchView.findViewById(R.id.search_go_btn);
        searchGoButtonImageView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        searchGoButtonImageView.setVisibility(View.GONE);

        // Hide voice button
        ImageView searchVoiceButtonImageView = (ImageView)searchView.findViewById(R.id.search_voice_btn);
        searchVoiceButtonImageView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        searchVoiceButtonImageView.setVisibility(View.GONE);

        // Remove magnifying icon
        ImageView magImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // The magnifier icon is shrunk but left visible.
        magImage.setLayoutParams(new LinearLayout.LayoutParams(0,0));

        // Set search plate background
        LinearLayout searchPlate = (LinearLayout) searchView.findViewById(R.id.search_plate);
        // Replaces the text plate background with a local drawable.
        searchPlate.setBackgroundResource(R.drawable.textplate_edit_text_holo_light);

        Log.d(TAG, "styleSearchView() >>");
        return searchView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d(TAG, "onKeyDown() <<");

        // Mark application as exited when back key is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both this method and onBackPressed record the back key as an application exit.
            sharedPreferences.edit().putBoolean("isApplicationExited", true).commit();
        }

        Log.d(TAG, "onKeyDown() >>");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed() <<");

        // Exit application if user pushed back while on chat browser activity
        sharedPreferences.edit().putBoolean("isApplicationExited", true).commit();

        super.onBackPressed();
        Log.d(TAG, "onBackPressed() >>");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "onOptionsItemSelected() <<");

        boolean isSuperMethodExcecuted = false;

        final int id = item.getItemId();

        // Settings opens UserProfileActivity on a rebuilt back stack, finishes this activity and
        // reports the item as handled.
        if (id == R.id.action_settings) {
            Intent userProfileActivityIntent = new Intent(getApplicationContext(), UserProfileActivity.class);

            //cleans up back stack, recreate everything
            userProfileActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Navigate to user profile activity
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(currentActivity);
            taskStackBuilder.addNextIntentWithParentStack(userProfileActivityIntent);
            taskStackBuilder.startActivities();
            finish();

            isSuperMethodExcecuted = true;
        } else {
            Log.d(TAG, "onOptionsItemSelected() >>");
            // Every other item is left to the superclass.
            isSuperMethodExcecuted = super.onOptionsItemSelected(item);
        }
        return isSuperMethodExcecuted;
    }

    /**
     * Store bitmap image string in shared preferences.
     * @param selectedImageBitmapAsString
     */
    private void storeActionBarLogoInSharedPreferences(String selectedImageBitmapAsString) {

        Log.d(TAG, "storeActionBarLogoInSharedPreferences() <<");
        // The avatar is stored as a string because it passes through a string preference.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ApplicationConstants.ACTION_BAR_LOGO, selectedImageBitmapAsString);
        editor.commit();
        Log.d(TAG, "storeActionBarLogoInSharedPreferences() >>");
    }

    /**
     * Posts a new user's name, registration ID, gender and email; a success flag is returned, and
     * any error body is kept in errorResponse for onPostExecute, which AsyncTask runs after the
     * background step finishes.
     */
    private class RESTAddUser extends AsyncTask<String, String, Boolean> {

        private String errorResponse = null;
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {

            Log.d(TAG, "RESTAddUser.onPreExecute() <<");

            // The progress dialog cannot be cancelled and stays up until onPostExecute.
            dialog = new ProgressDialog(context, R.style.LightChatProgressDialogTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            dialog.show();

            Log.d(TAG, "RESTAddUser.onPreExecute() >>");
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Log.d(TAG, "RESTAddUser.doInBackground() <<");

            // Stays true unless the status is 400 or more or an exception is thrown.
            Boolean isSuccess = true;

            String name = params[0];
            String deviceRegistrationId = params[1];
            String gender = params[2];
            String email = params[3];

            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL("http://chat-backend.example/spring-main/gmcchat/adduser");

                urlConnection = (HttpURLConnection) url.openConnection();

                // Set request method
                urlConnection.setRequestMethod("POST");

                // Set authorization header
                String basicAuthStringBase64 = sharedPreferences.getString("basicAuthStringBase64", "");
                // The stored value is sent as the whole header; it is empty if registration never
                // succeeded.
                urlConnection.setRequestProperty("Authorization", basicAuthStringBase64);

                // Turn on output request for data to be put into body
                urlConnection.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(AuthUtil.getAddUserUrlEncodedParameters(name, deviceRegistrationId, gender, email));
                wr.flush();
                wr.close();

                // getResponseCode sends the request and reads the status. Any code of 400 or more
                // counts as an error, for example 409; codes below 400 count as success.
                boolean isError = urlConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST;

                if (isError) {

                    isSuccess = false;

                    // Read error message from stream 
                    InputStream errorInputStream = urlConnection.getErrorStream();
                    // The error body is read in full so that onPostExecute can look for a
                    // duplicate-key message.
                    InputStream in = new BufferedInputStream(errorInputStream);
                    errorResponse = StreamUtil.readStream(in);

                    Log.d(TAG, "RESTAddUser.doInBackground() urlConnection.getResponseCode(): " + urlConnection.getResponseCode());
                    Log.d(TAG, "RESTAddUser.doInBackground() urlConnection.getResponseMessage(): " + urlConnection.getResponseMessage());
                    Log.d(TAG, "RESTAddUser.doInBackground() errorResponse: " + errorResponse);
                }

                if (!isError) {
                    // Stores the profile name only on success; from then on
                    // isChatUserProfileExists is true and the profile dialog is not shown at
                    // start.
                    sharedPreferences.edit().putString("chatUserProfileName", name).commit();
                }
            } catch (MalformedURLException e) {
                // A malformed URL and I/O failures both count as failure, and the profile dialog
                // stays open.
                isSuccess = false;
                Log.d(TAG, "RESTAddUser.doInBackground() MalformedURLException: " + e);
            } catch (IOException e) {
                isSuccess = false;
                Log.d(TAG, "RESTAddUser.doInBackground() IOException: " + e);
            } finally {
                Log.d(TAG, "RESTAddUser.doInBackground() finally ");
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            }

            Log.d(TAG, "RESTAddUser.doInBackground() >>");
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            Log.d(TAG, "RESTAddUser.onPostExecute() <<");

            super.onPostExecute(isSuccess);

            // Check is user name uniqueness violated
            if (null != errorResponse && errorResponse.contains("DuplicateKey")) {
                // Error bodies mentioning DuplicateKey are reported as a taken name; other
                // failures show no message.
                ValidationUtil.showToast(context, "User name already exists");
            }

            if(isSuccess) {
                // On success the profile dialog closes and the gender picks the logo: "F" gives
                // the female avatar, anything else the male one.
                alertDialog.dismiss();

                Bitmap avatar = "F".equals(userProfileDialogGender) ? avatarF : avatarM;
                // The avatar is turned into a string for storage, then set directly as the action
                // bar logo.
                String selectedImageLogoBitmapAsString = ImageUtil.getStringFromBitmap(avatar);

                // Store custom image for the activity
                storeActionBarLogoInSharedPreferences(selectedImageLogoBitmapAsString);
                setCustomLogoImage(new BitmapDrawable(getResources(), avatar));
                setCustomLogoTitle(ApplicationConstants.CHAT_BROWSER_ACTIVITY_TITLE);
            }

            // The progress dialog is dismissed whether or not the call succeeded.
            if (null != dialog) {
                dialog.dismiss();
            }
            Log.d(TAG, "RESTAddUser.onPostExecute() >>");
        }
    }

    /**
     * Sends a known user's new registration ID with a PUT and returns the response body as text.
     */
    private class RESTUpdateUserRegIdByName extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            Log.d(TAG, "RESTUpdateUserRegIdByName.doInBackground() <<");

            // Stays null when any exception is thrown.
            String message = null;

            String name = params[0];
            String deviceRegistrationId = params[1];

            HttpURLConnection urlConnection = null;
            InputStream in = null;
            OutputStream output = null;

            try {
                URL url = new URL("http://chat-backend.example/spring-main/gmcchat/updateUserRegIdByName");

                urlConnection = (HttpURLConnection) url.openConnection();

                // Set request method
                urlConnection.setRequestMethod("PUT");

                // Set authorization header
                String basicAuthStringBase64 = sharedPreferences.getString("basicAuthStringBase64", "");
                urlConnection.setRequestProperty("Authorization", basicAuthStringBase64);

                // Turn on output request for data to be put into body
                urlConnection.setDoOutput(true);

                output = urlConnection.getOutputStream();
                OutputStreamWriter wr = new OutputStreamWriter(output);

                // The third encoded parameter is a fixed literal.
                wr.write(AuthUtil.getUrlEncodedParameters(name, deviceRegistrationId, "empty parmeter"));

                wr.flush();
                wr.close();

                in = new BufferedInputStream(urlConnection.getInputStream());
                // Reading the input stream throws IOException for error statuses, which sends
                // control to the catch below.
                message = StreamUtil.readStream(in);

            } catch (MalformedURLException e) {
                // A malformed URL is only printed, and the stored ID is kept.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // The server keeps the old ID: forget the new one so that the next start sends it again
                sharedPreferences.edit().remove("deviceRegistrationId").commit();
            } finally {
                // Each stream is closed on its own, and a failing close is only printed, so the
                // connection is always disconnected last.
                if(null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(null != urlConnection) {
                    urlConnection.disconnect();
                }
            }

            Log.d(TAG, "RESTUpdateUserRegIdByName.doInBackground() >>");
            // Returns the server's reply body, or null on failure.
            return message;
        }
    }
}
