/* Backend stand-in (stubs/server): m=Food actions of a shop's menu (the backend API getGroupFoodList, getCouponList,
 * getFoodPropertiesList). Menus live in table "foods", one row per food group {id, business, typename,
 * foods:[{id, ka_name, ka_amt:["price/unit",...], ka_stat? (0 on sale), ka_flag? ("property ids")}]};
 * food properties in table "properties" {id, business, typename}; coupons in table "coupons".
 * With an oldorderid (adding dishes to an order) the counts of that order are handed back with the menu. */
package stubserver;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MenuActions extends Actions {

	public MenuActions(Store store) {
		super(store);
	}

	/** {longitude, latitude, business, oldorderid} -> data.rows = groups {id, typename, foods:{rows[, selectedgroupitems]}}. */
	public Object getGroupFoodList(JSONObject req) {
		JSONObject old = oldOrder(req);
		JSONArray groups = new JSONArray();
		for (Object g : store.select("foods", "business", req.get("business"))) {
			JSONObject group = copy((JSONObject) g);
			JSONArray rows = new JSONArray();
			int selected = 0;
			for (Object f : group.getJSONArray("foods")) {
				JSONObject food = food((JSONObject) f);
				if (old != null)
					selected += ordered(food, old.getJSONArray("foods"), req.get("business"));
				rows.add(food);
			}
			JSONObject foods = new JSONObject(true);
			foods.put("rows", rows);
			if (old != null)
				foods.put("selectedgroupitems", selected);
			group.remove("business");
			group.put("foods", foods);
			groups.add(group);
		}
		return groups.isEmpty() ? fail("该商家暂无菜品") : ok(rows(groups));
	}

	/** {business, oldorderid} -> data.rows = the shop's coupons (with ka_amt_orderedcount for an old order). */
	public Object getCouponList(JSONObject req) {
		JSONObject old = oldOrder(req);
		JSONArray out = new JSONArray();
		for (Object c : store.select("coupons", "business", req.get("business"))) {
			JSONObject coupon = copy((JSONObject) c);
			JSONArray imgs = coupon.getJSONArray("ka_imgall");
			if (imgs == null || imgs.isEmpty())
				coupon.put("ka_imgall", new JSONArray(Arrays.asList((Object) coupon.getString("ka_img"))));
			if (old != null) {
				int n = 0;
				for (Object o : old.getJSONArray("coupons"))
					if (Store.same(((JSONObject) o).get("id"), coupon.get("id")))
						n += ((JSONObject) o).getIntValue("number");
				coupon.put("ka_amt_orderedcount", n);
			}
			out.add(coupon);
		}
		return out.isEmpty() ? fail("暂无优惠活动") : ok(rows(out));
	}

	/** {business, food} -> data.rows = the properties {id, typename} the food can be ordered with. */
	public Object getFoodPropertiesList(JSONObject req) {
		JSONObject food = findFood(req.get("business"), req.get("food"));
		JSONArray out = new JSONArray();
		if (food != null)
			for (String id : flagIds(food.getString("ka_flag"))) {
				JSONObject p = property(req.get("business"), id);
				if (p != null) {
					JSONObject row = new JSONObject(true);
					row.put("id", p.get("id"));
					row.put("typename", p.getString("typename"));
					out.add(row);
				}
			}
		return out.isEmpty() ? fail("该菜品没有可选属性") : ok(rows(out));
	}

	/** The stored food of a shop by id (null if the shop has none). */
	JSONObject findFood(Object business, Object id) {
		JSONObject g = groupOf(business, id);
		return g == null ? null : (JSONObject) g.getJSONArray("foods").stream()
				.filter(f -> Store.same(((JSONObject) f).get("id"), id)).findFirst().get();
	}

	/** The group holding the food (null if none). */
	JSONObject groupOf(Object business, Object id) {
		for (Object g : store.select("foods", "business", business))
			for (Object f : ((JSONObject) g).getJSONArray("foods"))
				if (Store.same(((JSONObject) f).get("id"), id))
					return (JSONObject) g;
		return null;
	}

	JSONObject property(Object business, Object id) {
		for (Object p : store.select("properties", "business", business))
			if (Store.same(((JSONObject) p).get("id"), id))
				return (JSONObject) p;
		return null;
	}

	/** "3,7" -> [3, 7]; "" or null -> []. */
	static List<String> flagIds(String flag) {
		return flag == null || flag.trim().isEmpty() ? List.of() : Arrays.asList(flag.trim().split("\\s*,\\s*"));
	}

	/** A copy of a stored food as the app reads it: images from its id, on sale and without properties unless stored. */
	private static JSONObject food(JSONObject stored) {
		JSONObject f = copy(stored);
		f.putIfAbsent("ka_simg", "./Uploads/food/" + f.get("id") + ".jpg");
		f.putIfAbsent("ka_bimg", "./Uploads/food/" + f.get("id") + "b.jpg");
		f.putIfAbsent("ka_stat", 0);
		f.putIfAbsent("ka_flag", "");
		return f;
	}

	/** Puts the old order's count and properties per price of the food; returns the food's total count. */
	private int ordered(JSONObject food, JSONArray orderFoods, Object business) {
		JSONArray amt = food.getJSONArray("ka_amt"), counts = new JSONArray(), flags = new JSONArray(),
				names = new JSONArray();
		int total = 0;
		for (int m = 0; m < amt.size(); m++) {
			String unit = unit(amt.getString(m));
			int n = 0;
			String flag = "";
			for (Object o : orderFoods) {
				JSONObject line = (JSONObject) o;
				String u = line.getString("unit");
				if (Store.same(line.get("id"), food.get("id")) && (u == null ? m == 0 : u.equals(unit))) {
					n += line.getIntValue("number");
					flag = line.getString("flag") == null ? "" : line.getString("flag");
				}
			}
			StringBuilder chs = new StringBuilder();
			for (String id : flagIds(flag)) {
				JSONObject p = property(business, id);
				chs.append(chs.length() > 0 ? "," : "").append(p == null ? id : p.getString("typename"));
			}
			counts.add(n);
			flags.add(flag);
			names.add(chs.toString());
			total += n;
		}
		food.put("ka_amt_orderedcount", counts);
		food.put("ka_flag_ordered", flags);
		food.put("ka_flag_ordered_chs", names);
		return total;
	}

	/** The order named by req.oldorderid when it is an order of req.business, else null. */
	private JSONObject oldOrder(JSONObject req) {
		JSONObject o = req.getIntValue("oldorderid") == 0 ? null : store.find("orders", "id", req.get("oldorderid"));
		return o != null && Store.same(o.get("business"), req.get("business")) ? o : null;
	}

	/** "12.5/份" -> 12.5 (null when the text has no number). */
	static Double price(String amt) {
		try {
			return Double.valueOf(amt.substring(0, amt.indexOf('/') < 0 ? amt.length() : amt.indexOf('/')).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** "12.5/份" -> "份" ("" without a unit). */
	static String unit(String amt) {
		return amt.indexOf('/') < 0 ? "" : amt.substring(amt.indexOf('/') + 1);
	}
}
