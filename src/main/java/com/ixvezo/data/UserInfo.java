package com.ixvezo.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One chat user as the user lists show it: picture, name, online state, status indicator and the
 * number of unread messages.
 */
public class UserInfo {
	private Bitmap imageBitmap;
	private String userName;
	private boolean online;
	private int numberOfUnread;
	private Drawable status;

	public UserInfo(Bitmap imageBitmap, String userName) {
		this.imageBitmap = imageBitmap;
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getNumberOfUnread() {
		return numberOfUnread;
	}

	public void setNumberOfUnread(int numberOfUnread) {
		this.numberOfUnread = numberOfUnread;
	}

	public Drawable getStatus() {
		return status;
	}

	public void setStatus(Drawable status) {
		this.status = status;
	}
}
