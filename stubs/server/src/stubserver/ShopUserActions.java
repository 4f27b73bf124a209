/* Backend stand-in (stubs/server): m=User actions of ordering and favourite shops (the backend API getProfile,
 * doCollectBusiness, getCollectedBusinessList). Favourites live in table "favourites" {user, business};
 * the balance, address and tel are the user's own fields in table "users". */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ShopUserActions extends Actions {

	public ShopUserActions(Store store) {
		super(store);
	}

	/** {id, token, oid, business} -> data {user_address, user_tel, user_repayment, biz_ka_pay_way} for the order form. */
	public Object getProfile(JSONObject req) {
		JSONObject u = user(req, "id");
		if (u == null)
			return fail("请先登录", new JSONObject(true));
		Object business = req.get("business");
		JSONObject order = store.find("orders", "id", req.get("oid"));
		if (business == null && order != null && Store.same(order.get("user"), u.get("id")))
			business = order.get("business");
		JSONObject shop = business == null ? null : store.find("shops", "ka_uid", business);
		JSONObject data = new JSONObject(true);
		data.put("user_address", u.getString("address") == null ? "" : u.getString("address"));
		data.put("user_tel", u.getString("tel") == null ? u.getString("mobile") : u.getString("tel"));
		data.put("user_repayment", PayActions.money(u.getDoubleValue("balance")).toPlainString());
		data.put("biz_ka_pay_way", shop == null || shop.getIntValue("ka_pay_way") == 0 ? 1 : shop.getIntValue("ka_pay_way"));
		return ok(data);
	}

	/** {longitude, latitude, id, token, page} -> data.rows = the user's favourite shops as business rows, paged. */
	public Object getCollectedBusinessList(JSONObject req) {
		JSONObject u = user(req, "id");
		if (u == null)
			return fail("请先登录");
		JSONArray rows = new JSONArray();
		for (Object f : store.select("favourites", "user", u.get("id"))) {
			JSONObject shop = store.find("shops", "ka_uid", ((JSONObject) f).get("business"));
			if (shop != null)
				rows.add(FoodActions.businessRow(store, shop, req));
		}
		JSONObject answer = rowsPage(rows, req, FoodActions.PAGE, req.getIntValue("page") > 1 ? "已加载完毕" : "暂无收藏");
		if (answer.getIntValue("status") == 0)
			answer.put("info", "共" + rows.size() + "家收藏");
		return answer;
	}

	/** {id, token, business, collected:2} -> toggles the shop among the user's favourites; data {collected:1|0}. */
	public Object doCollectBusiness(JSONObject req) {
		JSONObject u = user(req, "id");
		if (u == null)
			return fail("请先登录");
		JSONObject shop = store.find("shops", "ka_uid", req.get("business"));
		if (shop == null)
			return fail("商家不存在");
		boolean had = false;
		for (Object f : store.select("favourites", "user", u.get("id")))
			if (Store.same(((JSONObject) f).get("business"), shop.get("ka_uid")))
				had = store.table("favourites").remove(f);
		if (!had) {
			JSONObject f = new JSONObject(true);
			f.put("user", u.getIntValue("id"));
			f.put("business", shop.getIntValue("ka_uid"));
			store.table("favourites").add(f);
		}
		JSONObject data = new JSONObject(true);
		data.put("collected", had ? 0 : 1);
		return ok(had ? "已取消收藏" : "收藏成功", data);
	}
}
