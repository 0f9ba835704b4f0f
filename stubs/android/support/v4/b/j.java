// Stand-in for the Android support library's Fragment, obfuscated name (not the real library).
package android.support.v4.b;

import android.support.v4.app.Fragment;

public class j extends Fragment {
}
