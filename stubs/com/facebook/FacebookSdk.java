/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
		// Nothing to set up: the stand-in talks to no service.
	}
}
