// Stand-in for the Android support library's FragmentManager, obfuscated name (not the real library).
package android.support.v4.b;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class o extends FragmentManager {

    public o(FragmentActivity host) {
        super(host);
    }

    /**
     * beginTransaction
     */
    public t a() {
        return beginTransaction();
    }
}
