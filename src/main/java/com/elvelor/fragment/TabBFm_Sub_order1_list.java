/*
 * Lets the user pick how to pay for an order and then submits the order or its payment.
 * onCreateView reads the order JSON from the host activity's "json" extra and wires four
 * checkbox/row pairs into one single-choice selector stored in ka_pay_way (1–4). It then fetches
 * the user's profile to prefill address and phone and to limit which pay options are shown.
 * button2 takes one of two paths: with no "type" extra it commits a new order and then pays it;
 * with a "type" extra it pays the existing order directly. Alipay results come back through
 * mHandler, which reads the data field set before payment starts.
 */
package com.elvelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.demo.Result;
import com.baidu.location.BDLocation;
import com.elvelor.AmltApplication;
import com.elvelor.PayWebActivity;
import com.elvelor.R;
import com.elvelor.Util.BMapUtil;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TabBFm_Sub_order1_list extends Fragment_general {

	@ViewInject(R.id.more_shareMsg)
	TextView more_shareMsg;
	@ViewInject(R.id.ka_yamt)
	TextView ka_yamt;
	@ViewInject(R.id.paytype)
	LinearLayout paytype;
	@ViewInject(R.id.editText1)
	EditText editText1;
	@ViewInject(R.id.editText2)
	EditText editText2;
	@ViewInject(R.id.editText3)
	EditText editText3;
	@ViewInject(R.id.textView6)
	TextView textView6;
	@ViewInject(R.id.ll1)
	LinearLayout ll1;
	@ViewInject(R.id.ll2)
	LinearLayout ll2;
	@ViewInject(R.id.coupons_count)
	TextView coupons_count;

	/**
	 * Order line items from the order JSON's "data" array; it is filled only when there is no
	 * "type" extra, so in the other case it stays empty.
	 */
	JSONArray ja = new JSONArray();

	/**
	 * Message codes for mHandler; only RQF_PAY is ever posted, by the payment threads.
	 */
	private static final int RQF_LOGIN = 2;
	private static final int RQF_PAY = 1;
	public static final String TAG = "alipay-sdk";
	String result;
	int page = 1;
	int snum = 0;
	Double sum = 0.0;
	JSONObject o;
	/**
	 * checkbox and relativeLayout run parallel to checkboxid and RelativeLayoutid, so index i in
	 * each refers to the same pay option and ka_pay_way equals i + 1.
	 */
	CheckBox[] checkbox;
	int[] checkboxid = { R.id.checkBox1, R.id.CheckBox2, R.id.CheckBox3,
			R.id.CheckBox4 };
	RelativeLayout[] relativeLayout;
	int[] RelativeLayoutid = { R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4 };
	/**
	 * Selected pay option, 1 to 4, used as checkbox[ka_pay_way - 1]; it must stay within that
	 * range once onCreateView has set its default.
	 */
	int ka_pay_way = 0;
	View parentView;
	/**
	 * Order id taken from the order JSON; it is sent with the profile request and used in the web
	 * pay URL for existing orders.
	 */
	int oid = 0;
	/**
	 * Order object that mHandler serializes into the detail screen; set from the commit response,
	 * or to the request object when paying an existing order.
	 */
	JSONObject data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The @ViewInject fields resolve against parentView, so injection has to come after
		// inflation.
		parentView = inflater.inflate(R.layout.fragment_order1, container, false);

		ViewUtils.inject(this, parentView);

		// The host activity must pass a "json" extra; every later read of the order goes through
		// o.
		o = JSONObject.parseObject(getActivity().getIntent().getExtras()
				.getString("json"));

		oid = o.getIntValue("id");
		// Orders whose ka_waimai is 0 hide the address and phone rows.
		if (o.getIntValue("ka_waimai") == 0) {
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
		}

		checkbox = new CheckBox[checkboxid.length];
		for (int i = 0; i < checkboxid.length; i++) {

			CheckBox cb = (CheckBox) parentView.findViewById(checkboxid[i]);
			checkbox[i] = cb;

		}
		relativeLayout = new RelativeLayout[RelativeLayoutid.length];
		for (int i = 0; i < RelativeLayoutid.length; i++) {

			RelativeLayout rl = (RelativeLayout) parentView
					.findViewById(RelativeLayoutid[i]);
			relativeLayout[i] = rl;

		}
		// Tapping a checkbox or its row clears all four boxes and then checks the tapped one,
		// which gives radio-button behaviour; for example, tapping the third row sets ka_pay_way
		// to 3.
		for (int i = 0; i < checkboxid.length; i++) {

			CheckBox cb = checkbox[i];
			final int index = i;
			cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < checkboxid.length; i++) {
						checkbox[i].setChecked(false);
					}
					ka_pay_way = index + 1;
					Log.i("checkbox", "checkbox:" + ka_pay_way);

					// Needed because the loop above also unchecked this box.
					cb.setChecked(true);
				}
			});

		}
		for (int i = 0; i < RelativeLayoutid.length; i++) {
			CheckBox cb = checkbox[i];
			RelativeLayout rb = relativeLayout[i];
			final int index = i;
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < checkboxid.length; i++) {

						checkbox[i].setChecked(false);
					}
					ka_pay_way = index + 1;

					cb.setChecked(true);
				}
			});

		}
		// The first option is the default unless a ka_waimai order or the profile response
		// overrides it.
		ka_pay_way = 1;
		checkbox[0].setChecked(true);
		// A "type" extra means an existing order is being paid, so the dish summary is hidden and
		// ja stays empty; otherwise the item count and formatted total are shown.
		if (getActivity().getIntent().getExtras().containsKey("type")) {
			paytype.setVisibility(View.GONE);
		} else {
			ja = o.getJSONArray("data");
			Double ka_zk = o.getDouble("ka_zk") / 10;
			if (ka_zk == 0 || ka_zk == 10) {
				ka_zk = 1.0;
			}
			more_shareMsg.setText(o.getString("num") + "份菜品");
			ka_yamt.setText("￥"
					+ StringUtils.FormatMoney(o.getDouble("sum")));
		}

		// Orders with a nonzero ka_waimai preselect the third option instead of the first.
		if (o.getIntValue("ka_waimai") != 0) {
			ka_pay_way = 3;
			checkbox[0].setChecked(false);
			checkbox[2].setChecked(true);
		}
		// Profile request body: user id, a token that is the MD5 of the stored password, the order
		// id and the order's business id.
		JSONObject jo = new JSONObject();
		jo.put("id", app.getCurrentUser().getId());
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		jo.put("oid", oid);
		jo.put("business", o.getString("businessID"));
		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void onSuccess(JSONObject jo) {
				// Any status other than -1 counts as success and fills in address, phone and
				// account balance.
				if (jo.getInteger("status") != -1) {

					editText1.setText(jo.getJSONObject("data").getString(
							"user_address"));
					editText2.setText(jo.getJSONObject("data").getString(
							"user_tel"));
					textView6.setText("您的账户还有 "
							+ jo.getJSONObject("data")
									.getString("user_repayment") + " 元");

					// biz_ka_pay_way limits the options: 1 shows all four rows, 2 hides the third,
					// and 3 shows only the third. Any other value leaves visibility as the layout
					// sets it.
					switch (jo.getJSONObject("data").getInteger(
							"biz_ka_pay_way")) {
					case 1:
						for (int i = 0; i < RelativeLayoutid.length; i++) {
							RelativeLayout rl = (RelativeLayout) parentView
									.findViewById(RelativeLayoutid[i]);

							rl.setVisibility(View.VISIBLE);

						}
						checkbox[ka_pay_way - 1].setChecked(true);
						break;
					case 2:
						for (int i = 0; i < RelativeLayoutid.length; i++) {
							RelativeLayout rl = (RelativeLayout) parentView
									.findViewById(RelativeLayoutid[i]);
							if (i != 2) {
								rl.setVisibility(View.VISIBLE);
							} else {
								rl.setVisibility(View.GONE);
							}
						}
						// If the third option was preselected but is now hidden, selection falls
						// back to the first option.
						if (ka_pay_way == 3) {
							checkbox[2].setChecked(false);
							ka_pay_way = 1;
						}
						checkbox[ka_pay_way - 1].setChecked(true);
						break;
					case 3:
						for (int i = 0; i < RelativeLayoutid.length; i++) {
							RelativeLayout rl = (RelativeLayout) parentView
									.findViewById(RelativeLayoutid[i]);
							if (i != 2) {
								rl.setVisibility(View.GONE);
							} else {
								rl.setVisibility(View.VISIBLE);
							}
						}

						// Unchecks whatever was selected and forces option 3; for example, with
						// ka_pay_way 1, checkbox[0] is cleared and checkbox[2] is checked.
						checkbox[ka_pay_way - 1].setChecked(false);
						ka_pay_way = 3;
						checkbox[2].setChecked(true);
						break;
					default:

						break;
					}

					Log.i("checkbox", "o:" + jo.getJSONObject("data").getInteger("biz_ka_pay_way"));
				}
			}
		}.getWebData(jo, AmltApplication.URl
				+ "?g=CustomerApp&m=User&a=getProfile");

		return parentView;
	}

	/**
	 * Handles the alipay sdk pay result.
	 * 
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be the raw string returned by AliPay.pay; Result parses it into the
			// text shown in the toast.
			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				Toast.makeText(getActivity(), resultObj.getResult(),
						Toast.LENGTH_SHORT).show();

				// An existing-order payment just closes the screen. A new order opens the order
				// detail for data and closes this activity and the order list activity. If closing
				// throws, the error is swallowed.
				if (getActivity().getIntent().getExtras()
						.containsKey("type")) {
					getActivity().finish();
					break;
				}
				Bundle b = new Bundle();
				b.putString("json", data.toString());
				CommonUtil.goCommongActivity(getActivity(), "订单信息",
						"TabDFm_order_list_detailed", b);
				try {
					getActivity().finish();
					TabBFm_Sub_ordee_list.act.finish();
				} catch (Exception e) {
					break;
				}

				break;
			case RQF_LOGIN:

				break;

			// Unknown codes return without a toast; RQF_PAY and RQF_LOGIN both reach the toast
			// after the switch.
			default:
				return;
			}
			Toast.makeText(getActivity(), resultObj.getResult(),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Starts a location lookup and, when a fix arrives, copies the application's address string
	 * into the address field, after super.onReceive has handled the fix.
	 */
	@SuppressWarnings("deprecation")
	@OnClick(R.id.imageView1)
	public void imageView1(View v) {

		new BMapUtil(getActivity()) {

			@Override
			public void onReceive(BDLocation location) {
				super.onReceive(location);
				editText1.setText(app.getAddrStr());
			}
		}.getMapData();

	}

	@OnClick(R.id.button2)
	public void button2(View v) {
		// An address is required only for new orders whose ka_waimai is 1; existing-order payments
		// skip the check.
		if (!getActivity().getIntent().getExtras().containsKey("type")
				&& o.getInteger("ka_waimai") == 1
				&& editText1.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "请填写地址！", Toast.LENGTH_LONG).show();
		} else {
			JSONArray foods = new JSONArray();

			JSONArray coupons = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("user", app.getCurrentUser().getId());
			jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));

			if (!getActivity().getIntent().getExtras()
					.containsKey("type")) {

				// Splits the order lines: entries with yhq == 1 go to coupons, with the discount
				// taken from ka_yamta; all other entries go to foods with their type and unit
				// fields.
				for (int i = 0; i < ja.size(); i++) {
					// This local o shadows the field only inside the loop; the reads after the
					// loop use the order JSON again.
					JSONObject o = ja.getJSONObject(i);
					if (o.getIntValue("yhq") == 1) {
						JSONObject co = new JSONObject();
						co.put("id", o.getString("id"));
						co.put("name", o.getString("ka_name"));
						co.put("price", o.getString("ka_yamt"));
						co.put("youhui", o.getString("ka_yamta"));
						co.put("number", o.getString("num"));
						coupons.add(co);
					} else {
						JSONObject fo = new JSONObject();
						fo.put("id", o.getString("id"));
						fo.put("name", o.getString("ka_name"));
						fo.put("price", o.getString("ka_yamt"));
						fo.put("youhui", o.getString("youhui"));
						fo.put("number", o.getString("num"));
						fo.put("flag", o.getString("flag"));
						fo.put("typeid", o.getString("typeid"));
						fo.put("unit", o.getString("unit"));
						fo.put("typename", o.getString("typename"));

						foods.add(fo);
					}
				}
				jo.put("user", app.getCurrentUser().getId());
				jo.put("business", o.getString("businessID"));
				jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
				// The server's paytype is 1 only for option 3 and 0 for every other option.
				if (ka_pay_way == 3) {
					jo.put("paytype", 1);
				} else {
					jo.put("paytype", 0);
				}
				jo.put("waimai", o.getString("waimai"));
				jo.put("flag", o.getString("flag"));
				jo.put("foods", foods);
				jo.put("coupons", coupons);
				jo.put("address", editText1.getText());
				jo.put("tel", editText2.getText());
				jo.put("content", editText3.getText());
				jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
				// Overwrites the "waimai" put above, so the order's ka_waimai value is the one
				// sent.
				jo.put("waimai", o.getString("ka_waimai"));
				jo.put("ka_pay_way", ka_pay_way);

				new BaiduCloudHttpUtils(getActivity()) {

					@Override
					public void onSuccess(JSONObject jo) {
						Toast.makeText(getActivity(), jo.getString("info"),
								Toast.LENGTH_LONG).show();
						// After a successful commit, data holds the new order and jo1 is the
						// payment request keyed by that order's id.
						if (jo.getInteger("status") != -1) {
							data = jo.getJSONObject("data");

							JSONObject jo1 = new JSONObject();
							jo1.put("user", app.getCurrentUser().getId());
							jo1.put("id", data.getIntValue("id"));
							jo1.put("token",
									StringUtils.MD5(app.getCurrentUser()
											.getPsw()));
							// Option 1 requests an Alipay connection string and pays through the
							// SDK; 2 opens a web pay page; 3 goes straight to the order detail; 4
							// pays from the balance and then shows the detail.
							switch (ka_pay_way) {

							case 1:

								new BaiduCloudHttpUtils(getActivity()) {

									@Override
									public void onSuccess(JSONObject jo) {

										Toast.makeText(getActivity(),
												jo.getString("info"),
												Toast.LENGTH_LONG).show();
										if (jo.getInteger("status") != -1) {
											// The blocking AliPay.pay call runs on its own thread,
											// and its result is posted to mHandler, which delivers
											// it on the thread that created the fragment.
											new Thread() {
												@Override
												public void run() {
													AliPay alipay = new AliPay(
															getActivity(),
															mHandler);

													Log.i(TAG, "data = "
															+ jo.getString(
																	"data"));
													result = alipay
															.pay(jo.getString(
																	"data"));

													Log.i(TAG, "result = "
															+ result + "data = "
															+ jo.getString("data"));
													Message msg = new Message();
													msg.what = RQF_PAY;
													msg.obj = result;
													mHandler.sendMessage(msg);
												}
											}.start();
										}
									}

								}.getWebData(jo1,
										AmltApplication.URl
												+ "?g=CustomerApp&m=Order&a=doGenAlipayConnStr");

								break;
							case 2:
								Bundle b = new Bundle();
								b.putString("json", jo.getString("data")
										.toString());
								// The web pay page URL is built from IMGURl plus the new order id
								// and the user id.
								b.putString("url", AmltApplication.IMGURl
										+ "/Alipay/chdwappay.php?id="
										+ data.getIntValue("id") + "&user="
										+ app.getCurrentUser().getId());

								Intent intent1 = new Intent(getActivity()
										.getApplicationContext(),
										PayWebActivity.class);
								intent1.putExtras(b);
								
								startActivity(intent1);
								getActivity().finish();
								break;
							case 3:

								Bundle b3 = new Bundle();
								b3.putString("json", jo.getString("data")
										.toString());
								CommonUtil.goCommongActivity(getActivity(),
										"订单信息", "TabDFm_order_list_detailed", b3);
								try {
									getActivity().finish();
									TabBFm_Sub_ordee_list.act.finish();
								} catch (Exception e) {

								}
								break;
							case 4:
								new BaiduCloudHttpUtils(getActivity()) {

									@Override
									public void onSuccess(JSONObject jo) {

										Toast.makeText(getActivity(),
												jo.getString("info"),
												Toast.LENGTH_LONG).show();
										if (jo.getInteger("status") != -1) {
											Bundle b = new Bundle();
											b.putString("json",
													jo.getString("data")
															.toString());
											CommonUtil
													.goCommongActivity(
															getActivity(),
															"订单信息",
															"TabDFm_order_list_detailed",
															b);
											try {
												getActivity().finish();
												TabBFm_Sub_ordee_list.act.finish();
											} catch (Exception e) {

											}
										}
									}

								}.getWebData(jo1,
										AmltApplication.URl
												+ "?g=CustomerApp&m=Order&a=doPayInBalance");

								break;

							default:
								break;
							}
						}
					}

				}.getWebData(jo, AmltApplication.URl
						+ "?g=CustomerApp&m=Order&a=doCommitOrder");
			} else {
				// Existing-order path: the request carries the user and the order id from o. data
				// is set to this request so mHandler has an object, although with a "type" extra
				// mHandler only finishes the activity.
				jo.put("user", app.getCurrentUser().getId());
				jo.put("id", o.getIntValue("id"));
				data = jo;
				Log.i("ssize", "ja:" + o.toString());
				paytype.setVisibility(View.GONE);

				switch (ka_pay_way) {

				case 1:

					new BaiduCloudHttpUtils(getActivity()) {

						@Override
						public void onSuccess(JSONObject jo) {

							Toast.makeText(getActivity(), jo.getString("info"),
									Toast.LENGTH_LONG).show();
							if (jo.getInteger("status") != -1) {
								new Thread() {
									@Override
									public void run() {
										AliPay alipay = new AliPay(
												getActivity(), mHandler);

										// Backslashes are stripped from the connection string
										// before paying; the new-order path passes the string
										// unchanged.
										String data = jo.getString("data")
												.replace("\\", "");
										// 调用支付接口
										String result = alipay.pay(data);

										Message msg = new Message();
										msg.what = RQF_PAY;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								}.start();
							}
						}

					}.getWebData(jo, AmltApplication.URl
							+ "?g=CustomerApp&m=Order&a=doGenAlipayConnStr");

					break;
				case 2:

					Bundle b2 = new Bundle();
					// Uses oid, the id read in onCreateView, because no new order is created on
					// this path.
					b2.putString("url", AmltApplication.IMGURl
							+ "/Alipay/chdwappay.php?id=" + oid + "&user="
							+ app.getCurrentUser().getId());

					Intent intent2 = new Intent(getActivity()
							.getApplicationContext(), PayWebActivity.class);
					intent2.putExtras(b2);
					startActivity(intent2);
					getActivity().finish();
					break;
				case 3:

					// Offline and balance payments on an existing order just close the screen
					// after a successful response.
					new BaiduCloudHttpUtils(getActivity()) {

						@Override
						public void onSuccess(JSONObject jo) {
							Toast.makeText(getActivity(), jo.getString("info"),
									Toast.LENGTH_LONG).show();
							if (jo.getInteger("status") != -1) {
								getActivity().finish();
							}
						}

					}.getWebData(jo, AmltApplication.URl
							+ "?g=CustomerApp&m=Order&a=doPayOffline");

					break;
				case 4:
					jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
					new BaiduCloudHttpUtils(getActivity()) {

						@Override
						public void onSuccess(JSONObject jo) {
							Toast.makeText(getActivity(), jo.getString("info"),
									Toast.LENGTH_LONG).show();
							if (jo.getInteger("status") != -1) {
								getActivity().finish();
							}
						}

					}.getWebData(jo, AmltApplication.URl
							+ "?g=CustomerApp&m=Order&a=doPayInBalance");

					break;

				default:
					break;
				}
			}
		}
	}

}
