// Stand-in for the Baidu search SDK's GeoCoder (not the real library): looks places up in the class-path file
// places.txt (next to this class) and answers the listener through the main looper; an address that is not
// there gets RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        LatLng location = find(option.city, option.address);
        final GeoCodeResult result = location != null
                ? new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.address, location)
                : new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.address, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** The place named address in city; lines of places.txt are name,city,district,lat,lng. */
    private static LatLng find(String city, String address) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    GeoCoder.class.getResourceAsStream("places.txt"), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("#") || line.trim().length() == 0) {
                        continue;
                    }
                    String[] parts = line.split(",");
                    if (parts[0].equals(address) && parts[1].equals(city)) {
                        return new LatLng(Double.parseDouble(parts[3]), Double.parseDouble(parts[4]));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
