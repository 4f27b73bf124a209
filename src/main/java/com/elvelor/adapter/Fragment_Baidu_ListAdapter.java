/*
 * Adds a route button to each row of a map search list. A tap stores that row's cloud point of
 * interest on the shared app object, then either asks for location settings or opens route
 * planning to that point.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.SettingUtil;

import java.util.ArrayList;

public class Fragment_Baidu_ListAdapter extends CommonListAdapter {
    /**
     * Points of interest are matched to rows by index, so this list must line up with ja entry for
     * entry.
     */
    ArrayList<CloudPoiInfo> list;
    public Fragment_Baidu_ListAdapter(Activity act, int resource, JSONArray ja,ArrayList<CloudPoiInfo> mlist) {
        super(act, resource, ja);
        list = mlist;
    }

    @Override
    public View returnview(final int position,View view, ViewGroup parent, final JSONArray ja) {

        view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudPoiInfo item = list.get(position);
                app.setItem(item);

                // Route planning starts at once when location is already on; otherwise location
                // settings open with request code 3 and the route opens when they return.
                if (!SettingUtil.isOPen(act)) {
                    SettingUtil.openGPS(act);
                    Toast.makeText(act, "请开启GPS！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    act.startActivityForResult(intent,3);
                } else {
                    // The title is built from the item stored just above, so it names the same
                    // point the user tapped.
                    CommonUtil.goCommongActivity(act, "到"+app.getItem().title + "去", "Fragment_RoutePlan", null);
                }
            }
        });

        // Runs each time a row is bound, not only on a tap.
        app.checkLogin();

        return super.returnview(position,view,parent,ja);
    }

}
