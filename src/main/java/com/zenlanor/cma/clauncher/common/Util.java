package com.zenlanor.cma.clauncher.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    /** The id that the statistics events carry: the app's package name. */
    public static String getObjectId(Context context) {
        return context.getPackageName();
    }

    /**
     * True only with an active network that is connected; getActiveNetworkInfo returns null when
     * there is no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A file in the given folder of the app's external files dir; the folder is created. */
    public static File makeStoreFile(Context context, String folder, String name) {
        // getExternalFilesDir returns null when external storage is not mounted, and File(null,
        // folder) then treats folder as a plain relative path.
        File dir = new File(context.getExternalFilesDir(null), folder);
        // The result is not checked, because mkdirs also returns false when the folder already
        // exists.
        dir.mkdirs();
        return new File(dir, name);
    }

    /** The bitmap of an asset, or null when it cannot be read. */
    public static Bitmap getBitmapFromAssets(Context context, String path) {
        // try-with-resources closes the stream even when decoding fails. decodeStream returns null
        // for data that is not an image.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This is in pixels, not dp. For example, 1920 / getScreenDensity() of 3.0 is 640 dp.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
