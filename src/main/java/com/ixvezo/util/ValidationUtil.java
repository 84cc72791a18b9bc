package com.ixvezo.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validation utility class
 */
public final class ValidationUtil {


    private final static String TAG = "ValidationUtil";
    private static Pattern pattern;

    private static Matcher matcher;

    //Used to validate & compile pattern once.
    private static final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{6,20})";

    static {
        // Compiled once when the class loads, so every isValidPassword call reuses the same
        // pattern.
        pattern = compilePattern();
    }

    public static Pattern compilePattern() {
        Log.d(TAG, "compilePattern() <<");
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Log.d(TAG, "compilePattern() >>");
        return pattern;
    }

    /**
     * Validate Password with regular expression
     *
     * @param password password for validation
     * @return true valid password false invalid password
     */
    public static final boolean isValidPassword(String password) {
        Log.d(TAG, "isValidPassword() <<");
        // The password must match in full, 6 to 20 characters, with at least one digit, one
        // lowercase letter, one uppercase letter and one of @#$%. For example, "Abc1@x" passes,
        // but "abc1@x" fails because it has no uppercase letter. A null password throws.
        matcher = pattern.matcher(password);
        Log.d(TAG, "isValidPassword() >>");
        return matcher.matches();
    }


    /**
     * Validate the form field for valid email pattern
     *
     * @param stringToValidate String that needs to validated
     * @return true if valid false otherwise
     */
    public static final boolean isValidEmail(CharSequence stringToValidate) {
        Log.d(TAG, "isValidEmail() <<");
        // Null or empty input returns false without running the pattern.
        boolean isEmailValid = !TextUtils.isEmpty(stringToValidate) && Patterns.EMAIL_ADDRESS.matcher(stringToValidate).matches();
        Log.d(TAG, "isValidEmail() >>");
        return isEmailValid;
    }


    /**
     * @param password        string input into password
     * @param confirmPassword confirmPassword second input of the string
     * @return true if both of the input equals false otherwise
     */
    public static final boolean isPasswordsMatch(String password, String confirmPassword) {
        Log.d(TAG, "isPasswordsMatch() <<");
        // The comparison is exact and case-sensitive. A null confirmPassword gives false, but a
        // null password throws.
        boolean isPasswordMatch = password.equals(confirmPassword);
        Log.d(TAG, "isPasswordsMatch() >>");
        return isPasswordMatch;
    }


    /**
     * @param context Context of the application
     * @param text    Message that needs to be shown
     */
    public static final void showToast(Context context, String text) {
        Log.d(TAG, "showToast() <<");
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        Log.d(TAG, "showToast() >>");
    }


    // Hides the soft keyboard of the activity's focused view
    public static final void hideSoftKeyboard(Activity activity, InputMethodManager inputMethodManager) {
        Log.d(TAG, "hideSoftKeyboard() <<");
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        Log.d(TAG, "hideSoftKeyboard() >>");
    }


}
