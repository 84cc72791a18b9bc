/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook;

public abstract class ProfileTracker {
	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	// The stand-in signs nobody in, so the current profile never changes: there is nothing to report.
	public void startTracking() {
	}

	public void stopTracking() {
	}
}
