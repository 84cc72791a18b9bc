/*
 * Three ways to read a whole stream into a String. readBufferedInputStream collects raw bytes and
 * decodes them once at the end with the default charset. readStream uses a Scanner and leaves the
 * stream open. readStreamWithBufferedReader reads characters. The two loop readers close the
 * stream and, on an IOException, return whatever was read so far.
 */
package com.ixvezo.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

import org.apache.http.util.ByteArrayBuffer;

public class StreamUtil {
	private static final String TAG="StreamUtil";
	
	public static String readBufferedInputStream (BufferedInputStream bufferedInputStream){
		Log.d(TAG, "readStream() <<");
		int intResponse;
		// 10 KiB is only the starting capacity, and the buffer grows as bytes are appended.
		ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(10*1024);
		try {
			while ((intResponse = bufferedInputStream.read()) != -1) {
				byteArrayBuffer.append(intResponse);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "readStream() IOException: "+e);
		} finally {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
					Log.d(TAG, "readStream() IOException: "+e);
				}
			}
		}
		Log.d(TAG, "readStream() <<");
		// Decoding after all bytes are collected keeps multi-byte characters whole.
		return new String(byteArrayBuffer.toByteArray());
	}
	
	public static String readStream (InputStream inputStream){
		Log.d(TAG, "readStream() <<");
		Scanner s = new Scanner(inputStream);
		Log.d(TAG, "readStream() >>");
		// "\A" matches only the start of input, so a single next() returns the entire stream. An
		// empty stream gives "".
		return s.useDelimiter("\\A").hasNext() ? s.next() : ""; 
	}
	
	public static String readStreamWithBufferedReader (InputStream inputStream){
		Log.d(TAG, "readStream() <<");
		int intResponse;
		// Same loop as readBufferedInputStream, but it reads chars through a reader that uses the
		// default charset and keeps them whole. Only the underlying stream is closed.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder(10*1024);
		try {
			while ((intResponse = bufferedReader.read()) != -1) {
				stringBuilder.append((char) intResponse);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "readStream() IOException: "+e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.d(TAG, "readStream() IOException: "+e);
				}
			}
		}
		Log.d(TAG, "readStream() <<");
		return stringBuilder.toString();
	}
}
