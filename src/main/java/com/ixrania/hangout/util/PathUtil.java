/*
 * Hands out named folders under the app's external files directory, creating them on each call. It
 * uses internal storage when external storage is unavailable, and shares one instance created
 * lazily under a lock.
 */
package com.ixrania.hangout.util;

import android.content.Context;

import com.ixrania.hangout.App;

import java.io.File;

/**
 * The app's own folders (made on first use).
 */
public class PathUtil {
    private static PathUtil sInstance;

    public static synchronized PathUtil getInstance() {
        if (sInstance == null) sInstance = new PathUtil();
        return sInstance;
    }

    /**
     * Folder for compressed images.
     */
    public File getImagePath() {
        return dir("images");
    }

    private File dir(String name) {
        Context context = App.getInstance();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }
}
