/*
 * Keeps the last location event and fans each one out to a set of receivers. update records the
 * event type and location, then calls the matching callback on every subscriber; addSubscibe
 * replays the recorded state to a new subscriber at once, so a screen that subscribes late still
 * sees the last success, timeout or city change. LocationHelper sends the start, success and
 * timeout events.
 */
package com.zalmetec.sunny.common.global;

import com.baidu.location.BDLocation;

import java.util.HashSet;
import java.util.Set;

public class LocationPublisher {
    public static final int EVENT_START = 1001;
    public static final int EVENT_SUCCESS = 1002;
    public static final int EVENT_OUT_TIME = 1003;
    public static final int EVENT_CHANGE_CITY = 1004;

    private static LocationPublisher instance;
    /**
     * A HashSet, so callback order is unspecified and a receiver added twice is held once, though
     * each add replays the state again.
     */
    private Set<LocationHelper.LocationReceiver> SUBSCRIBES = new HashSet<>();

    public BDLocation mCurrentLoc = null;
    /**
     * Location passed with the last city-change event; receivers get it as the chosen location
     * beside mCurrentLoc as the real one.
     */
    public BDLocation mFakeLoc = null;
    /**
     * Starts as success, but while mCurrentLoc is null a new subscriber gets no callback until the
     * first update.
     */
    public int currentType = EVENT_SUCCESS;

    private LocationPublisher(){
    }

    public static LocationPublisher getInstance(){
        synchronized (LocationPublisher.class){
            if (instance == null){
                instance = new LocationPublisher();
            }
            return instance;
        }
    }

    public void addSubscibe(LocationHelper.LocationReceiver receiver){
        SUBSCRIBES.add(receiver);
        switch (currentType){
            case EVENT_START:
                break;
            case EVENT_SUCCESS:
                if (mCurrentLoc != null) {
                    receiver.onLcSuccess(mCurrentLoc);
                }
                break;
            case EVENT_OUT_TIME:
                receiver.onLcTimeOut();
                break;
            case EVENT_CHANGE_CITY:
                if (mFakeLoc != null) {
                    receiver.onChangeCity(mFakeLoc, mCurrentLoc);
                }
                break;
        }
    }

    public void removeSubscribe(LocationHelper.LocationReceiver receiver){
        SUBSCRIBES.remove(receiver);
    }

    /**
     * The state fields are set before the loop too, so an update with no subscribers is still
     * replayed later. Receivers must not subscribe or unsubscribe from these callbacks, because
     * changing the set during this loop throws ConcurrentModificationException.
     */
    public void update(BDLocation lc, int event){
        currentType = event;
        if (event == EVENT_SUCCESS && lc != null) {
            mCurrentLoc = lc;
        } else if (event == EVENT_CHANGE_CITY) {
            mFakeLoc = lc;
        }
        for(LocationHelper.LocationReceiver receiver:SUBSCRIBES){
            switch (event) {
                case EVENT_START:
                    receiver.onLcStart();
                    currentType = EVENT_START;
                    break;
                case EVENT_SUCCESS:
                    // A success without a location reuses the last stored one, which is still null
                    // if none was ever received.
                    if (lc == null) {
                        lc = mCurrentLoc;
                    }
                    receiver.onLcSuccess(lc);
                    currentType = EVENT_SUCCESS;
                    mCurrentLoc = lc;
                    break;
                case EVENT_OUT_TIME:
                    currentType = EVENT_OUT_TIME;
                    receiver.onLcTimeOut();
                    break;
                case EVENT_CHANGE_CITY:
                    currentType = EVENT_CHANGE_CITY;
                    mFakeLoc = lc;
                    receiver.onChangeCity(lc, mCurrentLoc);
                    break;
            }
        }
    }

}
