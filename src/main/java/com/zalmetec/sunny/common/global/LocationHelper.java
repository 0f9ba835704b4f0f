/*
 * Runs one-shot location requests through the Baidu location SDK and reports each outcome to
 * LocationPublisher. trigger publishes a start event, starts a fresh client and arms a timer on
 * timeHandler; whichever comes first, a location callback or the timer, stops the client and
 * publishes success or timeout. The last received location is kept for getCurrentLocation and
 * getDistance.
 */
package com.zalmetec.sunny.common.global;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;

public class LocationHelper {
    /**
     * Callbacks a subscriber receives from LocationPublisher, both live and replayed when it
     * subscribes.
     */
    public interface LocationReceiver{
        void onLcStart();
        void onLcSuccess(BDLocation lc);
        void onLcTimeOut();
        void onChangeCity(BDLocation chosen, BDLocation real);
    }

    private static LocationHelper instance;
    private Context mContext;
    private LocationClient mLocClient;

    private int TIME_OUT_SINGNAL = 101;
    private BDLocation mCurrentLocation;

    private LocationHelper(Context context){
        // Keeps the application context, so the singleton does not hold on to the screen that
        // first asked for it.
        mContext = context.getApplicationContext();
    }

    public static LocationHelper getInstance(Context context){
        synchronized (LocationHelper.class){
            if(instance == null){
                instance = new LocationHelper(context);
            }
            return instance;
        }
    }

    public LatLng getCurrentLocation(){
        // Before any fix this returns (0, 0), so distances are then measured from that point.
        return mCurrentLocation !=null?new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()):
                new LatLng(0,0);
    }

    /**
     * Each call stops the previous LocationClient and its timeout, and builds a new one. The
     * timeout fires after 5100 ms unless a location arrives first.
     */
    public void trigger(){
        if (mLocClient != null) {
            mLocClient.stop();
            timeHandler.removeMessages(TIME_OUT_SINGNAL);
        }
        LocationPublisher.getInstance().update(null, LocationPublisher.EVENT_START);
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(new LocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.start();
        timeHandler.sendEmptyMessageDelayed(TIME_OUT_SINGNAL, 5100);
    }

    public String getDistance(LatLng latLng){
        double distance = DistanceUtil.getDistance(getCurrentLocation(), latLng);
        // Below 1000 m the value is truncated to whole meters, e.g. 999.7 gives "999m"; from 1000
        // m it is shown in km with two decimals, e.g. 2500 gives "2.50km".
        if (distance < 1000) {
            return String.format("%sm", (int) distance);
        } else {
            DecimalFormat formater = new DecimalFormat("#.00");
            return String.format("%skm", formater.format(distance / 1000));
        }
    }

    class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            mCurrentLocation = location;
            timeHandler.removeMessages(TIME_OUT_SINGNAL);
            LocationPublisher.getInstance().update(location, LocationPublisher.EVENT_SUCCESS);
            mLocClient.stop();
        }
    }

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that first builds the
     * singleton, and that thread must have one.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT_SINGNAL) {
                mLocClient.stop();
                LocationPublisher.getInstance().update(null, LocationPublisher.EVENT_OUT_TIME);
            }
        }
    };
}
