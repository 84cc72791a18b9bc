/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook;

public abstract class AccessTokenTracker {
	private boolean tracking;

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		tracking = true;
	}

	public void stopTracking() {
		tracking = false;
	}
}
