/*
 * Fragment screen for refunding an order. onCreateView reads the order JSON from the launching
 * intent and wires two mutually exclusive checkboxes that choose the refund way. onResume asks the
 * server for the refund account stored for that order, and the submit button posts the refund. Two
 * fields tie these steps together: ka_pay_way holds the chosen way (1 or 2), and transfer_to holds
 * the fetched account. The submit handler needs transfer_to when way 2 is chosen, and Button01
 * passes it on to the account-edit screen.
 */
package com.elvelor.fragment;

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

public class TabDFm_refund extends Fragment_general{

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
EditText editText1;
@ViewInject(R.id.editText2)
EditText editText2;
@ViewInject(R.id.editText3)
EditText editText3;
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

		v = inflater.inflate(R.layout.fragment_refund,
				parentView, false);
		ViewUtils.inject(this, v);
		// Keeps the launching order JSON in o so Button01 can later forward it, with a type field
		// added, to the account screen.
		o = JSONObject.parseObject(getActivity().getIntent().getExtras().getString(
				"json"));
		checkbox=new CheckBox [checkboxid.length];
		for (int i = 0; i < checkboxid.length; i++) {
			checkbox[i]=(CheckBox)v.findViewById(checkboxid[i]);
		}
		
    	// Each listener acts like a radio group: it clears every box and then checks the clicked
    	// one, so exactly one stays checked. index is copied into a final local because the
    	// anonymous listener can only capture final values.
    	for (int i = 0; i < checkboxid.length; i++) {
    		final CheckBox cb = checkbox[i];
    		final int        index = i;
    		
    		cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	for (int i = 0; i < checkboxid.length; i++) {
            			checkbox[i].setChecked(false);
            			
            		}
                	// Maps the box position to the refund way: the first box gives 1 and the
                	// second gives 2, matching the cases in button_registerUser's switch.
                	ka_pay_way = index+1;

        			Log.i("checkbox", "checkbox:" + ka_pay_way);
            		cb.setChecked(true);
                }
        	});
    		// Sets the way to 1 on every view creation so it agrees with the first box being
    		// checked just below, whatever value an earlier view left behind.
    		ka_pay_way = 1;
        	}
    	checkbox[0].setChecked(true);

		
		return v;
	}
	

/**
 * Refund way chosen by the checkboxes; onCreateView replaces the initial 0 with 1 before any box
 * can be clicked.
 */
int ka_pay_way = 0;
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, not just once, so coming back from the account-edit screen fetches
		// the account again and picks up a newly saved card.
		JSONObject jo = JSONObject.parseObject(getActivity().getIntent().getExtras().getString(
				"json"));
		jo.put("detail", "退到余额");
		jo.put("order_id", jo.getString("id"));
		jo.put("user", app.getCurrentUser().getId());
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		new BaiduCloudHttpUtils(getActivity()) {
			public void onSuccess(JSONObject j) {
				int ret = j.getInteger("status");
				// A data value of "0" leaves transfer_to unchanged (empty at first), and that
				// empty value is what makes submit with way 2 stop at a toast.
				if(!"0".equals(j.getString("data")))
					transfer_to  = j.getString("data");
				

				
			}
		}.getWebData(jo,
				AmltApplication.URl + "?g=CustomerApp&m=Order&a=getRefundAcc");

	}
	/**
	 * Starts as an empty string rather than null so the equals("") test in button_registerUser
	 * works before the fetch has answered.
	 */
	String transfer_to="";

	
	@OnClick(R.id.Button01)
	public void Button01(View view) {
		Bundle b =  new Bundle();

		
		o.put("type", 1);
		// The account-edit screen reads "json" to prefill its three fields and "order" to find the
		// order id, so both keys must be set.
		b.putString("json", transfer_to);
		b.putString("order", o.toString());
		b.putString("type", "1");
		CommonUtil.goCommongActivity(getActivity(), "银行卡设置", "TabDFm_refund_save", b);
	}	
	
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


		// Rebuilt from the intent rather than reusing o, so the type field that Button01 adds to o
		// does not reach the refund request.
		JSONObject jo = JSONObject.parseObject(getActivity().getIntent().getExtras().getString(
				"json"));
		jo.put("detail", "");
		jo.put("order_id", jo.getString("id"));
		jo.put("user", app.getCurrentUser().getId());
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		
		// With way 2 and no account yet, only a toast is shown and no request is sent; way 1 never
		// needs an account.
		if (ka_pay_way==2&&transfer_to.equals("")){
			Toast.makeText(getActivity(), "请设置银行卡", Toast.LENGTH_LONG).show();
		}else{
			switch (this.ka_pay_way) {
			case 1:
				jo.put("transfer_to", "");
				break;
			case 2:
				jo.put("transfer_to", transfer_to);
				break;
			default:
				break;
			}

		// On success the server's info text is shown and the hosting activity closes; the status
		// value plays no part in that.
		new BaiduCloudHttpUtils(getActivity()) {
			public void onSuccess(JSONObject j) {
				Toast.makeText(getActivity(), j.getString("info"), Toast.LENGTH_LONG).show();
				int ret = j.getInteger("status");
				getActivity().finish();

				
			}
		}.getWebData(jo,
				AmltApplication.URl + "?g=CustomerApp&m=Order&a=doCommitRefund");
		}
	}


}
