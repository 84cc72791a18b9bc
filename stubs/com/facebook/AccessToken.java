/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook;

public class AccessToken {
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
