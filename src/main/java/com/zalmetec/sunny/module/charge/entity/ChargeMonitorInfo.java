/*
 * Charge progress snapshot pairing a charged percentage with the remaining battery value.
 * initFakeList builds a generated sequence of them.
 */
package com.zalmetec.sunny.module.charge.entity;

import java.util.ArrayList;
import java.util.List;

public class ChargeMonitorInfo {

    public int chargeIn = 0;
    public int chargeTotal = 100;
    public int batteryRemain = 0;
    public int batteryFull = 18000;

    public ChargeMonitorInfo(int chargeIn, int batteryRemain) {
        this.chargeIn = chargeIn;
        this.batteryRemain = batteryRemain;
    }

    /**
     * Splits 100 into singlePercent equal integer steps, with remain rising 80 per step from 8000
     * and capped at 18000, then appends a final 100 entry. For 4 this gives 25, 50, 75 and 100
     * (8080 to 8320), plus another 100. For 3 it gives 33, 66 and 99, then 100. For zero or a
     * negative count the loop never runs, leaving only (100, 8000).
     */
    public static List<ChargeMonitorInfo> initFakeList(int singlePercent){
        List<ChargeMonitorInfo> resultList = new ArrayList<>();
        int percent = (int)(100f / singlePercent);
        int remain = 8000;
        int oneMaxRemain = 80;
        int chargePercent = 0;
        for(int i = 0; i< singlePercent; i++){
            chargePercent += percent;
            remain += oneMaxRemain;
            if (remain > 18000){
                remain = 18000;
            }
            resultList.add(new ChargeMonitorInfo(chargePercent,remain));
        }
        resultList.add(new ChargeMonitorInfo(100, remain));

        return resultList;
    }
}
