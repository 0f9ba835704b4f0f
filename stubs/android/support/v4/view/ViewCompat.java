// Stand-in for the Android support library's ViewCompat (not the real library).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static float getTranslationX(View view) {
        return view.getTranslationX();
    }

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }
}
