/*
 * Two groups of static helpers with no shared state: password hashing and checking, and builders
 * for request strings. getPasswordHash(String) draws a fresh salt and hands it to the private
 * overload, which runs PBKDF2. isPasswordCorrect splits a stored value back into salt and hash and
 * runs the same overload, so both sides depend on identical algorithm, iteration and length
 * settings. The parameter builders differ in their leading separator: several start with "&", one
 * with "?", one with none. Callers must join them to the rest of the URL or body to match.
 */
package com.ixvezo.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Builds the Basic auth header and the parameter strings for server requests, and the salted
 * hash under which a local password is stored. Every parameter value is URL-encoded as UTF-8,
 * and a null value makes URLEncoder throw.
 */
public class AuthUtil {
	private static final String TAG="AuthUtil";
	private static final String UTF_8="UTF-8";
	private static final String BASIC_SPACE="Basic ";
	private static final String NAME_PARMETER="&name=";
	private static final String REG_ID_PARMETER="&regId=";
	private static final String GENDER_PARMETER="&gender=";
	private static final String EMAIL_PARMETER="&email=";
	private static final String EMAIL_OR_NAME_PARMETER="nameOrEmailParam=";
	private static final String FROM_PARMETER="from=";
	private static final String MESSAGE_PARMETER="&message=";
	private static final String IMAGE_BASE64_STRING_PARMETER="&imageBase64String=";
	/**
	 * Marks a hashed value. isPasswordCorrect uses this prefix to tell hashed values from plain
	 * ones.
	 */
	private static final String PASSWORD_HASH_PREFIX="pbkdf2$";
	/**
	 * The iteration count is not written into the stored string. Changing it makes every earlier
	 * hash fail verification.
	 */
	private static final int PASSWORD_HASH_ITERATIONS=10000;

	/**
	 * Salted PBKDF2 hash of the password, stored as "pbkdf2$salt$hash" with Base64 salt and hash.
	 */
	public static String getPasswordHash(String password) {
		Log.d(TAG, "getPasswordHash() <<");
		// A new random 16-byte salt per call, so hashing the same password twice gives different
		// stored strings.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		Log.d(TAG, "getPasswordHash() >>");
		// "$" can separate the parts because the Base64 alphabet never contains it. NO_WRAP keeps
		// line breaks out of the stored value.
		return PASSWORD_HASH_PREFIX + Base64.encodeToString(salt, Base64.NO_WRAP) + "$"
				+ Base64.encodeToString(getPasswordHash(password, salt), Base64.NO_WRAP);
	}

	private static byte[] getPasswordHash(String password, byte[] salt) {
		try {
			// 256 bits gives a 32-byte hash, which is 44 Base64 characters when stored.
			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, PASSWORD_HASH_ITERATIONS, 256);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();
		} catch (GeneralSecurityException e) {
			// Rethrown unchecked so that neither public method needs a throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the password matches the stored one: a hash from getPasswordHash, or the plain text
	 * that credentials stored before hashing hold. A null stored password matches nothing.
	 */
	public static boolean isPasswordCorrect(String password, String storedPassword) {
		Log.d(TAG, "isPasswordCorrect() <<");
		// Any stored value without the prefix is compared as exact, case-sensitive text.
		if (storedPassword == null || !storedPassword.startsWith(PASSWORD_HASH_PREFIX)) {
			return password.equals(storedPassword);
		}
		// split takes a regex, and a bare "$" is an end anchor, so it is escaped. For example,
		// "pbkdf2$S$H" yields ["S", "H"].
		String[] saltAndHash = storedPassword.substring(PASSWORD_HASH_PREFIX.length()).split("\\$");
		byte[] hash = getPasswordHash(password, Base64.decode(saltAndHash[0], Base64.NO_WRAP));
		Log.d(TAG, "isPasswordCorrect() >>");
		// isEqual compares every byte instead of stopping at the first difference.
		return MessageDigest.isEqual(hash, Base64.decode(saltAndHash[1], Base64.NO_WRAP));
	}

	/**
	 * Produces "Basic " followed by the Base64 of a fixed user:password pair. NO_WRAP keeps the
	 * header on one line, and getBytes uses the default charset.
	 */
	public static String getBasicAuthStringBase64() {
		Log.d(TAG, "getBasicAuthStringEnc() <<");
		StringBuffer authString = new StringBuffer();
        authString.append("admin");
        authString.append(":");
        authString.append("password");
        String authStringEnc=Base64.encodeToString(authString.toString().getBytes(), Base64.NO_WRAP);
        StringBuffer basicAuth=new StringBuffer();
        basicAuth.append(BASIC_SPACE);
        basicAuth.append(authStringEnc);
		Log.d(TAG, "getBasicAuthStringEnc() >>");
		return basicAuth.toString();
	}

	public static String getUrlEncodedParameters(String nameParam, String regIdParam, String genderParam) throws UnsupportedEncodingException {
		Log.d(TAG, "getUrlEncodedParameters() <<");
		StringBuffer urlEncodedParameters=new StringBuffer();
		// The result begins with "&", so callers append it after other parameters. For example,
		// name "a b" and regId "x" give "&name=a+b&regId=x".
		urlEncodedParameters.append(NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, UTF_8));
		urlEncodedParameters.append(REG_ID_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(regIdParam, UTF_8));
		// The sentinel text "empty parmeter" leaves the gender pair out entirely. Any other value,
		// including "", is encoded and appended.
		if (!"empty parmeter".equals(genderParam)) {
			urlEncodedParameters.append(GENDER_PARMETER);
			urlEncodedParameters.append(URLEncoder.encode(genderParam, UTF_8));
		}
		Log.d(TAG, "getUrlEncodedParameters() <<");
		return urlEncodedParameters.toString();
	}
	
	public static String getAddUserUrlEncodedParameters(String nameParam, String regIdParam, String genderParam, String emailParam) throws UnsupportedEncodingException {
		Log.d(TAG, "getUrlEncodedParameters() <<");
		StringBuffer urlEncodedParameters=new StringBuffer();
		urlEncodedParameters.append(NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, UTF_8));
		urlEncodedParameters.append(REG_ID_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(regIdParam, UTF_8));
		urlEncodedParameters.append(EMAIL_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(emailParam, UTF_8));
		if (!"empty parmeter".equals(genderParam)) {
			urlEncodedParameters.append(GENDER_PARMETER);
			urlEncodedParameters.append(URLEncoder.encode(genderParam, UTF_8));
		}
		Log.d(TAG, "getUrlEncodedParameters() <<");
		return urlEncodedParameters.toString();
	}

	/**
	 * Starts with "?" so it can be appended straight to a URL path. For example, "Ann Lee" gives
	 * "?nameOrEmailParam=Ann+Lee".
	 */
	public static String getUrlEncodedParametersToFindUserByEmailOrName(String emailOrNameParam) throws UnsupportedEncodingException {
		Log.d(TAG, "getUrlEncodedParametersToFindUserByEmailOrName() <<");
		StringBuffer urlEncodedParameters=new StringBuffer();
		urlEncodedParameters.append("?");
		urlEncodedParameters.append(EMAIL_OR_NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(emailOrNameParam, UTF_8));
		Log.d(TAG, "getUrlEncodedParametersToFindUserByEmailOrName() <<");
		return urlEncodedParameters.toString();
	}

	/**
	 * Has no leading separator, so it forms a complete body by itself. For example, the message
	 * "hi!" is encoded as "hi%21".
	 */
	public static String getUrlEncodedParametersToSendMessage(String fromParam, String nameParam, String messageParam) throws UnsupportedEncodingException {
		Log.d(TAG, "getUrlEncodedParametersToSendMessage() <<");
		StringBuffer urlEncodedParameters=new StringBuffer();
		urlEncodedParameters.append(FROM_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(fromParam, UTF_8));
		urlEncodedParameters.append(NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, UTF_8));
		urlEncodedParameters.append(MESSAGE_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(messageParam, UTF_8));
		Log.d(TAG, "getUrlEncodedParametersToSendMessage() <<");
		return urlEncodedParameters.toString();
	}
	
	/**
	 * URL-encoding turns the Base64 characters '+', '/' and '=' into %2B, %2F and %3D, so the
	 * server's form decoding gets the image text back unchanged.
	 */
	public static String getUrlEncodedParametersToUploadImage(String nameParam, String imageBase64String) throws UnsupportedEncodingException {
		Log.d(TAG, "getUrlEncodedParametersToUploadImage() <<");
		StringBuffer urlEncodedParameters=new StringBuffer();
		urlEncodedParameters.append(NAME_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(nameParam, UTF_8));
		urlEncodedParameters.append(IMAGE_BASE64_STRING_PARMETER);
		urlEncodedParameters.append(URLEncoder.encode(imageBase64String, UTF_8));
		Log.d(TAG, "getUrlEncodedParametersToUploadImage() <<");
		return urlEncodedParameters.toString();
	}
}
