/*
 * Wires up to three buttons on each list row. Delete and refresh each ask for confirmation, then
 * call the server with the row's rid and id plus the current user's id, and refill this adapter's
 * own array from the reply's "mlist". The jingjia_btn button opens Fragment_jingjia with the row's
 * JSON. When that array is the same object as Fragment_glcy_list.ja, the fragment's page counter
 * is reset to 2 as well. Each button is wired in its own try block, so a row whose layout lacks
 * some buttons still gets the others.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.fragment.Fragment_glcy_list;
import com.elvelor.net.BaiduCloudHttpUtils;

public class JingJia_ListAdapter extends CommonListAdapter {
    public JingJia_ListAdapter(Activity act, int resource, JSONArray ja) {
        super(act, resource, ja);
    }

    @Override
    public View returnview(final int position, View view, ViewGroup parent, final JSONArray ja) {
        // If del_btn is absent, findViewById returns null and setOnClickListener throws
        // NullPointerException; the empty catch swallows it and wiring moves on to the next
        // button.
        try {
            Button deleteButton = (Button) view.findViewById(R.id.del_btn);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setTitle("删除确认").setMessage("确定要删除?").setCancelable(false).
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The ids are read at confirm time from this adapter's ja, so
                                    // they belong to whatever entry holds this index then.
                                    JSONObject dj = new JSONObject();
                                    dj.put("uid", app.getCurrentUser().getId());
                                    dj.put("rid", ja.getJSONObject(position).getInteger("rid"));
                                    dj.put("id", ja.getJSONObject(position).getInteger("id"));
                                    dj.put("page", 1);
                                    new BaiduCloudHttpUtils(act) {
                                        @Override
                                        public void onSuccess(JSONObject j) {
                                            // This adapter's list is cleared and refilled in
                                            // place, keeping the array object shared with the
                                            // screen; an empty "mlist" leaves it empty.
                                            ja.clear();
                                            JSONArray temp = JSONArray.parseArray(j.getJSONArray("mlist").toString());
                                            for (int i = 0; i < temp.size(); i++) {
                                                ja.add(temp.get(i));
                                            }
                                            // This is a reference comparison. The page counter is
                                            // reset only when this adapter shares the fragment's
                                            // array object, so an adapter built on a different
                                            // array leaves the fragment's paging alone.
                                            if (ja == Fragment_glcy_list.ja)
                                                Fragment_glcy_list.page = 2;
                                            // This notifies this adapter, the one whose array was
                                            // just refilled.
                                            notifyDataSetChanged();
                                        }
                                    }.getCardWebData(dj, "del_cheyuan");
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            });
        } catch (Exception e) {

        }
        try {
            Button bidButton = (Button) view.findViewById(R.id.jingjia_btn);
            bidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole row is passed as a JSON string under the key "json".
                    bundle.putString("json", ja.getJSONObject(position).toString());
                    CommonUtil.goCommongActivity(act, "竞价", "Fragment_jingjia", bundle);
                    System.out.println(ja.getString(position));
                }
            });
        } catch (Exception e) {

        }
        // The same null guard applies here: a missing chongfa_btn is skipped without affecting the
        // other buttons.
        try {
            Button refreshButton = (Button) view.findViewById(R.id.chongfa_btn);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setTitle("刷新确认").setMessage("确定要刷新?").setCancelable(false).
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    JSONObject dj = new JSONObject();
                                    dj.put("uid", app.getCurrentUser().getId());
                                    dj.put("rid", ja.getJSONObject(position).getInteger("rid"));
                                    dj.put("id", ja.getJSONObject(position).getInteger("id"));
                                    // No page is sent here; the refreshed rows come from the
                                    // second request below, which asks for page 1.
                                    new BaiduCloudHttpUtils(act) {
                                        @Override
                                        public void onSuccess(JSONObject j) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("uid", app.getCurrentUser().getId());
                                            jsonObject.put("page", 1);
                                            // This request is sent from inside the first request's
                                            // onSuccess, so it is never issued before that
                                            // callback runs; its own j parameter shadows the outer
                                            // reply.
                                            new BaiduCloudHttpUtils(act) {
                                                @Override
                                                public void onSuccess(JSONObject j) {
                                                    // This is the same in-place refill as delete. For
                                                    // example, an "mlist" of 4 entries leaves ja with
                                                    // exactly those 4, and page 2 is next when ja is the
                                                    // fragment's array.
                                                    ja.clear();
                                                    JSONArray temp = JSONArray.parseArray(j.getJSONArray("mlist").toString());
                                                    for (int i = 0; i < temp.size(); i++) {
                                                        ja.add(temp.get(i));
                                                    }
                                                    if (ja == Fragment_glcy_list.ja)
                                                        Fragment_glcy_list.page = 2;
                                                    notifyDataSetChanged();
                                                }

                                                // Empty overrides replace the base class's behaviour
                                                // in these dialog hooks for the follow-up request
                                                // only; the first request keeps the base behaviour.
                                                @Override
                                                public void AlertDialogStart() {
                                                }

                                                @Override
                                                public void AlertDialogcancel() {
                                                }
                                            }.getCardWebData(jsonObject, "cheyuan_jingjia_List_Search");
                                        }
                                    }.getCardWebData(dj, "posttime_cheyuan");
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            });
        } catch (Exception e) {

        }
        // Reached whether or not any button was found, since every lookup sits in its own try
        // block, so the row is always passed on to the base returnview.
        return super.returnview(position, view, parent, ja);
    }
}
