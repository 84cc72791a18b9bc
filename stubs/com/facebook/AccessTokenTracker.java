/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook;

public abstract class AccessTokenTracker {
	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	// The stand-in signs nobody in, so the current access token never changes: there is nothing to report.
	public void startTracking() {
	}

	public void stopTracking() {
	}
}
