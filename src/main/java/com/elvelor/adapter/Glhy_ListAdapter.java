/*
 * Wires two buttons on each row, each behind a confirmation dialog. Delete sends the row's rid and
 * id with the current user's id to "del_huoyuan" and refills the list from the reply. Refresh
 * sends the same ids to "posttime_cheyuan", and once that succeeds it requests page 1 of
 * "huoyuan_List" and refills from that reply. Both refills write into the static list, page
 * counter and adapter held by Fragment_glhy_list, so that fragment must have set them before a
 * button is confirmed.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.fragment.Fragment_glhy_list;
import com.elvelor.net.BaiduCloudHttpUtils;

public class Glhy_ListAdapter extends CommonListAdapter {
    public Glhy_ListAdapter(Activity act, int resource, JSONArray ja) {
        super(act, resource, ja);
    }

    @Override
    public View returnview(final int position, View view, ViewGroup parent, final JSONArray ja) {
        Button deleteButton = (Button) view.findViewById(R.id.del_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle("删除确认").setMessage("确定要删除?").setCancelable(false).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // ja and position are read when the user confirms, not when the
                                // row was bound, so the ids come from whatever entry sits at that
                                // index then.
                                JSONObject dj = new JSONObject();
                                dj.put("uid", app.getCurrentUser().getId());
                                dj.put("rid", ja.getJSONObject(position).getInteger("rid"));
                                dj.put("id", ja.getJSONObject(position).getInteger("id"));
                                dj.put("page", 1);
                                new BaiduCloudHttpUtils(act) {
                                    @Override
                                    public void onSuccess(JSONObject j) {
                                        // The fragment's list object is emptied and refilled in
                                        // place rather than replaced, so any adapter holding that
                                        // same object sees the new rows.
                                        Fragment_glhy_list.ja.clear();
                                        JSONArray temp = JSONArray.parseArray(j.getJSONArray("mlist").toString());
                                        for (int i = 0; i < temp.size(); i++) {
                                            Fragment_glhy_list.ja.add(temp.get(i));
                                        }
                                        // Page 1 was just loaded, so the next page to fetch is 2;
                                        // for example, a reply with 10 entries leaves the list
                                        // holding exactly those 10 and page at 2.
                                        Fragment_glhy_list.page = 2;
                                        Fragment_glhy_list.commonlistadapter.notifyDataSetChanged();
                                    }
                                }.getCardWebData(dj, "del_huoyuan");
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        // The refresh button uses the same confirm-first flow as delete, but it issues two
        // requests one after the other.
        Button refreshButton = (Button) view.findViewById(R.id.chongfa_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle("刷新确认").setMessage("确定要刷新?").setCancelable(false).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // This request carries the same ids as delete but no page; the
                                // rows shown afterwards come from the second request below.
                                JSONObject dj = new JSONObject();
                                dj.put("uid", app.getCurrentUser().getId());
                                dj.put("rid", ja.getJSONObject(position).getInteger("rid"));
                                dj.put("id", ja.getJSONObject(position).getInteger("id"));
                                new BaiduCloudHttpUtils(act) {
                                    @Override
                                    public void onSuccess(JSONObject j) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("uid", app.getCurrentUser().getId());
                                        jsonObject.put("page", 1);
                                        // This request is nested in the first request's onSuccess,
                                        // so it is sent only from that callback.
                                        new BaiduCloudHttpUtils(act) {
                                            // This j is the reload reply and shadows the outer
                                            // one.
                                            @Override
                                            public void onSuccess(JSONObject j) {
                                                Fragment_glhy_list.ja.clear();
                                                JSONArray temp = JSONArray.parseArray(j.getJSONArray("mlist").toString());
                                                for (int i = 0; i < temp.size(); i++) {
                                                    Fragment_glhy_list.ja.add(temp.get(i));
                                                }
                                                Fragment_glhy_list.page = 2;
                                                Fragment_glhy_list.commonlistadapter.notifyDataSetChanged();
                                            }

                                            // The dialog hooks are overridden with empty bodies,
                                            // so for this follow-up request whatever the base
                                            // class does in them is replaced by nothing.
                                            @Override
                                            public void AlertDialogStart() {
                                            }

                                            @Override
                                            public void AlertDialogcancel() {
                                            }
                                        }.getCardWebData(jsonObject, "huoyuan_List");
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
        return super.returnview(position, view, parent, ja);
    }

}
