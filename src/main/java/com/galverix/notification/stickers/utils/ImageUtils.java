/*
 * Decodes a bitmap from a file in the app's private storage, returning null on any failure.
 */
package com.galverix.notification.stickers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {
	
	public static Bitmap loadBitmapFromFile(Context context, String imageFileName) {
		FileInputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = context.openFileInput(imageFileName);
			// decodeStream also yields null for data it cannot decode; a missing file or other
			// exception is only logged, and finally always closes the stream, ignoring close
			// errors.
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (FileNotFoundException e) {
            LogUtils.logError(e.getMessage());
		} catch(Exception ex) {
            LogUtils.logError(ex.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
	
	
}
