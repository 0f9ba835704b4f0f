// Stand-in for the Baidu location SDK's LocationClient (not the real library): a device that, once started,
// delivers one fix read from the system property sunny.location ("lat,lng,province,city,district,address")
// to its listeners through the main looper; with the property set to "" the device finds no fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String DEFAULT_LOCATION = "31.2990,120.5853,江苏省,苏州市,姑苏区,江苏省苏州市姑苏区人民路100号";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A client stopped before the fix arrives, or a device without a fix, reports nothing.
                if (!started || System.getProperty("sunny.location", DEFAULT_LOCATION).isEmpty()) {
                    return;
                }
                BDLocation location = readFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation readFix() {
        String[] parts = System.getProperty("sunny.location", DEFAULT_LOCATION).split(",", 6);
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setAddr(new Address.Builder().city(parts[3]).district(parts[4]).build());
        location.setAddrStr(parts[5]);
        return location;
    }
}
