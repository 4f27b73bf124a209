/*
 * Turns each order entry into a row: the entry's fields fill the row's views, and its "detail"
 * array feeds an inner list shown inside that row, which is then sized to its contents.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.R;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;

import org.json.JSONException;
import org.json.JSONObject;

public class D_order_detailed_shq_ListAdapter extends CommonListAdapter {

    public D_order_detailed_shq_ListAdapter(Activity act, int resource, JSONArray ja) {
        super(act, resource, ja);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call; the recycled view passed in is not reused.
        View root = LayoutInflater.from(act).inflate(
                resource, null, false);
        JSONObject o;
        try {
            o = new JSONObject(ja.get(position).toString());
            Log.e("alipay-sdk", "o" + o.toString());
            tableutil.setvalue(act, (ViewGroup) root, o);
            ListView lv = (ListView) root.findViewById(R.id.listView1);
            // org.json's getString throws JSONException when "detail" is absent, so the catch
            // below skips the inner list and the row is still returned.
            JSONArray mja = JSONArray.parseArray(o.getString("detail"));
            CommonListAdapter comm = new CommonListAdapter(act, R.layout.tabdfm_order_list_detailed_item_shq, mja);
            lv.setAdapter(comm);
            lv.setDividerHeight(0);
            ViewUtil.setListViewHeightBasedOnChildren(lv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnview(position, root, parent, ja);
    }
}
