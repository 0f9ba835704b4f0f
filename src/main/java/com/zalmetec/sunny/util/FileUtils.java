/*
 * Resolves and creates the app's storage locations and writes bitmaps to disk. External app
 * storage is used when shared storage is mounted, internal storage otherwise. The image cache, the
 * netroid cache and the avatar file sit under that root and are created on first request.
 * IOExceptions are printed rather than thrown.
 */
package com.zalmetec.sunny.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zalmetec.sunny.config.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * False for a missing path and for a zero-length file.
     */
    public static boolean isNonEmptyFile(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    public static File getImageCacheDir() {
        // mkdirs creates both the cache and image levels in one call.
        File dir = new File(getAppStorageDir().getAbsoluteFile() + "/cache/image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getAppStorageDir() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? BaseApplication.getInstance().getExternalFilesDir(null) : BaseApplication.getInstance().getFilesDir();
    }

    public static File getNetroidCacheDir() {
        File appStorageDir = null;
        // getExternalFilesDir can return null even when storage is mounted, so the null check
        // below also covers that case and falls back to internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            appStorageDir = BaseApplication.getInstance().getExternalFilesDir(null);
        }
        if (appStorageDir == null) {
            appStorageDir = BaseApplication.getInstance().getFilesDir();
        }
        File cacheDir = new File(appStorageDir.getAbsoluteFile() + "/netroid_cache");
        if (!cacheDir.exists()) {
            // mkdir makes a single level, directly under the storage root.
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    public static File getAvatarFile() {
        File appStorageDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            appStorageDir = BaseApplication.getInstance().getExternalFilesDir(null);
        }
        if (appStorageDir == null) {
            appStorageDir = BaseApplication.getInstance().getFilesDir();
        }
        File file = new File(appStorageDir.getAbsoluteFile() + "/avatar.jpg");
        // A missing avatar is created empty so the caller gets a path to write to; a failed
        // creation is only printed.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        FileOutputStream fOut = null;
        try {
            // createNewFile returns false for an existing file, and the stream then truncates it,
            // so an older image is overwritten.
            file.createNewFile();
            fOut = new FileOutputStream(file);
            // Quality 100 keeps the most JPEG detail; compress writes into fOut, which is then
            // flushed and closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw th;
        }
    }
}
