/*
 * Fills a station summary view with the name, DC and AC availability counts, the address and the
 * distance, and wires its two buttons. The detail button opens PileStationDetailActivity with the
 * station as an extra. The navigation button hands the current location and the station
 * coordinates to Baidu Map navigation. Each call sets new listeners, so rebinding the same view to
 * another station replaces the old targets.
 */
package com.zalmetec.sunny.module.charge.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.module.charge.entity.PileStation;
import com.zalmetec.sunny.module.charge.ui.PileStationDetailActivity;

public class PileStationBinder {

    public void bindStation(View view, final PileStation station, final Context context) {
        // Only GONE is turned into VISIBLE; an INVISIBLE view stays hidden.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
        findTextView(R.id.tv_pile_title, view).setText(station.getName());
        // Both show unused over total: 10 piles with 3 unused gives "(3/10)".
        findTextView(R.id.tv_dc_count, view).setText(String.format("(%s/%s)", station.getDcNouseSum(), station.getDcSum()));
        findTextView(R.id.tv_ac_count, view).setText(String.format("(%s/%s)", station.getAcNouseSum(), station.getAcSum()));
        findTextView(R.id.tv_pile_address, view).setText(String.format("地址:%s", station.getAddress()));
        // The distance text is whatever LocationHelper returns for the station's latitude and
        // longitude.
        findTextView(R.id.tv_pile_distance, view).setText(LocationHelper.getInstance(context).getDistance(new LatLng(station.getLat(), station.getLon())));

        view.findViewById(R.id.tv_pile_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context,PileStationDetailActivity.class);
                // Passing the station object as an extra requires PileStation to be Serializable
                // or Parcelable.
                it.putExtra("station",station);
                context.startActivity(it);
            }
        });

        view.findViewById(R.id.tv_charge_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng endPosition = new LatLng(station.getLat(),station.getLon());
                NaviParaOption para = new NaviParaOption()
                        .startPoint(LocationHelper.getInstance(context).getCurrentLocation())
                        .endPoint(endPosition)
                        .startName("当前位置")
                        .endName(station.getAddress());

                try {
                    // If navigation cannot be opened, the exception is only printed, so the tap
                    // has no visible result.
                    BaiduMapNavigation.openBaiduMapNavi(para, context);
                } catch (BaiduMapAppNotSupportNaviException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Casts without checking, so each id passed must name a TextView in the bound view.
     */
    private static TextView findTextView(int id, View view) {
        return ((TextView) view.findViewById(id));
    }

}
