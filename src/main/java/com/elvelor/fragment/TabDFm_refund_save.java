/*
 * Form for editing the bank account a refund is paid to. onCreateView splits the comma-joined
 * account string passed under "json" into bank, branch and card-number fields. The submit button
 * joins the three fields back with commas and posts them for the order whose JSON came under
 * "order". Both extras are set by TabDFm_refund's Button01, and when that screen resumes its
 * onResume fetches the account again.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.msp.demo.Result;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TabDFm_refund_save extends Fragment_general{

	View v;
	public static final String TAG = "alipay-sdk";

	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	JSONObject o;
	String result;
	JSONArray ja = new JSONArray();
	

	int page = 1;
	int snum =0;
	Double sum = 0d;
	
@ViewInject(R.id.editText1)
EditText bankInput;
@ViewInject(R.id.editText2)
EditText branchInput;
@ViewInject(R.id.editText3)
EditText cardNumberInput;
@ViewInject(R.id.more_shareMsg)
TextView more_shareMsg;

@ViewInject(R.id.ka_yamt)
TextView ka_yamt;

@ViewInject(R.id.coupons_count)
TextView coupons_count;



@ViewInject(R.id.paytype)
LinearLayout paytype;

int[] checkboxid={R.id.checkBox1,R.id.CheckBox2};
CheckBox[] checkbox;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
							 Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_refund_save,
				parentView, false);
		ViewUtils.inject(this, v);


		// transfer_to here is whatever the refund screen had fetched, possibly an empty string.
		transfer_to = getActivity().getIntent().getExtras().getString(
				"json");
		// ka_pay_way is never assigned in this class and stays 0, so the else branch is the one
		// that runs.
		if (ka_pay_way==2&&transfer_to.equals("")){

		}else{
			// Parts are read in the order bank, branch, card number. "A,B,123" fills all three
			// fields. "A,B" fills the first two, then index 2 throws and the card field stays
			// blank. An empty string sets the bank field to empty before index 1 throws, and a
			// null value throws at once; every exception is swallowed.
			try{
				bankInput.setText(transfer_to.split(",")[0]);
				branchInput.setText(transfer_to.split(",")[1]);
				cardNumberInput.setText(transfer_to.split(",")[2]);
			}catch (Exception e){

			}
		}
		return v;
	}
	

int ka_pay_way = 0;

	String transfer_to;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY: {
				Toast.makeText(getActivity(), resultObj.getResult(),
						Toast.LENGTH_SHORT).show();

				if (getActivity().getIntent().getExtras().
						containsKey("type")){
					getActivity().finish();
				}else{
					Bundle b =  new Bundle();
					b.putString("json", data.toString());
					CommonUtil.goCommongActivity(getActivity(), "订单信息", "TabDFm_order_list_detailed", b);
				}
				Toast.makeText(getActivity(), resultObj.getResult(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case RQF_LOGIN:
				Toast.makeText(getActivity(), resultObj.getResult(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	JSONObject data;

	
	@OnClick(R.id.button_registerUser)
	public void button_registerUser(View view) {


		
		JSONObject jo = new JSONObject();
		
		// Joins the fields with commas in the same order onCreateView splits them, so a saved
		// value loads back into the same fields; a comma typed inside a field would shift the
		// parts on the next load.
		jo.put("detail", bankInput.getText().toString()+","+branchInput.getText().toString()+","+cardNumberInput.getText().toString());
		// The order id comes from the "order" extra, because "json" here carries the account
		// string, not the order.
		jo.put("order_id", JSONObject.parseObject(getActivity().getIntent().getExtras().getString("order")).getString("id"));
		jo.put("user", app.getCurrentUser().getId());
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));


		// After any successful reply the info text is shown and the activity closes, whatever the
		// status.
		new BaiduCloudHttpUtils(getActivity()) {
			public void onSuccess(JSONObject j) {
				Toast.makeText(getActivity(), j.getString("info"), Toast.LENGTH_LONG).show();
				int ret = j.getInteger("status");
				
				getActivity().finish();

				
			}
		}.getWebData(jo,
				AmltApplication.URl + "?g=CustomerApp&m=Order&a=doSetRefundAcc");

	}


}
