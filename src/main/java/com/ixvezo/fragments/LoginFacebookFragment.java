/*
 * Lets the user sign in either with the Facebook login button or with a local email and password
 * form. When an access token changes, the new token string is saved to the "SharedPreferences"
 * file. A Facebook login result reaches onActivityResult, which passes a successful token to
 * updateEnvironment. That method marks the user authorized and continues at once if an email is
 * already stored, or otherwise fetches the email asynchronously through the Graph API. Local login
 * compares the typed password with the one stored in SQLite for that email. Both paths end in
 * startChatBrowserActivity, which finishes the host activity.
 */
package com.ixvezo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.RegisterActivity;
import com.ixvezo.lightchats.R;
import com.ixvezo.util.AuthUtil;
import com.ixvezo.util.SQLiteHelperUtil;
import com.ixvezo.util.ValidationUtil;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginClient;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFacebookFragment extends Fragment {
    private static final String TAG = "LoginFacebookFragment";

    /**
     * Application context from onCreate, used for intents, SQLite queries, toasts and preferences,
     * because it stays valid when the fragment is detached and getActivity() returns null.
     */
    private Context context;

    /**
     * Tracking starts in onCreate and again in onResume, and stops in onStop.
     */
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Each helper reassigns this before using it, so it only holds the most recently fetched
     * instance.
     */
    private SharedPreferences sharedPreferences;

    private EditText inputEmail;
    private EditText inputPassword;
    private Button btnLogin;
    private Button btnRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() <<");

        super.onCreate(savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences("SharedPreferences", Activity.MODE_PRIVATE);
        context = getActivity().getApplicationContext();

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken newAccessToken) {
                Log.d(TAG, "onCurrentAccessTokenChanged() <<");

                // A null new token leaves the previously stored token string in place.
                if (newAccessToken != null) {
                    // If TokenChange is successful, store the new access token string in the SharedPreferences
                    storeAccessTokenInSharedPreferences(newAccessToken.getToken());
                }

                Log.d(TAG, "onCurrentAccessTokenChanged() >>");
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Log.d(TAG, "onCurrentProfileChanged() <<");
                Log.d(TAG, "onCurrentProfileChanged() >>");
            }
        };

        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        Log.d(TAG, "onCreate() >>");
    }

    /**
     * Reads the token saved by storeAccessTokenInSharedPreferences, returning an empty string when
     * no token has been stored yet.
     */
    private String getAccessTokenInSharedPreferences() {
        Log.d(TAG, "getAccessTokenInSharedPreferences() <<");
        sharedPreferences = getActivity().getSharedPreferences("SharedPreferences", Activity.MODE_PRIVATE);
        Log.d(TAG, "getAccessTokenInSharedPreferences() >>");
        return sharedPreferences.getString("facebookAccessToken", "");
    }

    private void storeAccessTokenInSharedPreferences(String accessTokenString) {
        Log.d(TAG, "storeAccessTokenInSharedPreferences() <<");
        sharedPreferences = getActivity().getSharedPreferences("SharedPreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("facebookAccessToken", accessTokenString);
        // commit writes synchronously, so the token is persisted before this method returns.
        sharedPreferencesEditor.commit();
        Log.d(TAG, "storeAccessTokenInSharedPreferences() >>");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(TAG, "onCreateView() <<");

        // Inflate the layout for this fragment, so that the default Facebook Login button can be displayed.
        View loginView =  inflater.inflate(R.layout.activity_login, container, false);
    	Log.d(TAG, "onCreateView() >>");
        return loginView;
    }

    @Override
    public void onViewCreated(View loginView, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated() <<");
        super.onViewCreated(loginView, savedInstanceState);

        // Request the email permission through the Facebook Login button and set up the local login form.
        LoginButton authButton = (LoginButton) loginView.findViewById(R.id.authButton);
        // The email permission lets the later Graph "me" request return an email field.
        authButton.setReadPermissions("email");
        // Routes the login result to this fragment's onActivityResult instead of the activity's.
        authButton.setFragment(this);
        localLoginView(loginView);

        Log.d(TAG, "onViewCreated() >>");
    }

    private void localLoginView(View loginView) {
        Log.d(TAG, "localLoginView() <<");

        inputEmail = (EditText) loginView.findViewById(R.id.loginEmail);
        inputPassword = (EditText) loginView.findViewById(R.id.loginPassword);
        btnLogin = (Button) loginView.findViewById(R.id.btnLogin);
        btnRegister = (Button) loginView.findViewById(R.id.btnRegister);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the typed values are read and checked.
                ValidationUtil.hideSoftKeyboard(getActivity(), inputMethodManager);

                String email = inputEmail.getText().toString();
                String password = inputPassword.getText().toString();

                // Query the user email and password from SQLite database and update the shared preferences with
                // new user information.
                String pwd = null;
                Cursor cursorUserPwd = null;
                // Get the user information from SQLite database
                cursorUserPwd = SQLiteHelperUtil.getUserPwdByEmail(context, email);
                // Keeps column 1 of the last matching row. When the email has no account, the
                // cursor is empty and null is passed to AuthUtil.isPasswordCorrect.
                while(cursorUserPwd.moveToNext()) {
                    pwd = cursorUserPwd.getString(1);
                }
                // Closes the cursor before the comparison, whatever it returned.
                cursorUserPwd.close();

                // On a match, the authorized flag and email are stored before the activity switch,
                // so the chat browser sees them.
                if (AuthUtil.isPasswordCorrect(password, pwd)) {
                    updateSharedPreferencesWithUserInfo(email);
                    startChatBrowserActivity();
                } else {
                    ValidationUtil.showToast(context, "Incorrect password");
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login activity is not finished here, so pressing back from registration
                // returns to this form.
                Intent registerActivityIntent = new Intent(context, RegisterActivity.class);
                startActivity(registerActivityIntent);
            }
        });

        Log.d(TAG, "localLoginView() >>");
    }

    /**
     * Sets only the authorized flag and keeps any stored email, which updateEnvironment then
     * relies on.
     */
    private void updateSharedPreferencesWithAuthorized() {
        Log.d(TAG, "updateSharedPreferencesWithAuthorized() <<");
        sharedPreferences = getActivity().getSharedPreferences("SharedPreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean("authorized", true);
        sharedPreferencesEditor.commit();
        Log.d(TAG, "updateSharedPreferencesWithAuthorized() >>");
    }

    private void updateSharedPreferencesWithUserInfo(String email) {
        Log.d(TAG, "updateSharedPreferencesWithUserInfo() <<");
        // Uses the application context instead of getActivity(), so it still works when the
        // asynchronous Graph callback arrives after the fragment has left its activity.
        sharedPreferences = context.getSharedPreferences("SharedPreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean("authorized", true);
        sharedPreferencesEditor.putString("chatUserProfileEmail", email);
        sharedPreferencesEditor.commit();
        Log.d(TAG, "updateSharedPreferencesWithUserInfo() >>");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() <<");

        super.onActivityResult(requestCode, resultCode, data);
        AccessToken accessToken = null;

        // Cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Reads the parcelled LoginClient.Result that the result Intent carries under this
                // key.
                LoginClient.Result loginResult = data.getParcelableExtra("com.facebook.LoginFragment:Result");
                // Only a SUCCESS code provides a token. The resultCode test repeats the outer
                // check.
                if (loginResult != null && resultCode == Activity.RESULT_OK && loginResult.code == LoginClient.Result.Code.SUCCESS) {
                    accessToken = loginResult.token;
                }
            }

            // The token stays null if data is missing, the result is absent or the code is not
            // SUCCESS.
            if (accessToken != null) {
                updateEnvironment(accessToken);
            }
        }
        Log.d(TAG, "onActivityResult() >>");
    }

    /**
     * Runs after a successful Facebook login. It marks the user authorized first, then enters the
     * chat browser either at once, when an email is already stored, or after the Graph API
     * supplies one.
     */
    private void updateEnvironment(AccessToken accessToken) {
        Log.d(TAG, "updateEnvironment() <<");
        // Update the user shared preferences.
        updateSharedPreferencesWithAuthorized();

        sharedPreferences = getActivity().getSharedPreferences("SharedPreferences", Activity.MODE_PRIVATE);
        // Get the user email from SharedPreferences file
        String email = sharedPreferences.getString("chatUserProfileEmail", null);
        // For example, after an earlier local login stored "chatUserProfileEmail", the user goes
        // straight to the chat browser with no network request.
        if (email != null) {
            startChatBrowserActivity();
        }

        // Get the user email from the JSONObject response from Graph API, if not available in the
        // SharedPreferences file.
        if (email == null) {
            // Requested only when no email is stored, so the two branches never both start the
            // chat browser.
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            Log.d("GraphRequest.GraphJSONObjectCallback()", "onCompleted() <<");
                            // This local variable shadows the outer email. It stays null when the
                            // response has no JSON object.
                            String email = null;
                            try {
                                if (object != null) {
                                    // getString throws JSONException when the field is missing,
                                    // for example if email access was not granted. The exception
                                    // is caught, email stays null, and the toast below is shown.
                                    email = object.getString("email");
                                    Log.d("GraphRequest.GraphJSONObjectCallback()", "email" + email);
                                } else {
                                    Log.d("GraphRequest.GraphJSONObjectCallback()", "The GraphRequest.newMeRequest() returned null jsonObject. ");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (email != null) {
                                updateSharedPreferencesWithUserInfo(email);
                                // The user may have left the login screen meanwhile
                                if (isAdded()) {
                                    startChatBrowserActivity();
                                }
                            } else {
                                // Nothing is stored in this case and the user remains on the login
                                // screen, although the authorized flag was already set.
                                ValidationUtil.showToast(context, "E-mail is not provided.");
                            }
                            Log.d("GraphRequest.GraphJSONObjectCallback()", "onCompleted() >>");
                        }
                    });
            Bundle parameters = new Bundle();
            // Asks the Graph API for only the email field of the user.
            parameters.putString("fields", "email");
            request.setParameters(parameters);
            // Returns immediately, so updateEnvironment finishes before the email is known.
            request.executeAsync();
        }
        Log.d(TAG, "updateEnvironment() >>");
    }


    @Override
    public void onStop() {
        Log.d(TAG, "onStop() <<");
        super.onStop();
        // While the fragment is stopped, token changes are no longer written to preferences.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        Log.d(TAG, "onStop() >>");
    }

    private void startChatBrowserActivity() {
        Log.d(TAG, "startChatBrowserActivity() <<");
        Intent chatBrowserActivityIntent = new Intent(context, ChatBrowserActivity.class);
        // Clear the activities above the chat browser activity from the stack.
        chatBrowserActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(chatBrowserActivityIntent);
        // Finishes the login host, so pressing back from the chat browser does not return to it.
        getActivity().finish();
        Log.d(TAG, "startChatBrowserActivity() >>");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() <<");
        super.onResume();
        // Tracking stops in onStop: start it again
        accessTokenTracker.startTracking();
        profileTracker.startTracking();
        Log.d(TAG, "onResume() >>");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause() <<");
        super.onPause();
        Log.d(TAG, "onPause() >>");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() <<");
        super.onDestroy();
        Log.d(TAG, "onDestroy() >>");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState() <<");
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState() >>");
    }
}
