/*
 * Shows a shop's menu as a category list next to an expandable list of groups and dishes, fills
 * both from two server requests, keeps a running tally of chosen items and starts the order-check
 * screen for eat-in or takeaway. onCreateView reads the shop JSON from the activity intent, wires
 * the views and calls loadData. loadData fetches categories into the shared static ja array behind
 * a coupon placeholder at index 0, then calls loadData2, which fetches coupons into that
 * placeholder and builds a per-price variant list (ka_amto) for each dish. sum() walks ja to
 * rebuild jaSum and the totals and resizes the lists around the bottom price bar, and button1 and
 * button2 send those totals onward. Scroll and click listeners keep the selected group, marked by
 * isselect, in step between the two lists.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.Dialog_Activity;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.adapter.tab_B_sub_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Most state lives in static fields so that the static sum() and sum1() can read ja and the totals
 * and update the injected views; each injection by a new view replaces the references held before.
 */
public class TabBFm_Sub extends Fragment_general {

	/**
	 * Category list with one row per entry of ja; the selected row is the one whose isselect is 1.
	 */
	@ViewInject(R.id.list_caidan)  
	public static
	    ListView list_caidan;
	
	/**
	 * Expandable list over the same ja groups with dishes as children; the group click listener in
	 * onCreateView consumes clicks, so groups stay as loadData2 expands them.
	 */
	@ViewInject(R.id.list_caidan_mx)  
	static	ExpandableListView list_caidan_mx;
	private FocusAdapter adapter;
	public static	CommonListAdapter commonlistadapter;
	public static	tab_B_sub_ListAdapter commonlistadapter2;

	@ViewInject(R.id.textView3)  public static TextView textView3;
	@ViewInject(R.id.textView5)  public static TextView textView5;
	
	@ViewInject(R.id.button1)  public static Button button1;
	@ViewInject(R.id.button2)  public static Button button2;
	@ViewInject(R.id.button3)  public static Button button3;
	@ViewInject(R.id.phone)  public static Button phone;
	private TextView titleText;
	private TextView contentText; 
	private ImageView focusPointImage;
	private Gallery gallery;
	/**
	 * Groups shown by both lists: index 0 is the coupon group built locally, later entries are
	 * categories from the server, and each may carry foods.rows, size, num and isselect.
	 */
	public static	 JSONArray ja=new JSONArray();
	View v;
	BitmapUtils bu;
	JSONObject json;
	/**
	 * Read from ka_fare in the shop JSON and passed on only by the takeaway button2.
	 */
	double ka_fare;
	JSONArray jr;
	int coupons=0;
	/**
	 * Taken from ka_uid in the intent JSON; sent as business in both requests and used as the id
	 * of the coupon group.
	 */
	public static int businessID=0;
	/**
	 * Taken from the intent JSON when it has oldorderid, else 0; sent with both requests and by
	 * button2.
	 */
	public static int oldorderid=0;
	 Handler mHandler;
	@ViewInject(R.id.textView1)  TextView textView1;
	/**
	 * Whether sum() last put the screen into the state with the bottom bar shown and shortened
	 * lists; sum() resizes only when this state changes.
	 */
	static Boolean isshoubotton=false;
	/**
	 * Chosen items rebuilt by sum() and sum1() from every coupon or price variant whose num is
	 * non-zero; sent as data by button1 and button2.
	 */
	public static	JSONArray jaSum=new JSONArray();
    /**
     * Percentage applied to category prices in sum(); 0 is replaced by 100, meaning full price,
     * and coupon prices in group 0 never use it.
     */
    static int ka_zk = 0;// 折扣
    
    public static int waimai;// 外卖
    @ViewInject(R.id.Bottom)  	public static
    RelativeLayout Bottom;// 底部价格显示
    /**
     * 0 shows only the call and button3 controls in onCreateView; any other value enables the
     * order buttons chosen by waimai.
     */
    public   int ka_cooperation = 0;// 是否存在合作，默认不存在
    /**
     * Read from ka_pay_way in the shop JSON and passed on only by button2.
     */
    int ka_pay_way;// 支付方式
	@Override
		    public void onAttach(Activity activity) {
		        super.onAttach(activity);
		    }
 
		    @Override
		    public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		    }
		    Button button4;
		    @OnClick(value = { R.id.button1 }) 
			public void button1(View v) {
		    	// num is the total from the last sum() run, so this check and the payload below
		    	// reflect what jaSum currently holds.
		    	if(num==0){
		    		Toast.makeText(getActivity(), "请选菜！", Toast.LENGTH_LONG).show();
		    	}else{
		    	Bundle b=new Bundle();
					// ka_waimai 0 marks eat-in; unlike button2 this payload carries no oldorderid,
					// ka_fare or ka_pay_way.
					JSONObject data=new JSONObject();
			    	data.put("data",jaSum);
			    	data.put("businessID",businessID);
			    	data.put("ka_zk",ka_zk);
			    	data.put("sum",sum);
			    	data.put("num",num);
			    	data.put("ka_waimai",0);//送餐标志,0,堂食,1，外卖
			    	data.put("ysum",ysum);
					b.putString("json",data.toString());
					CommonUtil.goCommongActivity(getActivity(), "核对订单", "TabBFm_Sub_ordee_list", b);
		    	}
			}
		    @OnClick(value = { R.id.button2 }) 
			public void button2(View v) {
		    	Bundle b=new Bundle();
		    	// Same empty-selection check as button1, reading the num left by the last sum().
		    	if(num==0){
		    		Toast.makeText(getActivity(), "请选菜！", Toast.LENGTH_LONG).show();
		    	}else{
			    	JSONObject data=new JSONObject();
			    	data.put("data",jaSum);
			    	data.put("businessID",businessID);
			    	data.put("ka_zk",ka_zk);
			    	data.put("sum",sum);
			    	data.put("ysum",ysum);
			    	data.put("num",num);
			    	// ka_waimai 1 marks takeaway, and the delivery fee, payment way and oldorderid
			    	// travel with the order.
			    	data.put("ka_waimai",1);//送餐标志,0,堂食,1，外卖
			    	data.put("oldorderid",oldorderid);
			    		data.put("ka_fare",ka_fare);
			    		data.put("ka_pay_way",ka_pay_way);
					b.putString("json",data.toString());
					CommonUtil.goCommongActivity(getActivity(), "核对订单", "TabBFm_Sub_ordee_list", b);
		    	}
			}
		    /**
		     * Rebuilds jaSum, num, sum and ysum from scratch on each call using the num counters
		     * stored in ja, then updates the price labels and the bottom bar; ja must hold at
		     * least the entry at index 0.
		     */
		    public static void sum(){
		    
		    	Log.i("ssize", "num:"+num);
		    	Log.i("ssize", "jaSum:"+jaSum.toString());
		    	Log.i("ssize", "Sum:"+sum);
		    	// Clearing and zeroing first keeps repeated calls from counting an item twice.
		    	jaSum.clear();
		    	sum=0.00;
		    	num=0;
		    	ysum=0.00;
		    	
				// Coupon rows in group 0 carry one price each: ka_amt is the price charged and
				// ka_yamt the original, with no discount percentage applied.
				if(ja.getJSONObject(0).containsKey("foods")){
				for (int j = 0; j < ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").size(); j++) {
                       
                       JSONObject jo=ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(j);
                          if (jo.getIntValue("num") != 0  ) {
                        	  JSONObject temp = new JSONObject();
                              temp.put("num", jo.getIntValue("num"));
                              String ka_yamta=jo.getString("ka_amt");
                              temp.put("ka_amt", ka_yamta);
                              temp.put("ka_yamt", jo.getString("ka_yamt"));
                              temp.put("id", jo.getString("id"));
                              temp.put("yhq", jo.getString("yhq"));
                              temp.put("ka_name", jo.getString("ka_name"));
                              temp.put("ka_yamta", jo.getString("ka_amt"));
                              // num1 and num2 record the group and row in ja that the entry came
                              // from.
                              temp.put("num1", 0);
                              temp.put("num2", j);
                              // If a price does not parse, the row still goes into jaSum but its
                              // quantity and price stay out of the totals.
                              try{
                            	  Double v=Double.parseDouble(ka_yamta);
                                  Double y=jo.getDouble("ka_yamt");
                                  num += jo.getIntValue("num");
                                  sum += v* jo.getIntValue("num");
                                  ysum += y* jo.getIntValue("num");
                              }catch(Exception e){}
                              jaSum.add(temp);
                          }
                  }
     }
					
				for (int i = 1; i < ja.size(); i++) {
                    // A group from index 1 without a foods object or its rows is skipped.
                    if(ja.getJSONObject(i).containsKey("foods")&&ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")){
                    
                    Log.i("ssize", "foods1:"+ja.getJSONObject(i));
                    if (ja.getJSONObject(i).containsKey("foods")) {
                        if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows") != null) {
                            // Each dish row holds one ka_amto entry per price variant, built by
                            // loadData2, and only variants with a non-zero num are counted.
                            for (int k = 0; k < ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size(); k++) {
                                String name = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).getString("ka_name");
                                int id=  ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).getInteger("id");
                                int typeid = ja.getJSONObject(i).getIntValue("id");
                                String typename = ja.getJSONObject(i).getString("typename");
                                int yhq = 0;
                                if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).containsKey("ka_amto")) {
                                    for (int j = 0; j < ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).getJSONArray("ka_amto").size(); j++) {
                                        JSONObject jo = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).getJSONArray("ka_amto").getJSONObject(j);
                                        if (jo.getIntValue("num") != 0) {
                                        	Log.i("checkbox", "falgsname:"+jo.getString("falgsname"));
                                            JSONObject temp = new JSONObject();
                                            temp.put("num", jo.getIntValue("num"));
                                            temp.put("flags", jo.getString("falgs"));
                                            // Each ka_yamta must hold a price and unit split by a
                                            // slash: for "18/bowl" v becomes 18 and unit becomes
                                            // "bowl".
                                            Double v = Double.parseDouble(jo.getString("ka_yamta").substring(0, jo.getString("ka_yamta").indexOf("/")));
                                            temp.put("ka_yamt", v);	
                                            temp.put("unit", jo.getString("ka_yamta").substring(jo.getString("ka_yamta").indexOf("/") + 1, jo.getString("ka_yamta").length()));
                                               temp.put("typeid", typeid);
                                               temp.put("typename", typename);
                                            temp.put("id", id);
                                            // youhui is the unit price after the discount: with
                                            // ka_zk 80 and v 18 it is 14.4, and with ka_zk 0 it is
                                            // the full 18.
                                            temp.put("youhui",v*(1.00*(ka_zk==0?100:ka_zk)/100));
                                            temp.put("ka_name", name);
                                            temp.put("ka_yamta", jo.getString("ka_yamta"));
                                            temp.put("yhq", yhq);
                                            temp.put("flag", jo.getString("falgs"));
                                            temp.put("falgsname", jo.getString("falgsname"));
                                            // num1, num2 and num3 record the group, dish row and
                                            // price variant in ja that this entry came from.
                                            temp.put("num1", i);
                                            temp.put("num2", k);
                                            temp.put("num3", j);
                                            num += jo.getIntValue("num");
                                            // A zero discount is rewritten to 100 in the static
                                            // field itself, so later calls and the button payloads
                                            // see 100.
                                            if(ka_zk==0||ka_zk==100){ka_zk=100;}
                                            // Worked example: ka_zk 80, v 18 and num 2 add 28.8 to
                                            // sum and 36 to ysum, so the saving shown below grows
                                            // by 7.2.
                                            sum +=v* jo.getIntValue("num")*(1.00*ka_zk/100);
                                            ysum +=v* jo.getIntValue("num")*1;
                                            
                                            jaSum.add(temp);
                                            Log.i("checkbox", "temp:"+temp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    }
                }
				 // textView3 shows the undiscounted total and the saving ysum minus sum; textView5
				 // shows the item count and the charged total.
				 textView3.setText("原价"+StringUtils.FormatMoney(ysum)+",立减"+StringUtils.FormatMoney(ysum - sum));
				 textView5.setText(num+"份￥"+ StringUtils.FormatMoney(sum));
				 // Only state changes resize: num dropping to 0 while the bar is marked shown
				 // restores the full parent height, without hiding Bottom. Any call while it is
				 // marked hidden, including one with num 0, shows the bar and shortens both lists.
				 if(num==0&&isshoubotton){
					 isshoubotton=false;
					 	linearParams = (LinearLayout.LayoutParams) list_caidan.getLayoutParams();
						linearParams.height = parentView.getHeight();
						list_caidan.setLayoutParams(linearParams);
						
						linearParamse = (LinearLayout.LayoutParams) list_caidan_mx.getLayoutParams();
						linearParamse.height = parentView.getHeight();
						list_caidan_mx.setLayoutParams(linearParamse);
				 }else{
					 if(isshoubotton==false){
						 isshoubotton=true;
						 Bottom.setVisibility(View.VISIBLE);
						 	linearParams = (LinearLayout.LayoutParams) list_caidan.getLayoutParams();
							// BottomHeight is the bar height read in loadData2 just before it
							// hides the bar; subtracting it keeps the lists from running under the
							// bar.
							linearParams.height = parentView.getHeight()-BottomHeight;
							list_caidan.setLayoutParams(linearParams);
							
							linearParamse = (LinearLayout.LayoutParams) list_caidan_mx.getLayoutParams();
							linearParamse.height = parentView.getHeight()-BottomHeight;
							list_caidan_mx.setLayoutParams(linearParamse);
							}
					 }
		    }
		    
		    /**
		     * Rebuilds jaSum and the totals like sum() but does not touch any views.
		     */
		    public static void sum1(){
		    	// Leaves the labels, bottom bar and list heights as they are, so whatever shows
		    	// them must be refreshed elsewhere if the totals change through this call.
		    	Log.i("ssize", "num:"+num);
		    	Log.i("ssize", "jaSum:"+jaSum.toString());
		    	Log.i("ssize", "Sum:"+sum);
		    	// Resets the same static totals that sum() fills, so whichever of the two ran last
		    	// defines jaSum.
		    	jaSum.clear();
		    	sum=0.00;
		    	num=0;
		    	ysum=0.00;
		    	
				// Coupon rows are read exactly as in sum(): charged price ka_amt, original price
				// ka_yamt, no discount.
				if(ja.getJSONObject(0).containsKey("foods")){
				for (int j = 0; j < ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").size(); j++) {
                       
                       JSONObject jo=ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(j);
                          if (jo.getIntValue("num") != 0  ) {
                        	  JSONObject temp = new JSONObject();
                              temp.put("num", jo.getIntValue("num"));
                              String ka_yamta=jo.getString("ka_amt");
                              temp.put("ka_amt", ka_yamta);
                              temp.put("ka_yamt", jo.getString("ka_yamt"));
                              temp.put("id", jo.getString("id"));
                              temp.put("yhq", jo.getString("yhq"));
                              temp.put("ka_name", jo.getString("ka_name"));
                              temp.put("ka_yamta", jo.getString("ka_amt"));
                              temp.put("num1", 0);
                              temp.put("num2", j);
                              try{
                            	  Double v=Double.parseDouble(ka_yamta);
                                  Double y=jo.getDouble("ka_yamt");
                                  num += jo.getIntValue("num");
                                  sum += v* jo.getIntValue("num");
                                  ysum += y* jo.getIntValue("num");
                              }catch(Exception e){}
                              jaSum.add(temp);
                          }
                  }
     }
					
				for (int i = 1; i < ja.size(); i++) {
                    if(ja.getJSONObject(i).containsKey("foods")&&ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")){
                    
                    Log.i("ssize", "foods1:"+ja.getJSONObject(i));
                    if (ja.getJSONObject(i).containsKey("foods")) {
                        if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows") != null) {
                            for (int k = 0; k < ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size(); k++) {
                                String name = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).getString("ka_name");
                                int id=  ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).getInteger("id");
                                int typeid = ja.getJSONObject(i).getIntValue("id");
                                String typename = ja.getJSONObject(i).getString("typename");
                                int yhq = 0;
                                if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).containsKey("ka_amto")) {
                                    for (int j = 0; j < ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).getJSONArray("ka_amto").size(); j++) {
                                        JSONObject jo = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(k).getJSONArray("ka_amto").getJSONObject(j);
                                        if (jo.getIntValue("num") != 0) {
                                        	Log.i("checkbox", "jo:"+jo);
                                        	Log.i("checkbox", "falgsname:"+jo.getString("falgsname"));
                                            JSONObject temp = new JSONObject();
                                            temp.put("num", jo.getIntValue("num"));
                                            temp.put("flags", jo.getString("falgs"));
                                            // Same slash rule as sum(): the text before the slash
                                            // is the price, the text after it the unit.
                                            Double v = Double.parseDouble(jo.getString("ka_yamta").substring(0, jo.getString("ka_yamta").indexOf("/")));
                                            
                                            
                                            temp.put("ka_yamt", v);	
                                            temp.put("unit", jo.getString("ka_yamta").substring(jo.getString("ka_yamta").indexOf("/") + 1));
                                               temp.put("typeid", typeid);
                                               temp.put("typename", typename);
                                            temp.put("id", id);
                                            temp.put("youhui",v*(1.00*(ka_zk==0?100:ka_zk)/100));
                                            temp.put("ka_name", name);
                                            temp.put("ka_yamta", jo.getString("ka_yamta"));
                                            temp.put("yhq", yhq);
                                            temp.put("flag", jo.getString("falgs"));
                                            temp.put("falgsname", jo.getString("falgsname"));
                                            temp.put("num1", i);
                                            temp.put("num2", k);
                                            temp.put("num3", j);
                                            num += jo.getIntValue("num");
                                            // Same normalisation as sum(): a zero discount is
                                            // stored back as 100 before the discounted price is
                                            // added.
                                            if(ka_zk==0||ka_zk==100){ka_zk=100;}
                                            sum +=v* jo.getIntValue("num")*(1.00*ka_zk/100);
                                            ysum +=v* jo.getIntValue("num")*1;
                                            
                                            jaSum.add(temp);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    }
                }
		    }
		    
		    @Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		            Bundle savedInstanceState) {
		    	// isshoubotton is static and may still be true from an earlier view; resetting it
		    	// lets the first sum() for this view show the bar.
		    	isshoubotton=false;
		    	// The activity must supply a json string extra; its ka_uid becomes businessID, and
		    	// the same string is parsed again into json for the other shop fields.
		    	businessID= JSON.parseObject(getActivity().getIntent().getExtras().getString("json")).getInteger("ka_uid");
		    	json = JSONObject.parseObject(getActivity().getIntent().getExtras().getString("json"));
		    	Log.e("alipay-sdk", "jsondata"+json.toString());
		    	parentView=inflater.inflate(R.layout.tab_b_sub, container, false);
		    	 // ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods,
		    	 // so the injected views can be used only after this line.
		    	 ViewUtils.inject(this, parentView);
		    	 button2.setText("外卖(￥"+StringUtils.FormatNum(json.getDouble("ka_send_amt"))+"起)");
		    	 button4=(Button) parentView.findViewById(R.id.button4);
		    	 // Each tap appends a 1 to button4's text; loadData2 also appends the measured
		    	 // view sizes to it.
		    	 button4.setOnClickListener(new  View.OnClickListener() {
						@Override
						public void onClick(View v) {
							button4.setText(button4.getText().toString()+"1");
						}
					});
		    	 
				 // An oldorderid in the intent JSON is passed with both requests and with takeaway
				 // orders.
				 if( JSON.parseObject(getActivity().getIntent().getExtras().getString("json")).containsKey("oldorderid")){
				    	oldorderid=  JSON.parseObject(getActivity().getIntent().getExtras().getString("json")).getIntValue("oldorderid");
				     }else{
				    	 oldorderid=0;
				     }
		    	
			    // ja is static and shared, so it is emptied here and again in loadData to keep
			    // groups from an earlier shop out of the lists.
			    ja.clear();
			    ka_zk=json.getIntValue("ka_zk");//折扣
			    ka_cooperation=json.getIntValue("ka_cooperation");//是否存在合作
			    //支付方式
			    ka_pay_way=json.getIntValue("ka_pay_way");
		    	list_caidan_mx.setGroupIndicator(null);//去掉那个箭头
		    	// Returning true consumes group clicks, so the user cannot collapse the groups
		    	// that loadData2 expands.
		    	list_caidan_mx.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true;
					}
				});
		    	
		    	
		    	ka_fare=json.getDoubleValue("ka_fare");
				// This listener is replaced by the one set further down, so a tap dials with the
				// tel: prefix added there.
				phone.setOnClickListener(new  View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						System.out.println(json.toString());
				    	
				    	  Intent intent = new Intent(Intent.ACTION_DIAL,   
		                      Uri.parse(json.getString("ka_tel") ));
		             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
		             startActivity(intent); 
					}
				});
			    	
				System.out.println();
				 // ka_waimai may be an object with a key field or a plain number: if reading it as
				 // an object fails, the catch reads it as an int. A separate waimai key, when
				 // present, overrides both.
				 if(json.containsKey("ka_waimai")){
					 try {
						 waimai=json.getJSONObject("ka_waimai").getIntValue("key");
						 Log.e("alipay-sdk", "ka_waimaikey"+waimai);
					} catch (Exception e) {
						 waimai=json.getIntValue("ka_waimai");
						 Log.e("alipay-sdk", "ka_waimai"+waimai);
					}
				 }
				 try {
					 if(json.containsKey("waimai")) waimai=json.getIntValue("waimai");
				} catch (Exception e) {
				}
				 Log.e("alipay-sdk", "ka_waimai0"+waimai);
				 // Without cooperation only button3 and the phone button show; with it, waimai 2
				 // shows only eat-in button1, 3 shows only takeaway button2, and any other value
				 // leaves both as they were.
				 if(ka_cooperation==0){
						button3.setVisibility(View.VISIBLE);
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.GONE);
						phone.setVisibility(View.VISIBLE);
				}else{
						button3.setVisibility(View.GONE);
						phone.setVisibility(View.GONE);
						if(waimai==2){//2堂食打包、3外卖
						button1.setVisibility(View.VISIBLE);
						button2.setVisibility(View.GONE);}
						if(waimai==3){
								button1.setVisibility(View.GONE);
								button2.setVisibility(View.VISIBLE);
						}
				}
				// ACTION_DIAL opens the dialer with the shop's ka_tel filled in; the user still
				// has to place the call.
				phone.setOnClickListener(new  View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
				    	String string="tel:"+json.getString("ka_tel");
				    	  Intent intent = new Intent(Intent.ACTION_DIAL,   
		                      Uri.parse(string));   
		             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
		             startActivity(intent); 
					}
				});
				
				 list_caidan.setDividerHeight(1);
			 	 // Builds each category row: group 0 with no foods yet is drawn as an empty
			 	 // LinearLayout, and every other row is filled from its group JSON and styled by
			 	 // isselect.
			 	 commonlistadapter=new CommonListAdapter(getActivity(),R.layout.tab_b_sub_list_item,ja) {
			 		@Override
			 		public View returnview(int position, View view,
			 				ViewGroup parent, JSONArray ja) {
			 			Log.e("alipay-sdk", "list_caidan"+position+"childPosition");
			 			View view1;
			 			if (position == 0 && TabBFm_Sub.ja.getJSONObject(position).getJSONObject("foods") == null) {
			 				view1 = new LinearLayout(TabBFm_Sub.this.app);
			 			}else{
			 			 view1 = LayoutInflater.from(act).inflate(R.layout.tab_b_sub_list_item, null, false);
			 			if(ja == null || ja.size() < 1){return view1;}  
			 			else{
							tableutil.setfastjsonvalue( act,(ViewGroup)view1, ja.getJSONObject(position));
			 				
			 				 ImageView imageView1=(ImageView) view1.findViewById(R.id.imageView1);
			 				 imageView1.setVisibility(View.GONE);
			 				// isselect 0 means not selected and gives a grey background with the
			 				// isselect marker shown; the selected row gets a light background, a
			 				// hidden marker and, for group 0, an orange category name.
			 				if(TabBFm_Sub.ja.getJSONObject(position).getInteger("isselect")==0) 
							 {
								view1.setBackgroundColor(0xffeeeeee);
								view1.findViewById(R.id.isselect).setVisibility(View.VISIBLE);
								if(position == 0){
									imageView1.setVisibility(View.VISIBLE);

								}
								
							 }else{
								 
								view1.setBackgroundColor(0xfffeffff);
								view1.findViewById(R.id.isselect).setVisibility(View.GONE);
								if(position == 0){
									TextView view2=(TextView) view1.findViewById(R.id.typename);
									view2.setTextColor(0xfffe5c27);	
									imageView1.setVisibility(View.VISIBLE);
								}
							 }
							 TextView tv = (TextView) view1.findViewById(R.id.num);
                                // A count reading 0 is hidden, so only groups with chosen items
                                // show a number.
                                if (tv.getText().toString().trim().equals("0")) {
 								   tv.setVisibility(View.GONE);
 							}else{
 							   tv.setVisibility(View.VISIBLE);
 							}
			 			}
						// Only filled rows go through the base adapter; the empty placeholder for
						// group 0 is returned as is.
						view1 = super.returnview(position, view1, parent, TabBFm_Sub.ja);
						
			 		}
			 			return view1;
			 		}
			 	};
			 	  commonlistadapter.setAddcount(0); 
			 	list_caidan.setAdapter(commonlistadapter);
			 	// Both lists index groups by the same ja positions, so the tapped row jumps the
			 	// expandable list to that group and becomes the only selected row.
			 	list_caidan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Log.e("ssize", "list_caidanposition:"+ja.getJSONObject(position));
						list_caidan_mx.setSelectedGroup(position);
						
						for (int i = 0; i < ja.size(); i++) {
							ja.getJSONObject(i).put("isselect", 0);
						}
						ja.getJSONObject(position).put("isselect", 1);
						commonlistadapter.notifyDataSetChanged();
					}
				});
				list_caidan_mx.setDividerHeight(1);
				commonlistadapter2 = new tab_B_sub_ListAdapter(getActivity(), ja);
		
				list_caidan_mx.setOnScrollListener(new AbsListView.OnScrollListener() {

					// 滚动状态改变是调用
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

						// The category list moves only after scrolling stops and the group has
						// changed; the Handler is made on the UI thread, so setSelection and the
						// refresh run on the main thread.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动
							if (oldindex != newindex) {
								handler = new Handler();
								new Thread(new Runnable() {
									public void run() {
										handler.post(new Runnable() {
											@Override
											public void run() {
												list_caidan.setSelection(newindex);
												commonlistadapter.notifyDataSetChanged();
											}
										});
									}
								}).start();
								oldindex = newindex;
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						
						// Maps the flat first visible row to a group: each group with size takes
						// one header row plus size children. With sizes 3 and 5, group 0 covers
						// rows 0 to 3 and group 1 rows 4 to 9, so row 6 gives group 1.
						if(ja.size()<1){return;}
						int row=0;
						
						  for(int i=0;i<ja.size();i++){
						      if(ja.getJSONObject(i).containsKey("size")){
							    row+=ja.getJSONObject(i).getInteger("size")+1;
							    Log.i("ssize", "firstVisibleItem:"+firstVisibleItem+"row:"+row);
							    if(firstVisibleItem<row){
							    	firstVisibleItem=i;
								    break;
							    }
						  }}
						  for(int i= 0;i<ja.size();i++){
							  ja.getJSONObject(i).put("isselect",0);
						  }
						// If no group covered the row, firstVisibleItem is still a flat row
						// number, so it is clamped to the last group.
						if (firstVisibleItem >= ja.size()) {
							
							firstVisibleItem = ja.size() - 1;
						}
						// Only isselect changes here; the category list is redrawn when scrolling
						// stops.
						ja.getJSONObject(firstVisibleItem).put("isselect",1);
						 
						if (newindex != firstVisibleItem) {
							newindex = firstVisibleItem;
						}
					}
					
				});
				list_caidan_mx.setAdapter(commonlistadapter2);
					
			 	list_caidan_mx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Bundle b=new Bundle();
						b.putString("json",ja.getJSONObject(position-1).toString());
					}
				});
			 
			    // Starts the category request; loadData2 and sum() then run from its success
			    // callback.
			    loadData(1);
		        return parentView;
		    }
		    
		    /**
		     * Requests the shop's categories and rebuilds ja as the coupon placeholder at index 0
		     * followed by each category with isselect and num set to 0, then hands off to
		     * loadData2 for coupons.
		     */
		    public void loadData(int type){
			    	ja.clear();
			    	
			    // Exceptions thrown inside this block are caught and ignored.
			    try{
			    	Log.e("ssize", "businessID:"+businessID);
					JSONObject jo=new JSONObject();
					// Location and shop are sent with the request; longitude and latitude start at
					// 0.
					jo.put("longitude", longitude);
					jo.put("latitude", latitude);
					jo.put("business", businessID);
					jo.put("oldorderid", oldorderid);
					new BaiduCloudHttpUtils(getActivity()){
						
						@Override
						public void onSuccess(JSONObject j) {
							
								// Any status other than -1 means the response carries data.rows
								// with the categories.
								if ( j.getInteger("status")!=-1) {
							    	
								JSONArray temp=j.getJSONObject("data").getJSONArray("rows");
								ja.clear();
								
								JSONObject o = new JSONObject();
								o.put("id", businessID); 
								o.put("typename",  "优惠活动");
								ja.add(o);
								
							    // Field i picks which category's id is passed as loadData2's type;
							    // with the default 0 it is the first category, or 0 when there are
							    // none.
							    loadData2(temp.size()>TabBFm_Sub.this.i?temp.getJSONObject(TabBFm_Sub.this.i).getInteger("id"):0,0);
								for(int i=0;i<temp.size();i++){
									temp.getJSONObject(i).put("isselect", 0);
									temp.getJSONObject(i).put("num", 0);
								   ja.add(temp.get(i));
								}
								// The coupon group starts selected in the category list.
								ja.getJSONObject(0).put("isselect",1);
								commonlistadapter.notifyDataSetChanged();
								
							    }else{
							    	// With no categories ja holds only the placeholder, and
							    	// loadData2 still runs to fetch coupons and lay out the lists.
							    	JSONObject o = new JSONObject();
									o.put("id", businessID); 
									o.put("typename",  "优惠活动");
									ja.add(o);
						        	ja.getJSONObject(0).put("isselect",1);
						        	loadData2(0,0);
							    }
							   }
						
					}.getWebData(jo, AmltApplication.URl+"?g=CustomerApp&m=Food&a=getGroupFoodList"); 
			    }catch(Exception e){
			      
			    }
		    }
		    
		    
		   
		    /**
		     * Loads coupons into ja[index], gives each group its child count, builds the ka_amto
		     * variant lists for categories and then runs sum(). Whatever the request does, the
		     * code after it measures the bottom bar, resets both list heights and hides the bar
		     * when this method is called.
		     */
		    public void loadData2(int type,int index){
		    	
		    	Log.i("alipay-sdk", " rows:"+"-----------------------");
		    	
		    	// The coupon request is made only for index 0, the placeholder group.
		    	if(index==0){
				JSONObject jo = new JSONObject();
				jo.put("business", businessID);
				jo.put("oldorderid", oldorderid);
				
				new BaiduCloudHttpUtils(getActivity()) {

					@Override
					public void onSuccess(JSONObject body) {
						
						
						Log.i("alipay-sdk",body+"");
						// Status -1 means no coupons: group 0 gets no foods, so its row stays
						// empty, and when categories exist the first one at index 1 is selected
						// and scrolled to.
						if ( body.getInteger("status")==-1) {
							Log.i("alipay-sdk", " rows:"+"-----------------------2");
							commonlistadapter2.notifyDataSetChanged();
							list_caidan_mx.setGroupIndicator(null);//去掉那个箭头
							for(int i=0;i<ja.size();i++){
						        list_caidan_mx.expandGroup( i);  
						     }
							
							for (int i = 0;i<ja.size(); i++) {
							
									if(ja.getJSONObject(i).containsKey("foods")){
									if (ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")) {
										
										if(ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows")!=null){
											// size is the child count that onScroll uses to map
											// flat rows back to groups.
											ja.getJSONObject(i).put("size", ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size());
										}
									}
									}
							} 
							if (ja.size() > 1) {
								for (int i = 0; i < ja.size(); i++) {
									ja.getJSONObject(i).put("isselect", 0);
								}
								ja.getJSONObject(1).put("isselect", 1);
								list_caidan.setSelection(1);
							}
							commonlistadapter.notifyDataSetChanged();
							
						} else { // 如果商铺有优惠型活动
							Log.i("alipay-sdk", " rows:"+"-----------------------3");
							// Each coupon gets yhq 1 and a num equal to ka_amt_orderedcount when
							// the server sends it, else 0; the group num is their total.
							JSONArray temp = body.getJSONObject("data").getJSONArray("rows");
							int num=0;// 默认菜品为零
							for (int i = 0; i < temp.size(); i++) {
								temp.getJSONObject(i).put("yhq", 1);
								temp.getJSONObject(i).put("num", 0);// 添加每个优惠活动所选的数量
								if (temp.getJSONObject(i).containsKey("ka_amt_orderedcount")) {
									int sum = temp.getJSONObject(i).getIntValue("ka_amt_orderedcount");
								
									temp.getJSONObject(i).put("num", temp.getJSONObject(i).getIntValue("ka_amt_orderedcount"));
									num=num+sum;
								}
							}
							JSONObject foods = new JSONObject();
							foods.put("rows", temp);
							ja.getJSONObject(index).put("foods", foods);
							ja.getJSONObject(index).put("num", num);
							for(int i=0;i<ja.size();i++){
						        list_caidan_mx.expandGroup(i);
						     }
							
							for (int i = 0;i<ja.size(); i++) {
								
								if(ja.getJSONObject(i).containsKey("foods")){
								if (ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")) {
									
									if(ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows")!=null){
										ja.getJSONObject(i).put("size", ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size());
									}
								}
								}
						} 
						// 跳转标志
						
								if(TabBFm_Sub.this.json.containsKey("cid")){
							       	// When the shop JSON has cid, the coupon with that id is
							       	// opened in Dialog_Activity with its row and childPosition,
							       	// but only while TabBFm_Sub_main.flag is true.
							       	Bundle b=new Bundle();
							    for (int i = 0; i < ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").size(); i++) {
							    	  if(ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(i).getIntValue("id")==TabBFm_Sub.this.json.getIntValue("cid")){
							    		  b.putInt("childPosition", i);
											b.putString("json", ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(i).toString());
											
											  Intent intent = new Intent(getActivity(), Dialog_Activity.class);
										         intent.putExtras(b);
										         if (TabBFm_Sub_main.flag)
										        	 startActivity(intent);
							    	  }
								}
								}
							
						} 
						/* ****************************数据封装 **************************/
						for (int i = 1; i < ja.size(); i++) {
							// Runs for both outcomes: each category from index 1 is expected to
							// carry a foods object, and a null rows array skips the group.
							if(!ja.getJSONObject(i).containsKey("num"))
							ja.getJSONObject(i).put("num", 0);
							JSONArray rows = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows");
							if (rows == null) {
								continue;
							} else {
								// 商品单品菜单封装
								for (int j = 0; j < rows.size(); j++) {
									// One ka_amto entry per price string in ka_amt, in the same
									// order, so the ordered count and flags at index m belong to
									// price m; ka_amt ["18/bowl","10/half"] with counts [2,0]
									// gives entries with num 2 and 0.
									JSONArray ka_amto = new JSONArray();
									
									int numall = 0;// 所有单品数量
									for (int m = 0; m < rows.getJSONObject(j).getJSONArray("ka_amt").size(); m++) {
										JSONObject mo = new JSONObject();
										mo.put("ka_yamta", rows.getJSONObject(j).getJSONArray("ka_amt").getString(m));
										mo.put("num", 0);
										if (rows.getJSONObject(j).containsKey("ka_amt_orderedcount")) {
											
											JSONArray mja = rows.getJSONObject(j).getJSONArray("ka_amt_orderedcount");
											
											
											int num=mja.getInteger(m);
											
											Log.i("alipay-sdk", " ka_amt_orderedcount:" + m + ";" + mja.getInteger(m));
											numall = numall + mja.getInteger(m);
											
											mo.put("num", mja.getInteger(m));
											if (rows.getJSONObject(j) != null) {
												
												JSONArray ka_flag_ordered = rows.getJSONObject(j).getJSONArray("ka_flag_ordered");
												
												JSONArray ka_flag_ordered_chs = rows.getJSONObject(j).getJSONArray("ka_flag_ordered_chs");
												// Flags are copied only when ka_flag_ordered has
												// more than one value, taking index m from it and
												// from the parallel name array.
												if(ka_flag_ordered.size()>1){
													mo.put("falgs", ka_flag_ordered.getString(m));
													mo.put("falgsname", ka_flag_ordered_chs.getString(m));
												} 
											}
										}
										ka_amto.add(mo);
									}
									// The group num comes from foods.selectedgroupitems, or 0; it
									// is written once per dish, with the same value each time.
									if(ja.getJSONObject(i).getJSONObject("foods").containsKey("selectedgroupitems")){
										ja.getJSONObject(i).put("num", ja.getJSONObject(i).getJSONObject("foods").getIntValue("selectedgroupitems"));
									}else{
										 ja.getJSONObject(i).put("num", 0);
									}
									
									rows.getJSONObject(j).put("ka_amto", ka_amto);
								}
							}
						}
						commonlistadapter2.notifyDataSetChanged();
						commonlistadapter.notifyDataSetChanged();
						// Totals and labels are refreshed only after every group has its ka_amto
						// lists, since sum() reads the variant counts from them.
						sum();
						
					}

				}.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=Food&a=getCouponList");
		    	}
			    button4.append("\n\n"+parentView.getHeight()+","+parentView.getWidth());
			    button4.append("\n\n"+Bottom.getHeight()+","+Bottom.getWidth());
		    	// The bar height is read before the bar is hidden at the end of this method; sum()
		    	// later subtracts it when it shows the bar again.
		    	BottomHeight=Bottom.getHeight();
		    	linearParams = (LinearLayout.LayoutParams) list_caidan.getLayoutParams();
				// Both lists start at the full parent height while the bar is hidden.
				linearParams.height = parentView.getHeight();
				list_caidan.setLayoutParams(linearParams);
				
				linearParamse = (LinearLayout.LayoutParams) list_caidan_mx.getLayoutParams();
				linearParamse.height = parentView.getHeight();
				list_caidan_mx.setLayoutParams(linearParamse);
			
				Bottom.setVisibility(View.GONE);
		    }




		    

		    @Override
		    public void onStart() {
		        super.onStart();
		    }

		    @Override
		    public void onResume() {
		        super.onResume();
		    }

		    @Override
		    public void onPause() {
		        super.onPause();
		    }

		    @Override
		    public void onDestroyView() {
		        super.onDestroyView();
		    }

		    @Override
		    public void onDestroy() {
		        super.onDestroy();
		    }

		    @Override
		    public void onDetach() {
		        super.onDetach();
		    }
		    
			/**
			 * Layout params reused by sum() and loadData2 to set the category list height.
			 */
			static LinearLayout.LayoutParams linearParams;//list_caidan线性布局
			/**
			 * Layout params reused by sum() and loadData2 to set the expandable list height.
			 */
			static LinearLayout.LayoutParams linearParamse;//list_caidan_mx线性布局
			/**
			 * Root view inflated in onCreateView; its height is the full height given to each list
			 * while the bar is hidden.
			 */
			static View  parentView;
			static int BottomHeight=0;//底部的高度

			 
			static Handler          handler      = new Handler();
			int page               = 1;
			int        old                = -1;
			int        step               = -1;
			/**
			 * Charged total, including the discount on category prices, rebuilt by sum() and
			 * sum1().
			 */
			static double sum                           = 0;
			/**
			 * Undiscounted total, rebuilt by sum() and sum1(); ysum minus sum is the saving shown.
			 */
			static double ysum                           = 0;
			/**
			 * Count of chosen items across coupons and price variants; button1 and button2 refuse
			 * to continue while it is 0.
			 */
			static int  num                               = 0;
			double longitude = 0; // 经度
		    double latitude  = 0; // 纬度

			/**
			 * Group last scrolled to in the category list; the list moves only when newindex
			 * differs from it.
			 */
			int                  oldindex           = 0;
			/**
			 * Group currently at the top of the expandable list, set by onScroll.
			 */
			int  newindex           = 0;
			
			/**
			 * Index of the category whose id loadData passes to loadData2.
			 */
			int  i           = 0;
}
