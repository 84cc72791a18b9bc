/*
 * Returns the current time as text: two-digit day, full month name in the default locale, year,
 * and 24-hour time to the second. A new formatter is built on each call, so callers share no
 * formatter state.
 */
package com.ixvezo.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
	public static final String TAG = "DateTimeUtil";
	private static final String SIMPLE_DATE_FORMAT = "dd MMMM yyyy HH:mm:ss";
	
	public static String getDateTime(){
		Log.d(TAG, "getDateTime() <<");
		SimpleDateFormat dateFormat = new SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.getDefault());
		Date date = new Date();
		Log.d(TAG, "getDateTime() >>");
		return dateFormat.format(date);
	}
}
