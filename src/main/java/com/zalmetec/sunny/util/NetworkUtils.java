/*
 * Formats the Wi-Fi IPv4 address as dotted text and reports whether an active network is
 * available.
 */
package com.zalmetec.sunny.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.zalmetec.sunny.config.BaseApplication;

public class NetworkUtils {
    /**
     * Reads the lowest byte first, so 0x0100A8C0 gives 192.168.0.1.
     */
    public static String intToIp(int i) {
        StringBuilder sb = new StringBuilder();
        sb.append(i & 0xff).append(".");
        sb.append((i >> 8) & 0xff).append(".");
        sb.append((i >> 16) & 0xff).append(".");
        sb.append((i >> 24) & 0xff);
        return sb.toString();
    }

    public static String getIpAddress(Context c) {
        String ip = "";
        try {
            return intToIp(((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        } catch (Exception e) {
            // On failure the exception message is returned in place of an address.
            return ip + e.getMessage();
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as unavailable.
        if (cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }
}
