/* Backend stand-in (stubs/server): m=Order actions that place and pay an order (the backend API doCommitOrder,
 * doGenAlipayConnStr, doPayInBalance, doPayOffline) and the web pay pages under IMGURl/Alipay/.
 * Orders are stored in table "orders" in the shared order record shape; each new order writes a message
 * to table "messages". Prices are checked against the menu ("foods") and coupons ("coupons") of the shop;
 * the balance is the user's "balance". Alipay itself is billing: nothing here marks an order paid by it. */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PayActions extends Actions {
	private final MenuActions menu;

	public PayActions(Store store) {
		super(store);
		menu = new MenuActions(store);
	}

	/** {user, token, business, paytype, waimai 0|1, ka_pay_way 1-4, address, tel, content, foods[], coupons[]}
	 * -> data = the stored order (state unpaid, or offline for ka_pay_way 3). */
	public Object doCommitOrder(JSONObject req) {
		JSONObject u = user(req, "user");
		if (u == null)
			return fail("请先登录");
		JSONObject shop = store.find("shops", "ka_uid", req.get("business"));
		if (shop == null)
			return fail("商家不存在");
		int waimai = req.getIntValue("waimai"), way = req.getIntValue("ka_pay_way");
		if (!allows(shop, way))
			return fail("商家不支持该付款方式");
		String address = text(req, "address"), tel = text(req, "tel");
		if (waimai == 1 && address.isEmpty())
			return fail("请填写地址！");
		int zk = shop.getIntValue("ka_zk") <= 0 || shop.getIntValue("ka_zk") > 100 ? 100 : shop.getIntValue("ka_zk");
		BigDecimal goods = BigDecimal.ZERO, saved = BigDecimal.ZERO;
		JSONArray foods = new JSONArray(), coupons = new JSONArray();
		for (Object o : lines(req, "foods")) {
			JSONObject line = (JSONObject) o, food = menu.findFood(shop.get("ka_uid"), line.get("id"));
			if (food == null || food.getIntValue("ka_stat") != 0)
				return fail("菜品已下架：" + line.getString("name"));
			String amt = amount(food, line.getString("unit"));
			BigDecimal price = money(MenuActions.price(amt)), youhui = price.multiply(BigDecimal.valueOf(zk))
					.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
			if (!near(line.get("price"), price) || !near(line.get("youhui"), youhui))
				return fail("菜品价格有误，请重新下单");
			JSONObject group = menu.groupOf(shop.get("ka_uid"), food.get("id"));
			JSONObject f = item(food.get("id"), food.getString("ka_name"), price, youhui, line.getIntValue("number"));
			f.put("flag", line.getString("flag") == null ? "" : line.getString("flag"));
			f.put("typeid", group.getIntValue("id"));
			f.put("unit", MenuActions.unit(amt));
			f.put("typename", group.getString("typename"));
			foods.add(f);
		}
		for (Object o : lines(req, "coupons")) {
			JSONObject line = (JSONObject) o, c = store.find("coupons", "id", line.get("id"));
			if (c == null || !Store.same(c.get("business"), shop.get("ka_uid")) || c.getIntValue("ka_stat") != 0)
				return fail("优惠已下架：" + line.getString("name"));
			BigDecimal price = money(c.getDoubleValue("ka_yamt")), youhui = money(c.getDoubleValue("ka_amt"));
			if (!near(line.get("price"), price) || !near(line.get("youhui"), youhui))
				return fail("优惠价格有误，请重新下单");
			coupons.add(item(c.get("id"), c.getString("ka_name"), price, youhui, line.getIntValue("number")));
		}
		for (JSONArray a : new JSONArray[] { foods, coupons })
			for (Object o : a) {
				goods = goods.add(total((JSONObject) o, "youhui"));
				saved = saved.add(total((JSONObject) o, "price")).subtract(total((JSONObject) o, "youhui"));
			}
		if (foods.isEmpty() && coupons.isEmpty())
			return fail("请选菜！");
		BigDecimal fare = waimai == 1 ? money(shop.getDoubleValue("ka_fare")) : BigDecimal.ZERO;
		if (waimai == 1 && goods.compareTo(money(shop.getDoubleValue("ka_send_amt"))) < 0)
			return fail("未达到起送金额" + money(shop.getDoubleValue("ka_send_amt")).toPlainString() + "元");
		JSONObject order = new JSONObject(true);
		order.put("id", store.nextId("orders"));
		order.put("user", u.getIntValue("id"));
		order.put("business", shop.getIntValue("ka_uid"));
		order.put("ka_waimai", waimai == 1 ? 1 : 0);
		order.put("paytype", way == 3 ? 1 : 0);
		order.put("ka_pay_way", way);
		order.put("address", address);
		order.put("tel", tel);
		order.put("content", text(req, "content"));
		order.put("foods", foods);
		order.put("coupons", coupons);
		order.put("ka_fare", fare.doubleValue());
		order.put("amount", goods.add(fare).doubleValue());
		order.put("ka_youhui", saved.doubleValue());
		order.put("state", way == 3 ? "offline" : "unpaid");
		order.put("commented", false);
		order.put("transfer_to", "");
		order.put("create_time", now());
		store.table("orders").add(order);
		if (!address.isEmpty())
			u.put("address", address);
		if (!tel.isEmpty())
			u.put("tel", tel);
		message(order, "您在" + shop.getString("ka_name") + "的订单已提交，金额" + money(order.getDoubleValue("amount"))
				+ "元" + (way == 3 ? "，请在消费时付款" : "，请尽快付款"));
		return ok("订单提交成功", copy(order));
	}

	/** {user, id, token} -> data = the Alipay order string of the unpaid order (paying happens at Alipay). */
	public Object doGenAlipayConnStr(JSONObject req) {
		JSONObject order = unpaid(req);
		if (order == null)
			return fail(refusal(req));
		JSONObject shop = store.find("shops", "ka_uid", order.get("business"));
		String s = "partner=\"stand-in\"&out_trade_no=\"" + order.get("id") + "\"&subject=\""
				+ (shop == null ? "订单" : shop.getString("ka_name")) + "\"&total_fee=\""
				+ money(order.getDoubleValue("amount")) + "\"";
		return ok("正在跳转支付宝", s + "&sign_type=\"MD5\"&sign=\"" + md5(s) + "\"");
	}

	/** {user, id, token} -> takes the order's amount from the balance and marks it paid; data = the order. */
	public Object doPayInBalance(JSONObject req) {
		JSONObject order = unpaid(req);
		if (order == null)
			return fail(refusal(req));
		JSONObject u = store.find("users", "id", order.get("user"));
		BigDecimal balance = money(u.getDoubleValue("balance")), amount = money(order.getDoubleValue("amount"));
		if (balance.compareTo(amount) < 0)
			return fail("余额不足，当前余额" + balance + "元");
		u.put("balance", balance.subtract(amount).doubleValue());
		order.put("state", "paid");
		order.put("ka_pay_way", 4);
		message(order, "订单已用余额支付" + amount + "元");
		return ok("支付成功", copy(order));
	}

	/** {user, token, id} -> the unpaid order is to be paid offline (on delivery); data = the order. */
	public Object doPayOffline(JSONObject req) {
		JSONObject order = unpaid(req);
		if (order == null)
			return fail(refusal(req));
		if (!allows(store.find("shops", "ka_uid", order.get("business")), 3))
			return fail("商家不支持线下付款");
		order.put("state", "offline");
		order.put("ka_pay_way", 3);
		order.put("paytype", 1);
		message(order, "订单已改为线下付款，金额" + money(order.getDoubleValue("amount")) + "元");
		return ok("已改为线下付款", copy(order));
	}

	/** The web pay page IMGURl/Alipay/chdwappay.php?id=&user=: the order and its amount; its button calls stub.jsMethod. */
	public String payPage(Map<String, String> q) {
		JSONObject order = store.find("orders", "id", q.get("id"));
		StringBuilder b = new StringBuilder();
		if (order == null || !Store.same(order.get("user"), q.get("user")))
			b.append("<p>订单不存在</p>");
		else {
			JSONObject shop = store.find("shops", "ka_uid", order.get("business"));
			b.append("<h3>").append(html(shop == null ? "" : shop.getString("ka_name"))).append("</h3><p>订单号：")
					.append(order.get("id")).append("</p><ul>");
			for (String k : new String[] { "foods", "coupons" })
				for (Object o : order.getJSONArray(k))
					b.append("<li>").append(html(((JSONObject) o).getString("name"))).append(" × ")
							.append(((JSONObject) o).get("number")).append("</li>");
			b.append("</ul><p>应付金额：￥").append(money(order.getDoubleValue("amount"))).append("</p>");
		}
		// The 完成 button only hands the order id to stub.jsMethod, and this page takes no money and
		// changes no order, unlike Alipay's own web payment page, which collects the payment.
		return page("网页支付", b + "<button onclick=\"window.stub.jsMethod('" + q.get("id") + "')\">完成</button>");
	}

	/** Fragment_Payweb's return page IMGURl/Alipay/call_back_url.php: its button calls stub.jsMethod. */
	public String callbackPage(Map<String, String> q) {
		return page("支付结果", "<p>支付结果以订单状态为准</p><button onclick=\"window.stub.jsMethod('back')\">返回</button>");
	}

	/** Shop's ka_pay_way: 1 all four ways, 2 all but offline (3), 3 offline only. */
	private static boolean allows(JSONObject shop, int way) {
		int p = shop == null ? 1 : shop.getIntValue("ka_pay_way");
		return way >= 1 && way <= 4 && (p == 2 ? way != 3 : p != 3 || way == 3);
	}

	/** The requesting user's unpaid order req.id, or null. */
	private JSONObject unpaid(JSONObject req) {
		JSONObject u = user(req, "user"), order = store.find("orders", "id", req.get("id"));
		return u != null && order != null && Store.same(order.get("user"), u.get("id"))
				&& "unpaid".equals(order.getString("state")) ? order : null;
	}

	private String refusal(JSONObject req) {
		JSONObject u = user(req, "user"), order = store.find("orders", "id", req.get("id"));
		return u == null ? "请先登录" : order == null || !Store.same(order.get("user"), u.get("id")) ? "订单不存在" : "该订单不是待付款订单";
	}

	/** The food's "price/unit" for the ordered unit (its first price when the unit is not given). */
	private static String amount(JSONObject food, String unit) {
		JSONArray amt = food.getJSONArray("ka_amt");
		for (int i = 0; unit != null && i < amt.size(); i++)
			if (MenuActions.unit(amt.getString(i)).equals(unit))
				return amt.getString(i);
		return amt.getString(0);
	}

	private static JSONObject item(Object id, String name, BigDecimal price, BigDecimal youhui, int number) {
		JSONObject f = new JSONObject(true);
		f.put("id", id);
		f.put("name", name);
		f.put("price", price.doubleValue());
		f.put("youhui", youhui.doubleValue());
		f.put("number", number);
		return f;
	}

	/** The request's array of order lines with a number above 0. */
	private static JSONArray lines(JSONObject req, String key) {
		JSONArray out = new JSONArray(), in = req.getJSONArray(key);
		for (int i = 0; in != null && i < in.size(); i++)
			if (in.getJSONObject(i).getIntValue("number") > 0)
				out.add(in.getJSONObject(i));
		return out;
	}

	private static BigDecimal total(JSONObject line, String key) {
		return money(line.getDoubleValue(key)).multiply(BigDecimal.valueOf(line.getIntValue("number")));
	}

	private static boolean near(Object sent, BigDecimal expected) {
		try {
			return new BigDecimal(String.valueOf(sent).trim()).subtract(expected).abs().compareTo(new BigDecimal("0.01")) < 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	static BigDecimal money(Double v) {
		return BigDecimal.valueOf(v == null ? 0 : v).setScale(2, RoundingMode.HALF_UP);
	}

	private static String text(JSONObject req, String key) {
		return req.getString(key) == null ? "" : req.getString(key).trim();
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}
}
