/*
 * Collects an email, a password and its confirmation, and stores them through SQLiteHelperUtil.
 * Each click on the register button hides the keyboard, then runs three checks in a fixed order.
 * The first check that fails shows a toast and stops the click. Only when all three pass are the
 * credentials stored and the screen closed. The login link closes the screen without checking or
 * storing anything.
 */
package com.ixvezo.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvezo.lightchats.R;
import com.ixvezo.util.SQLiteHelperUtil;
import com.ixvezo.util.ValidationUtil;

public class RegisterActivity extends Activity {
	private static final String TAG = "RegisterActivity";
	/**
	 * These hold this activity so the anonymous click listeners below can pass it to helpers
	 * without writing RegisterActivity.this.
	 */
	private Context context = this;
	private Activity activity = this; 
	private Button registerButton; 
	private EditText email;
	private EditText password;
	private EditText confirmPassword; // Value stored in 'confirmPassword' is to 
	                                  // make sure that value typed for 'password'
	                                  // and the 'confirmPassword' are same. 

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() <<");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		email = (EditText)findViewById(R.id.regEmail); 
		password = (EditText)findViewById(R.id.regPassword); 
		confirmPassword = (EditText)findViewById(R.id.regConfirmPassword); 
		registerButton = (Button)findViewById(R.id.btnRegister);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ValidationUtil.hideSoftKeyboard(activity, ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))); 
				
				// The field values are read at click time, so each click checks whatever is typed
				// at that moment.
				String emailString = email.getText().toString(); 
				String passwordString = password.getText().toString(); 
				String confirmPasswordString = confirmPassword.getText().toString();
				
				// Validations before actually authorizing this RegisterActivity, 
				//         therefore, use isValidXXX() methods ...
				if (!ValidationUtil.isValidEmail(emailString)) { 
					// When the email fails, the later checks are skipped: a bad email together
					// with mismatched passwords shows only this toast, and nothing is stored.
					ValidationUtil.showToast(context, "Invalid email.");
				} else if (!ValidationUtil.isValidPassword(passwordString)) {
					ValidationUtil.showToast(context, "Invalid password: Password should " + 
													   "be 6 to 20 characters long with at least " + 
   											           "one digit, one upper case letter, "+
   											           "one lower case letter and one special " + 
   											           "charachter.");
					
				} else if (!ValidationUtil.isPasswordsMatch(passwordString, confirmPasswordString)) {
					// The match check runs only after the password itself has passed validation.
					ValidationUtil.showToast(context, "Password and the confirm passsword do not match. ");
				} else { 
					// This branch runs only when all three checks pass, and finish() is called as
					// soon as the insert call returns.
					registerUserInSQLite(emailString, passwordString); 
					// After a successful registration, finish RegisterActivity 
					// and return back (pop) LoginActivity ...  
					RegisterActivity.this.finish();
				}			
			}
		});
		
		TextView activityLogin = (TextView)findViewById(R.id.link_to_login);
		activityLogin.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) { 	
				// Closes the screen directly, and the typed values are discarded.
				RegisterActivity.this.finish();
			}
		});
		
		Log.d(TAG, "onCreate() >>");
	}

	
	/**
	 * Method to store user credentials (email & password) in SQLite. 
	 */
	protected void registerUserInSQLite(String emailPar, String passwordPar) {
		Log.d(TAG, "registerUserInSQLite() <<");
		
		// Both values are passed exactly as typed, because nothing is trimmed or changed here.
		SQLiteHelperUtil.insertUserCredentials(getApplicationContext(), emailPar, passwordPar);
				
		Log.d(TAG, "registerUserInSQLite() >>");
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu() <<");
		Log.d(TAG, "onCreateOptionsMenu() >>");
		// No menu resource is inflated here, so the menu returned has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected() <<");
		boolean returnValue = true;
		// Handle action bar item clicks here. The action bar will automatically handle clicks on 
		// the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml
		int id = item.getItemId();
		// The settings item is consumed without any action, and any other item goes to the default
		// Activity handling.
		if (id == R.id.action_settings) {
			returnValue = true;
		} else { 
			Log.d(TAG, "onOptionsItemSelected() >>");
			returnValue = super.onOptionsItemSelected(item); 
		}

		return returnValue;
	}
}
