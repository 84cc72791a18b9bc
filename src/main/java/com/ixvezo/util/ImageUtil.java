package com.ixvezo.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Image helpers for the user pictures: rounding, decoding a picked image, its orientation,
 * rotation and the Base64 string form that is stored and sent to the server.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";
	// A picked image is decoded at no less than this size; callers scale it further.
	private static final int REQUIRED_SIZE = 250;

	/**
	 * Returns a copy of the bitmap whose corners are rounded with the given radius in pixels;
	 * outside the rounded corners the copy is transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Log.d(TAG, "getRoundedCornerBitmap() <<");
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		Log.d(TAG, "getRoundedCornerBitmap() >>");
		return output;
	}

	/**
	 * Decodes the image behind the Uri, sampled down while both sides stay at least REQUIRED_SIZE.
	 */
	public static Bitmap decodeUri(Uri selectedImage, Context context) throws FileNotFoundException {
		Log.d(TAG, "decodeUri() <<");
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, bounds);

		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= REQUIRED_SIZE && bounds.outHeight / (scale * 2) >= REQUIRED_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Log.d(TAG, "decodeUri() >>");
		return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, options);
	}

	/**
	 * Returns the orientation in degrees that the media store keeps for the image, or 0 when it
	 * keeps none.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		Log.d(TAG, "getOrientation() <<");
		int orientation = 0;
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				orientation = cursor.getInt(0);
			}
			cursor.close();
		}
		Log.d(TAG, "getOrientation() >>");
		return orientation;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Log.d(TAG, "rotateBitmap() <<");
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Log.d(TAG, "rotateBitmap() >>");
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * PNG bytes of the bitmap as one line of Base64, which Base64.decode(string, Base64.DEFAULT) reads back.
	 */
	public static String getStringFromBitmap(Bitmap bitmap) {
		Log.d(TAG, "getStringFromBitmap() <<");
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		Log.d(TAG, "getStringFromBitmap() >>");
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap imageStringToBitmapImage(String imageString) {
		Log.d(TAG, "imageStringToBitmapImage() <<");
		byte[] bytes = Base64.decode(imageString, Base64.DEFAULT);
		Log.d(TAG, "imageStringToBitmapImage() >>");
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
