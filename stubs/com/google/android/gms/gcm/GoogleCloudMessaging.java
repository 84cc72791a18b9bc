/*
 * Stand-in for the GCM client (play-services-gcm is not served, and the push service is not
 * rebuilt): only the members that Light Chat calls. register answers a registration id made from
 * the sender id and the app, the same for one install.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String INSTALL_PREFERENCES = "GoogleCloudMessagingStandIn";
	private static final String INSTALL_ID = "installId";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		SharedPreferences install = context.getSharedPreferences(INSTALL_PREFERENCES, Context.MODE_PRIVATE);
		String installId = install.getString(INSTALL_ID, null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			install.edit().putString(INSTALL_ID, installId).commit();
		}
		return String.join(",", senderIds) + ":" + context.getPackageName() + ":" + installId;
	}
}
