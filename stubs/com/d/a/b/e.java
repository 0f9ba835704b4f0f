// Stand-in for Universal-Image-Loader's ImageLoader under its obfuscated name (not the real library); hands on to universal-image-loader 1.9.5.
package com.d.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class e {
    private static e instance;

    /** ImageLoader.getInstance(). */
    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** displayImage(uri, view, options). */
    public void a(String uri, ImageView view, c_2 options) {
        a(uri, view, options.a);
    }

    /** displayImage(uri, view, options) with the real options type. */
    public void a(String uri, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, view, options);
    }
}
