/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * that Light Chat calls. It signs nobody in by itself.
 */
package com.facebook.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.AccessToken;

public class LoginClient {

	public static class Result implements Parcelable {
		public enum Code { SUCCESS, CANCEL, ERROR }

		public final Code code;
		public final AccessToken token;

		public Result(Code code, AccessToken token) {
			this.code = code;
			this.token = token;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code.name());
			dest.writeString(token == null ? null : token.getToken());
		}

		public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
			@Override
			public Result createFromParcel(Parcel source) {
				Code code = Code.valueOf(source.readString());
				String token = source.readString();
				return new Result(code, token == null ? null : new AccessToken(token));
			}

			@Override
			public Result[] newArray(int size) {
				return new Result[size];
			}
		};
	}
}
