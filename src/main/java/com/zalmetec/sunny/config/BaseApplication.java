package com.zalmetec.sunny.config;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalmetec.sunny.util.FileUtils;
import com.zalmetec.sunny.util.PushHelper;

/**
 * The application: keeps the running instance and sets up the image loader and JPush.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Images are cached on disk in FileUtils.getImageCacheDir().
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(FileUtils.getImageCacheDir()))
                .build();
        ImageLoader.getInstance().init(config);
        PushHelper.init(this);
    }
}
