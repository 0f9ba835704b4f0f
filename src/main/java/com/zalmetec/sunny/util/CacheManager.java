/*
 * Sums and deletes the contents of three folders: the image cache, the Netroid cache folder and
 * the application's cache directory, walking each tree recursively. One lazily created instance is
 * shared, and the synchronized getInstance makes sure only one is built.
 */
package com.zalmetec.sunny.util;

import com.zalmetec.sunny.config.BaseApplication;

import java.io.File;

/**
 * Size and clearing of the app's caches: the image cache, the download/HTTP cache folder and
 * the app's cache folder. Safe to use off the main thread.
 */
public class CacheManager {

    private static CacheManager instance;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * The size as text, e.g. "0 Kb", "356 Kb" or "2.31 Mb".
     */
    public String getCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += sizeOf(dir);
        }
        // Example: 1,572,864 bytes is 1536.0 Kb, not below 1024, so it shows as "1.50 Mb"; 500
        // bytes is 0.49 Kb and prints as "0 Kb". String.format uses the default locale, so the
        // decimal mark can differ.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format("%.0f Kb", kb);
        }
        return String.format("%.2f Mb", kb / 1024);
    }

    public void clearCache() {
        for (File dir : getCacheDirs()) {
            // Only the contents are deleted and the cache folders themselves stay; listFiles gives
            // null for a missing or unreadable folder.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private File[] getCacheDirs() {
        // Needs BaseApplication.onCreate to have run, since getInstance returns null before it.
        return new File[]{FileUtils.getImageCacheDir(), FileUtils.getNetroidCacheDir(),
                BaseApplication.getInstance().getCacheDir()};
    }

    /**
     * A missing path is not a file and lists as null, so it adds 0.
     */
    private long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children go first because File.delete cannot remove a folder that still has contents; a
     * failed delete is not reported.
     */
    private void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
