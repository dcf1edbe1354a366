/*
 * Writes a bitmap to a private app file on an AsyncTask background thread. The bitmap, context,
 * fileName and format fields must be set before execute; the task's parameters are passed along
 * but never read.
 */
package com.galverix.notification.stickers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImage extends AsyncTask {

    Bitmap bitmap;
    Context context;
    String fileName;
    Bitmap.CompressFormat format;

    protected Boolean saveBitmap(Object ... params) {
        try {
            // MODE_PRIVATE creates or overwrites the file so only this app can read it, the same
            // storage ImageUtils.loadBitmapFromFile reads from.
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            if(!fileName.equals("")) {
                // Quality 100 is the highest; PNG ignores this value.
                bitmap.compress(format, 100, outputStream);
            }
            outputStream.close();
        } catch(FileNotFoundException e) {
            LogUtils.logError(e.getMessage());
        } catch(IOException e) {
            LogUtils.logError(e.getMessage());
        } catch(Exception ex) {
            LogUtils.logError(ex.getMessage());
        }
        return true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveBitmap(params);
    }

}
