/* Backend stand-in (stubs/server): m=Order actions for the order lists, counts and detail, cancelling and
 * refunds (the backend API "m=Order"). Orders are the shared records of table "orders", joined with
 * their shop (table "shops", by ka_uid). The refund bank account is kept per user in users.refund_acc;
 * cancelling and refunding write a message linked to the order (table "messages"). */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class OrderListActions extends Actions {
	private static final int PAGE = 10;

	public OrderListActions(Store store) {
		super(store);
	}

	/** {user, token, type 1|2|3[, page]} -> data.rows = the user's orders of that type, newest first. */
	public Object getOrderList(JSONObject req) {
		JSONObject u = user(req, "user");
		if (u == null)
			return fail("请先登录");
		int type = req.getIntValue("type");
		JSONArray rows = new JSONArray();
		for (Object o : orders(u.get("id")))
			if (type > 0 && type((JSONObject) o) == type)
				rows.add(row((JSONObject) o));
		return rowsPage(rows, req, PAGE, "没有订单");
	}

	/** {user, token} -> data {unpaid_ordercount, paid_ordercount, finish_ordercount, unread_msg_count}. */
	public Object getOrderCount(JSONObject req) {
		JSONObject u = user(req, "user");
		if (u == null)
			return fail("请先登录");
		int[] n = new int[4];
		for (Object o : orders(u.get("id")))
			n[type((JSONObject) o)]++;
		JSONObject data = new JSONObject(true);
		data.put("unpaid_ordercount", n[1]);
		data.put("paid_ordercount", n[2]);
		data.put("finish_ordercount", n[3]);
		data.put("unread_msg_count", unreadCount(u.get("id")));
		return ok(data);
	}

	/** {id (order), user, token, ...} -> data {business: shop row, order: order row, opt_btn_code}. */
	public Object getOrderDetail(JSONObject req) {
		JSONObject u = user(req, "user");
		JSONObject order = u == null ? null : own(u, req.get("id"));
		JSONObject shop = order == null ? null : store.find("shops", "ka_uid", order.get("business"));
		if (shop == null)
			return fail(u == null ? "请先登录" : order == null ? "订单不存在" : "商家不存在");
		JSONObject business = copy(shop);
		business.put("distance", distance(req, shop.getString("ka_location")));
		JSONObject row = row(order);
		JSONObject data = new JSONObject(true);
		data.put("business", business);
		data.put("order", row);
		data.put("opt_btn_code", row.getString("opt_btn_code"));
		return ok(data);
	}

	/** {order_id, user, token} -> cancels an unpaid or pay-on-delivery order; -2 once the shop accepted it. */
	public Object doCancelOrder(JSONObject req) {
		JSONObject u = user(req, "user");
		JSONObject order = u == null ? null : own(u, req.get("order_id"));
		if (order == null)
			return fail(u == null ? "请先登录" : "订单不存在");
		String state = order.getString("state");
		if ("accepted".equals(state))
			return envelope(-2, "商家已接受订单，请联系商家取消", row(order));
		if ("paid".equals(state))
			return fail("订单已付款，请申请退款");
		if (!"unpaid".equals(state) && !"offline".equals(state))
			return fail("订单不能取消");
		order.put("state", "cancelled");
		message(order, "您的订单" + order.get("id") + "已取消。");
		return ok("订单已取消", row(order));
	}

	/** {user, token, ...} -> data = the user's refund account "bank,branch,account", or "0" when none. */
	public Object getRefundAcc(JSONObject req) {
		JSONObject u = user(req, "user");
		if (u == null)
			return fail("请先登录", "0");
		String acc = u.getString("refund_acc");
		return ok(acc == null || acc.isEmpty() ? "0" : acc);
	}

	/** {detail:"bank,branch,account", order_id (the order being refunded), user, token} -> stores the
	 * user's refund account. */
	public Object doSetRefundAcc(JSONObject req) {
		JSONObject u = user(req, "user");
		if (u == null)
			return fail("请先登录");
		if (own(u, req.get("order_id")) == null)
			return fail("订单不存在");
		String acc = account(req.getString("detail"));
		if (acc == null)
			return fail("请填写开户银行、支行和账号");
		u.put("refund_acc", acc);
		return ok("银行卡设置成功", acc);
	}

	/** {order_id, user, token, transfer_to: "" (to the balance) | "bank,branch,account"} -> refunds a paid order. */
	public Object doCommitRefund(JSONObject req) {
		JSONObject u = user(req, "user");
		JSONObject order = u == null ? null : own(u, req.get("order_id"));
		if (order == null)
			return fail(u == null ? "请先登录" : "订单不存在");
		if (!"paid".equals(order.getString("state")) && !"accepted".equals(order.getString("state")))
			return fail("该订单不能退款");
		String to = req.getString("transfer_to") == null ? "" : req.getString("transfer_to").trim();
		String acc = to.isEmpty() ? "" : account(to);
		if (acc == null)
			return fail("请设置银行卡");
		double amount = order.getDoubleValue("amount");
		String info;
		if (acc.isEmpty()) {
			u.put("balance", Math.round((u.getDoubleValue("balance") + amount) * 100) / 100.0);
			info = "退款成功，" + fmt(amount) + "元已退到账户余额";
		} else
			info = "退款申请已提交，" + fmt(amount) + "元将退到银行卡" + acc.substring(acc.lastIndexOf(',') + 1);
		order.put("state", "refunded");
		order.put("transfer_to", acc);
		message(order, info);
		return ok(info, row(order));
	}

	/** List type of an order: 1 unpaid, 2 paid/offline/accepted, 3 consumed, 0 none. */
	static int type(JSONObject order) {
		switch (String.valueOf(order.getString("state"))) {
		case "unpaid":
			return 1;
		case "paid":
		case "offline":
		case "accepted":
			return 2;
		case "consumed":
			return 3;
		default:
			return 0;
		}
	}

	/** The order as a list row / detail order: the record without foods/coupons, plus shop name, item lists
	 * ka_detail {name,num,youhui,flag} and ka_detail1 {name,youhui,num,detail[{name,num}]}, and the button. */
	JSONObject row(JSONObject order) {
		JSONObject r = copy(order);
		r.remove("foods");
		r.remove("coupons");
		JSONObject shop = store.find("shops", "ka_uid", order.get("business"));
		r.put("ka_name", shop == null ? "" : shop.getString("ka_name"));
		JSONArray detail = new JSONArray();
		for (Object o : list(order, "foods")) {
			JSONObject f = (JSONObject) o, d = new JSONObject(true);
			d.put("name", f.getString("name"));
			d.put("num", f.getIntValue("number"));
			d.put("youhui", f.getDoubleValue("youhui"));
			d.put("flag", flags(f.getString("flag")));
			detail.add(d);
		}
		r.put("ka_detail", detail);
		JSONArray detail1 = new JSONArray();
		for (Object o : list(order, "coupons")) {
			JSONObject c = (JSONObject) o, d = new JSONObject(true);
			d.put("name", c.getString("name"));
			d.put("youhui", c.getDoubleValue("youhui"));
			d.put("num", c.getIntValue("number"));
			JSONObject coupon = store.find("coupons", "id", c.get("id"));
			JSONArray parts = new JSONArray();
			if (coupon != null && coupon.getJSONArray("ka_detail") != null)
				for (Object p : coupon.getJSONArray("ka_detail")) {
					JSONObject part = new JSONObject(true);
					part.put("name", ((JSONObject) p).getString("name"));
					part.put("num", ((JSONObject) p).get("num"));
					parts.add(part);
				}
			d.put("detail", parts);
			detail1.add(d);
		}
		r.put("ka_detail1", detail1);
		String state = String.valueOf(order.getString("state")), code = "", chs = "";
		if ("unpaid".equals(state)) {
			code = "pay";
			chs = "付款";
		} else if ("paid".equals(state)) {
			code = "refund";
			chs = "退款";
		} else if ("offline".equals(state) || "accepted".equals(state)) {
			code = "cancel";
			chs = "取消";
		} else if ("consumed".equals(state) && !order.getBooleanValue("commented")) {
			code = "comment";
			chs = "评论";
		}
		r.put("opt_btn_code", code);
		r.put("opt_btn_chs", chs);
		return r;
	}

	/** The user's orders, newest first. */
	private JSONArray orders(Object userId) {
		JSONArray out = store.select("orders", "user", userId);
		out.sort((a, b) -> {
			int c = String.valueOf(((JSONObject) b).getString("create_time"))
					.compareTo(String.valueOf(((JSONObject) a).getString("create_time")));
			return c != 0 ? c : ((JSONObject) b).getIntValue("id") - ((JSONObject) a).getIntValue("id");
		});
		return out;
	}

	/** The order with that id if it belongs to the user, else null. */
	private JSONObject own(JSONObject user, Object id) {
		JSONObject o = id == null ? null : store.find("orders", "id", id);
		return o != null && Store.same(o.get("user"), user.get("id")) ? o : null;
	}

	private static JSONArray list(JSONObject o, String key) {
		JSONArray a = o.getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** Food property ids "3,7" as their names (table "properties"), ids without a row kept as they are. */
	private String flags(String ids) {
		if (ids == null || ids.trim().isEmpty() || "null".equals(ids))
			return "";
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty())
				continue;
			JSONObject p = store.find("properties", "id", id.trim());
			sb.append(sb.length() > 0 ? "," : "").append(p == null ? id.trim() : p.getString("typename"));
		}
		return sb.toString();
	}

	/** "bank,branch,account" with three non-empty parts, trimmed; else null. */
	private static String account(String text) {
		String[] p = text == null ? new String[0] : text.split(",", -1);
		if (p.length != 3)
			return null;
		for (int i = 0; i < 3; i++)
			if ((p[i] = p[i].trim()).isEmpty())
				return null;
		return String.join(",", p);
	}

	private static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}
}
