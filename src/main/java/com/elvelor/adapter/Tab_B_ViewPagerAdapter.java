/*
 * Supplies the two pages of a ViewPager, each holding a pull-to-refresh, load-more list of
 * businesses fetched from the getBusinessList endpoint. Page 0 requests with waimai 12 and page 1
 * with waimai 13. All list state is static: the row arrays ja and ja1, the page counters, the list
 * views and their adapters, and the activity and application stored by the constructor. The static
 * loaders and clear methods therefore work only after the constructor, and then instantiateItem
 * for that page, have run. Refresh resets the page to 1 and replaces the rows, while load-more
 * advances the page and appends; both read their filter values from static fields of TabBFm.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.tableutil;
import com.elvelor.fragment.TabBFm;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;

import java.util.List;

public class Tab_B_ViewPagerAdapter extends PagerAdapter {
    /**
     * Preference file name; read only by setGuided.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    /**
     * Page views in position order; position n shows views.get(n), and that same view object is
     * returned as the page key.
     */
    private List<View> views;
    /**
     * Static, so each new adapter overwrites it, and the static loaders, toasts and item-click
     * navigation use the most recently passed activity.
     */
    private static Activity activity;
    static AmltApplication app;
    /**
     * Assigned only in instantiateItem for positions 0 and 1; the load callbacks call
     * onRefreshComplete or onLoadMoreComplete on them, so a reply arriving before the page exists
     * throws NullPointerException.
     */
    public static CustomListView list_huoyuan,list_huoyuan1;
    /**
     * Wrap ja and ja1; the clear methods and load callbacks call notifyDataSetChanged on these
     * after changing the arrays, so they must already be created.
     */
    public static CommonListAdapter commonlistadapter,commonlistadapter1;
    /**
     * Last page requested for tab 0: loadData sets it to 1, and loadDataMore moves it forward
     * before sending and back when the server answers status -1.
     */
    static int  page = 1;
    /**
     * Rows for tab 0, shared by reference with commonlistadapter; being static they outlive the
     * adapter, which is why instantiateItem refreshes only when the array is empty.
     */
    static JSONArray ja = new JSONArray();
    static JSONArray ja1 = new JSONArray();
    /**
     * Page counter for ja1, kept the same way as page is for ja.
     */
    static int page1 = 1;

    /**
     * Writes the shared static activity and app, which every loader reads for coordinates and
     * passes to the HTTP helper, so this must run before any load.
     */
    public Tab_B_ViewPagerAdapter(List<View> views, Activity activity1, AmltApplication app1) {
        this.views = views;
        activity = activity1;
        app=app1;
    }

    /**
     * Only detaches the view; the list, its adapter and the static arrays stay, so a later
     * instantiateItem rebinds to the same rows.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        // 将页面从ViewPager中移除
        ((ViewPager) container).removeView(views.get(position));
    }

    /**
     * Both update hooks, here and startUpdate, are no-ops; the pager is driven by instantiateItem
     * and destroyItem alone.
     */
    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        // A null views list yields zero pages rather than throwing.
        if (views != null) {
            return views.size();
        }

        return 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);///最后一个标记要插入的位置
        // Only positions 0 and 1 get list setup; any other position is just added and returned.
        // findViewById searches the whole pager, which works because the two lists use different
        // ids.
        if (position == 0) { // 初始化并设置事件
            list_huoyuan = (CustomListView) container.findViewById(R.id.list_huoyuan);
            list_huoyuan.setDividerHeight(0);
            // Each call builds a fresh adapter over the same static ja and reassigns
            // commonlistadapter, so the loaders always notify the adapter from the latest
            // instantiation.
            commonlistadapter = new CommonListAdapter(activity, R.layout.tab_b_list_item, ja){
                @Override
                public View returnview(int position, View convertView, ViewGroup parent,JSONArray rows) {
                    RatingBar ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar2);
                    JSONObject j = rows.getJSONObject(position);
                    // With max 5 and step 1 the bar shows whole stars; the final value is
                    // comment_score read as an int, replacing the 4.0 set just before.
                    ratingBar1.setMax(5);
                    ratingBar1.setRating(4.0f);
                    ratingBar1.setStepSize(1);
                    ratingBar1.setRating(j.getIntValue("comment_score"));
                    TextView ka_address = (TextView) convertView.findViewById(R.id.ka_address1);
                    try {
                        // A distance of 2500 is above 1000 and becomes FormatNum(2.5) followed by
                        // km; 800 becomes FormatNum(800) followed by m. The text is written back
                        // into the row object, replacing the number under distance. A missing
                        // distance leaves value null, the comparison throws on unboxing, and the
                        // empty catch skips both the formatting and the setfastjsonvalue call.
                        Double value = j.getDouble("distance");
                        if (value>1000)
                        {
                            j.put("distance",StringUtils.FormatNum(value/1000)+"km");
                        }
                        else
                        {
                            j.put("distance",StringUtils.FormatNum(value)+"m");

                        }
                        tableutil.setfastjsonvalue(act, (ViewGroup) convertView, j);
                    }
                    catch (Exception e){}

                    // Outside the try, so the address is set even when the distance step failed.
                    ka_address.setText(j.getString("ka_address"));
                    return convertView;
                }
            };
            commonlistadapter.setAddcount(0);
            list_huoyuan.setAdapter(commonlistadapter);
            list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Positions are shifted by one: list position 1 reads ja index 0. The whole
                    // row travels as a JSON string under json, and its ka_name goes to
                    // goCommongActivity with the bundle.
                    bundle.putString("json", ja.getJSONObject(position - 1).toString());
                    CommonUtil.goCommongActivity(activity, ja.getJSONObject(position-1).getString("ka_name"), "TabBFm_Sub_main", bundle);
                }
            });
            list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    // Scrolling to the end appends the next page through loadDataMore.
                    loadDataMore();


                }
            });
            list_huoyuan.setOnRefreshListener(new CustomListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh goes through loadData(1), which resets page to 1 and
                    // replaces the rows.
                    loadData(1);
                }
            });
            // When no rows exist yet, the list starts a refresh itself, reaching loadData through
            // the listener above; rows kept from an earlier adapter are shown without a new
            // request.
            if(ja.size()<1) {
                list_huoyuan.triggerRefresh();
            }
        }
        if (position == 1) { // 初始化并设置事件
            list_huoyuan1 = (CustomListView) container.findViewById(R.id.list_huoyuan1);
            list_huoyuan1.setDividerHeight(0);
            // Same setup as page 0, but bound to ja1 and to the waimai 13 loaders.
            commonlistadapter1 = new CommonListAdapter(activity, R.layout.tab_b_list_item, ja1){
                @Override
                public View returnview(int position, View convertView, ViewGroup parent,JSONArray rows) {
                    RatingBar ratingBar1 = (RatingBar) convertView.findViewById(R.id.ratingBar2);
                    JSONObject j = rows.getJSONObject(position);
                    ratingBar1.setMax(5);
                    ratingBar1.setRating(4.0f);
                    ratingBar1.setStepSize(1);
                    ratingBar1.setRating(j.getIntValue("comment_score"));
                    TextView ka_address = (TextView) convertView.findViewById(R.id.ka_address1);
                    try {
                        Double value = j.getDouble("distance");
                        if (value>1000)
                        {
                            j.put("distance",StringUtils.FormatNum(value/1000)+"km");
                        }
                        else
                        {
                            j.put("distance",StringUtils.FormatNum(value)+"m");

                        }
                        tableutil.setfastjsonvalue(act, (ViewGroup) convertView, j);
                    }
                    catch (Exception e){}

                    // Tab 1 shows ka_send_amt followed by 元起送 and ka_fare followed by 元配送费 instead
                    // of the address, separated by four spaces.
                    ka_address.setText(StringUtils.FormatNum(j.getDouble("ka_send_amt"))+"元起送"
                            +"    "+StringUtils.FormatNum(j.getDouble("ka_fare"))+"元配送费"
                            +"    ");
                    return convertView;
                }
            };
            commonlistadapter1.setAddcount(0);
            list_huoyuan1.setAdapter(commonlistadapter1);
            list_huoyuan1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Same one-position offset as page 0, reading ja1.
                    bundle.putString("json", ja1.getJSONObject(position - 1).toString());
                    CommonUtil.goCommongActivity(activity, ja1.getJSONObject(position-1).getString("ka_name"), "TabBFm_Sub_main", bundle);
                }
            });
            list_huoyuan1.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    loadDataMore1();


                }
            });

            list_huoyuan1.setOnRefreshListener(new CustomListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData1(1);
                }
            });
            // Starts the first refresh for tab 1 only when ja1 is empty, as on page 0.
            if(ja1.size()<1) {
                list_huoyuan1.triggerRefresh();
            }
        }
        return views.get(position);
    }
    /**
     * Appends the next page to tab 0 using the device coordinates from app and the current TabBFm
     * filters.
     */
    public void loadDataMore()
    {
        JSONObject data = new JSONObject();
        data.put("longitude",app.getLongitude());
        data.put("latitude",app.getLatitude());
        data.put("waimai",12);
        // This is overwritten below with the advanced page number.
        data.put("page",1);
        data.put("sort", TabBFm.sort);
        data.put("type", TabBFm.type);
        data.put("is_new", TabBFm.isnew);
        data.put("district", TabBFm.district);
        data.put("trading_area", TabBFm.trading_area);

        data.put("city", TabBFm.cityid);
        // After a refresh page is 1, so this asks for page 2; a status -1 reply steps back to 1,
        // so the next scroll asks for 2 again instead of skipping ahead.
        page++;
        data.put("page",page);
        BaiduCloudHttpUtils httpUtils=new BaiduCloudHttpUtils(activity){
            @Override
            public void onSuccess(JSONObject response) {
                // Status -1 means no more rows: the increment is undone, the load-more footer
                // stopped, a 已加载完毕 toast shown, and ja left untouched.
                int status = response.getInteger("status");
                if (status == -1) {
                    page--;
                    list_huoyuan.onLoadMoreComplete();
                    Toast.makeText(activity, "已加载完毕", Toast.LENGTH_LONG).show();
                    return;
                }
                // Any other status is read as carrying data.rows; these rows are added after the
                // existing ones, not in their place.
                JSONArray temp = response.getJSONObject("data").getJSONArray("rows");

                for (int i=0;i<temp.size();i++) {
                    // 拼接图片地址
                    String jurl = temp.getJSONObject(i).getString("ka_simg");
                    // Drops the first character before prefixing IMGURl, so "/upload/a.jpg" is
                    // stored as IMGURl plus "upload/a.jpg" under imageView1. An empty value gives
                    // IMGURl alone, and a missing ka_simg leaves jurl null so length() throws.
                    if (jurl.length() > 0) {
                        jurl = jurl.substring(1);
                    }
                    temp.getJSONObject(i).put("imageView1", AmltApplication.IMGURl +jurl);

                    ja.add(temp.get(i));
                }
                // Redraws before ending the footer, so the new rows are in place when loading
                // stops.
                commonlistadapter.notifyDataSetChanged();
                list_huoyuan.onLoadMoreComplete();
            }

            @Override
            public void AlertDialogStart() {

            }

            @Override
            public void AlertDialogcancel() {

            }
        };
        // Results come back through onSuccess above.
        httpUtils.getWebData(data,AmltApplication.URl+ "?g=CustomerApp&m=Food&a=getBusinessList");
    }
    /**
     * Empties tab 0 and redraws it; commonlistadapter must already exist.
     */
    public static void commonlistadapterClear()
    {
        ja.clear();
        commonlistadapter.notifyDataSetChanged();

    }
    public static void commonlistadapter1Clear()
    {
        ja1.clear();
        commonlistadapter1.notifyDataSetChanged();

    }
    /**
     * Static entry point that requests page 1 of tab 0 with waimai 12 and the current TabBFm
     * filters, then replaces ja with the reply.
     */
    public static void loadData(int type)
    {
        JSONObject data = new JSONObject();
        data.put("longitude",app.getLongitude());
        data.put("latitude",app.getLatitude());
        data.put("waimai",12);
        data.put("page",1);
        data.put("sort", TabBFm.sort);
        data.put("type", TabBFm.type);
        data.put("is_new", TabBFm.isnew);
        data.put("district", TabBFm.district);
        data.put("trading_area", TabBFm.trading_area);
        data.put("city", TabBFm.cityid);
        // Reset when the request is sent, not when it is answered, so a load-more after this asks
        // for page 2.
        page=1;
        BaiduCloudHttpUtils httpUtils=new BaiduCloudHttpUtils(activity){
            @Override
            public void onSuccess(JSONObject response) {
                Log.i("alipay-sdk"," mycity2:"+TabBFm.mycity+": City:"+app.getCityAid());
                int status = response.getInteger("status");
                // On a refresh, status -1 empties the list instead of keeping old rows, stops the
                // refresh spinner and still records the city.
                if (status == -1) {
                    ja.clear();
                    commonlistadapter.notifyDataSetChanged();
                    list_huoyuan.onRefreshComplete();
                    // Both branches store app.getCityAid() in TabBFm.mycity once the refresh is
                    // answered.
                    TabBFm.mycity=app.getCityAid();
                    Log.i("alipay-sdk"," mycity4:"+TabBFm.mycity+": City:"+app.getCityAid());

                    return;
                }
                JSONArray temp = response.getJSONObject("data").getJSONArray("rows");
                // Cleared only after the reply is parsed, so the previous rows stay visible while
                // the request is pending.
                ja.clear();
                for (int i=0;i<temp.size();i++) {
                    // 拼接图片地址
                    String jurl = temp.getJSONObject(i).getString("ka_simg");
                    if (jurl.length() > 0) {
                        jurl = jurl.substring(1);
                    }
                    temp.getJSONObject(i).put("imageView1", AmltApplication.IMGURl +jurl);
                    ja.add(temp.get(i));
                }
                commonlistadapter.notifyDataSetChanged();
                list_huoyuan.onRefreshComplete();
                TabBFm.mycity=app.getCityAid();
                Log.i("alipay-sdk"," mycity3:"+TabBFm.mycity+": City:"+app.getCityAid());
            }

            @Override
            public void AlertDialogStart() {

            }

            @Override
            public void AlertDialogcancel() {

            }
        };
        httpUtils.getWebData(data,AmltApplication.URl+ "?g=CustomerApp&m=Food&a=getBusinessList");
    }

    /**
     * Tab 1 counterpart of loadDataMore: waimai 13, counter page1, rows appended to ja1.
     */
    public void loadDataMore1()
    {
        JSONObject data = new JSONObject();
        data.put("longitude",app.getLongitude());
        data.put("latitude",app.getLatitude());
        data.put("waimai",13);
        data.put("page",1);
        data.put("sort", TabBFm.sort);
        data.put("type", TabBFm.type);
        data.put("is_new", TabBFm.isnew);
        data.put("district", TabBFm.district);
        data.put("trading_area", TabBFm.trading_area);

        data.put("city", TabBFm.cityid);
        // Same step-forward, step-back paging as loadDataMore, kept in page1.
        page1++;
        data.put("page",page1);
        BaiduCloudHttpUtils httpUtils=new BaiduCloudHttpUtils(activity){
            @Override
            public void onSuccess(JSONObject response) {
                // Same end-of-data handling as tab 0: undo the increment, stop the footer, toast,
                // keep ja1.
                int status = response.getInteger("status");
                if (status == -1) {
                    page1--;
                    list_huoyuan1.onLoadMoreComplete();
                    Toast.makeText(activity, "已加载完毕", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray temp = response.getJSONObject("data").getJSONArray("rows");

                for (int i=0;i<temp.size();i++) {
                    // 拼接图片地址
                    String jurl = temp.getJSONObject(i).getString("ka_simg");
                    if (jurl.length() > 0) {
                        jurl = jurl.substring(1);
                    }
                    temp.getJSONObject(i).put("imageView1", AmltApplication.IMGURl +jurl);

                    ja1.add(temp.get(i));
                }
                commonlistadapter1.notifyDataSetChanged();
                list_huoyuan1.onLoadMoreComplete();
            }

            @Override
            public void AlertDialogStart() {

            }

            @Override
            public void AlertDialogcancel() {

            }
        };
        httpUtils.getWebData(data,AmltApplication.URl+ "?g=CustomerApp&m=Food&a=getBusinessList");
    }
    /**
     * Tab 1 counterpart of loadData with waimai 13; unlike loadData it leaves TabBFm.mycity
     * unchanged.
     */
    public static void loadData1(int type)
    {
        JSONObject data = new JSONObject();
        data.put("longitude",app.getLongitude());
        data.put("latitude",app.getLatitude());
        data.put("waimai",13);
        data.put("page",1);
        data.put("sort", TabBFm.sort);
        data.put("type", TabBFm.type);
        data.put("is_new", TabBFm.isnew);
        data.put("district", TabBFm.district);
        data.put("trading_area", TabBFm.trading_area);
        data.put("city", TabBFm.cityid);
        // Reset on send, so the next loadDataMore1 asks for page 2.
        page1=1;
        BaiduCloudHttpUtils httpUtils=new BaiduCloudHttpUtils(activity){
            @Override
            public void onSuccess(JSONObject response) {
                int status = response.getInteger("status");
                if (status == -1) {

                    // A status -1 refresh empties tab 1 rather than keeping stale rows.
                    ja1.clear();
                    commonlistadapter1.notifyDataSetChanged();
                    list_huoyuan1.onRefreshComplete();
                    return;
                }
                JSONArray temp = response.getJSONObject("data").getJSONArray("rows");
                // Replaces tab 1 rows only after data.rows has been read from the reply.
                ja1.clear();
                for (int i=0;i<temp.size();i++) {
                    // 拼接图片地址
                    String jurl = temp.getJSONObject(i).getString("ka_simg");
                    if (jurl.length() > 0) {
                        jurl = jurl.substring(1);
                    }
                    temp.getJSONObject(i).put("imageView1", AmltApplication.IMGURl +jurl);
                    ja1.add(temp.get(i));
                }
                commonlistadapter1.notifyDataSetChanged();
                list_huoyuan1.onRefreshComplete();
            }

            @Override
            public void AlertDialogStart() {

            }

            @Override
            public void AlertDialogcancel() {

            }
        };
        httpUtils.getWebData(data,AmltApplication.URl+ "?g=CustomerApp&m=Food&a=getBusinessList");
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return (view == object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {

        // Nothing is saved, and restoreState ignores what it receives; list contents rely on the
        // static arrays instead.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    private void goHome() {
    }

    /**
     * method desc：设置已经引导过了，下次启动不用再次引导
     */
    private void setGuided() {
        // Stores isFirstIn as false in the private first_pref file; commit writes on the calling
        // thread and its boolean result is ignored.
        SharedPreferences preferences = activity.getSharedPreferences(SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putBoolean("isFirstIn", false);
        // 提交修改
        editor.commit();
    }

}
