// Stand-in for the Android support library's ViewCompat, obfuscated name (not the real library).
package android.support.v4.view;

import android.view.View;

public class H {

    /**
     * getTranslationX
     */
    public static float m(View view) {
        return view.getTranslationX();
    }

    /**
     * getTranslationY
     */
    public static float n(View view) {
        return view.getTranslationY();
    }
}
