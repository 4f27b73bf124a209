/* Stand-in for the Alipay demo's Result (not served by any registry): turns a pay() answer into the message shown to the user. */
package com.alipay.android.msp.demo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Result {

	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

	private final String status;

	public Result(String answer) {
		Matcher m = STATUS.matcher(answer == null ? "" : answer);
		status = m.find() ? m.group(1).trim() : "";
	}

	public String getResult() {
		if ("9000".equals(status))
			return "支付成功";
		if ("8000".equals(status))
			return "正在处理中";
		if ("4000".equals(status))
			return "订单支付失败";
		if ("6001".equals(status))
			return "用户中途取消";
		if ("6002".equals(status))
			return "网络连接出错";
		return "支付失败";
	}
}
