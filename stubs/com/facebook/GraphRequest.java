/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The "me" request. The Graph API can't be reached from here: it answers the profile that a
 * test's own call to putMeProfile gave for the token, else no object.
 */
public class GraphRequest {
	private static final Map<String, JSONObject> ME_PROFILES = new HashMap<String, JSONObject>();

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters;

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static void putMeProfile(String token, JSONObject profile) {
		ME_PROFILES.put(token, profile);
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers on the main thread with the requested fields of the profile kept for the token. */
	public void executeAsync() {
		JSONObject profile = accessToken == null ? null : ME_PROFILES.get(accessToken.getToken());
		JSONObject answer = profile;
		if (profile != null && parameters != null && parameters.getString("fields") != null) {
			answer = new JSONObject();
			try {
				for (String field : parameters.getString("fields").split(",")) {
					answer.putOpt(field, profile.opt(field));
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		final JSONObject object = answer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(object, new GraphResponse());
			}
		});
	}
}
