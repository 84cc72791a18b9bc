/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook;

public abstract class ProfileTracker {
	private boolean tracking;

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking() {
		tracking = true;
	}

	public void stopTracking() {
		tracking = false;
	}
}
