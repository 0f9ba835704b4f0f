// Stand-in for Universal-Image-Loader's DisplayImageOptions (+ Builder) under its obfuscated name (not the real library); hands on to universal-image-loader 1.9.5.
package com.d.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions a;

    c_2(DisplayImageOptions options) {
        this.a = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** cacheInMemory(). */
        public a_2 a() {
            builder.cacheInMemory(true);
            return this;
        }

        /** showImageForEmptyUri(resId) and showImageOnFail(resId). */
        public a_2 b(int resId) {
            builder.showImageForEmptyUri(resId).showImageOnFail(resId);
            return this;
        }

        /** showImageOnLoading(resId). */
        public a_2 a(int resId) {
            builder.showImageOnLoading(resId);
            return this;
        }

        /** cacheOnDisk(). */
        public a_2 b() {
            builder.cacheOnDisk(true);
            return this;
        }

        /** build(). */
        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
