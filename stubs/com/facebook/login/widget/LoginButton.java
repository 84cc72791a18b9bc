/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A click asks the fragment for a sign-in result; the result reaches the fragment's
 * onActivityResult under "com.facebook.LoginFragment:Result".
 */
public class LoginButton extends Button {
	public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
	public static final int LOGIN_REQUEST_CODE = 1;

	private String[] readPermissions = new String[0];
	private Fragment fragment;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fragment != null) {
					Intent loginIntent = new Intent(LOGIN_ACTION);
					loginIntent.putExtra("permissions", readPermissions);
					fragment.startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
				}
			}
		});
	}

	public void setReadPermissions(String... permissions) {
		readPermissions = permissions;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}
}
