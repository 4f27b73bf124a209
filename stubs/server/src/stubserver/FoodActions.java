/* Backend stand-in (stubs/server): m=Food actions of the launcher (the backend API "m=Food"): the served city, the
 * region lists, the business types, the shop and coupon lists (filters, sort, distance and paging computed
 * from the request), a shop's profile with its comments, and the shop search.
 * Tables: "regions" {code, name, parent_code, center "lng,lat" (cities)}, "businessTypes" {id, typename,
 * shortcut (1 = the 购物 shortcut's type)}, "shops" (the backend API business rows plus type, city, district,
 * trading_area, created), "coupons" {id, business, ka_name, ka_img, ka_amt, ka_yamt, ka_stat, ka_imgall,
 * ka_detail}, "comments" {id, business, user, order, ka_happy, content, ka_reply, time}, "favourites"
 * {user, business}. */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class FoodActions extends Actions {
	/** Rows per page of every list here. */
	static final int PAGE = 10;
	/** A fix this close to a served city's centre is in that city even when the located name differs. */
	private static final double CITY_RADIUS = 50000;
	/** is_new: shops created within this many days of the newest shop. */
	private static final int NEW_DAYS = 30;

	public FoodActions(Store store) {
		super(store);
	}

	/** {longitude, latitude, name} -> data {code, name} of the served city; -1 with data {code:-1, name:""}. */
	public Object getRegion(JSONObject req) {
		String name = str(req, "name");
		JSONObject city = null;
		double best = CITY_RADIUS;
		for (Object o : store.select("regions", "parent_code", 1)) {
			JSONObject r = (JSONObject) o;
			if (!name.isEmpty() && name.equals(r.getString("name"))) {
				city = r;
				break;
			}
			if (r.getString("center") != null && req.get("longitude") != null && req.get("latitude") != null) {
				long d = distance(req, r.getString("center"));
				if (d <= best) {
					best = d;
					city = r;
				}
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("code", city == null ? -1 : city.getIntValue("code"));
		data.put("name", city == null ? "" : city.getString("name"));
		return city == null ? fail("当前城市暂未开通服务", data) : ok(data);
	}

	/** {name, parent_code, show_allregion_selector} -> rows {name, code} under parent_code (a 全部 row first when asked). */
	public Object getRegionsList(JSONObject req) {
		JSONArray rows = new JSONArray();
		if (req.getIntValue("show_allregion_selector") == 1)
			rows.add(region("全部", 0));
		for (Object o : store.select("regions", "parent_code", req.get("parent_code")))
			rows.add(region(((JSONObject) o).getString("name"), ((JSONObject) o).getIntValue("code")));
		return rows.isEmpty() ? fail("暂无城市") : ok(rows(rows));
	}

	/** {name, citycode} -> rows: 全部区域 (code 0), then each district {name, code, rows: whole district, its trading areas}. */
	public Object getRegionsTree(JSONObject req) {
		Object city = req.get("citycode") != null ? req.get("citycode") : req.get("name");
		JSONArray rows = new JSONArray();
		for (Object o : store.select("regions", "parent_code", city)) {
			JSONObject d = (JSONObject) o;
			JSONObject row = region(d.getString("name"), d.getIntValue("code"));
			JSONArray sub = new JSONArray();
			sub.add(region(d.getString("name"), d.getIntValue("code")));
			for (Object t : store.select("regions", "parent_code", d.get("code")))
				sub.add(region(((JSONObject) t).getString("name"), ((JSONObject) t).getIntValue("code")));
			row.put("rows", sub);
			rows.add(row);
		}
		if (rows.isEmpty())
			return fail("暂无区域");
		JSONObject all = region("全部区域", 0);
		all.put("rows", new JSONArray());
		rows.add(0, all);
		return ok(rows(rows));
	}

	/** {} -> rows {id, typename} with 全部分类 (id 0) first, and selected = the 购物 shortcut's type (also at the top level). */
	public Object getBusinessTypeList(JSONObject req) {
		JSONArray rows = new JSONArray();
		JSONObject all = new JSONObject(true);
		all.put("id", 0);
		all.put("typename", "全部分类");
		rows.add(all);
		int selected = 0;
		for (Object o : store.table("businessTypes")) {
			JSONObject t = (JSONObject) o;
			JSONObject row = new JSONObject(true);
			row.put("id", t.getIntValue("id"));
			row.put("typename", t.getString("typename"));
			rows.add(row);
			if (t.getIntValue("shortcut") == 1)
				selected = t.getIntValue("id");
		}
		JSONObject data = rows(rows);
		data.put("selected", selected);
		JSONObject answer = ok(data);
		answer.put("selected", selected);
		return answer;
	}

	/** {longitude, latitude, waimai 12|13, page, sort, type, is_new, district, trading_area, city} -> business rows. */
	public Object getBusinessList(JSONObject req) {
		JSONArray rows = new JSONArray();
		for (JSONObject s : shops(req))
			rows.add(businessRow(store, s, req));
		return rowsPage(rows, req, PAGE, emptyInfo(req, "暂无商家"));
	}

	/** As getBusinessList (waimai optional) over the shops with coupons -> rows {business, coupons}. */
	public Object getCouponsList(JSONObject req) {
		JSONArray rows = new JSONArray();
		for (JSONObject s : shops(req)) {
			JSONArray coupons = new JSONArray();
			for (Object c : store.select("coupons", "business", s.get("ka_uid")))
				if (((JSONObject) c).getIntValue("ka_stat") == 0)
					coupons.add(copy((JSONObject) c));
			if (coupons.isEmpty())
				continue;
			JSONObject row = new JSONObject(true);
			row.put("business", businessRow(store, s, req));
			row.put("coupons", coupons);
			rows.add(row);
		}
		return rowsPage(rows, req, PAGE, emptyInfo(req, "暂无优惠"));
	}

	/** {key, longitude, latitude, waimai 2|3[, page]} -> business rows of that kind whose name, type or address holds key, nearest first. */
	public Object doSearchBusiness(JSONObject req) {
		String key = str(req, "key").trim();
		int waimai = req.getIntValue("waimai");
		List<JSONObject> found = new ArrayList<>();
		for (Object o : store.table("shops")) {
			JSONObject s = (JSONObject) o;
			if (!key.isEmpty() && (waimai == 0 || s.getIntValue("ka_waimai") == waimai) && (s.getString("ka_name").contains(key)
					|| typename(store, s.get("type")).contains(key) || str(s, "ka_address").contains(key)))
				found.add(s);
		}
		found.sort(Comparator.comparingLong(s -> distance(req, s.getString("ka_location"))));
		JSONArray rows = new JSONArray();
		for (JSONObject s : found)
			rows.add(businessRow(store, s, req));
		return rowsPage(rows, req, PAGE, emptyInfo(req, "无记录"));
	}

	/** {business, user?} -> the shop with ka_simg "/…", ka_waimai {key, value}, collected for user, comments. */
	public Object getBusinessProfile(JSONObject req) {
		JSONObject s = store.find("shops", "ka_uid", req.get("business"));
		if (s == null)
			return fail("商家不存在");
		JSONObject data = businessRow(store, s, req);
		String simg = str(s, "ka_simg");
		data.put("ka_simg", simg.startsWith(".") ? simg.substring(1) : simg);
		JSONObject waimai = new JSONObject(true);
		waimai.put("key", s.getIntValue("ka_waimai"));
		waimai.put("value", s.getIntValue("ka_waimai") == 3 ? "外卖" : "堂食打包");
		data.put("ka_waimai", waimai);
		int collected = 0;
		for (Object f : store.select("favourites", "user", req.get("user")))
			if (Store.same(((JSONObject) f).get("business"), s.get("ka_uid")))
				collected = 1;
		data.put("collected", collected);
		List<JSONObject> comments = new ArrayList<>();
		for (Object c : store.select("comments", "business", s.get("ka_uid"))) {
			JSONObject row = copy((JSONObject) c);
			if (row.getString("ka_reply") == null)
				row.put("ka_reply", "");
			comments.add(row);
		}
		comments.sort(Comparator.comparing((JSONObject c) -> str(c, "time")).reversed());
		data.put("comments", new JSONArray(new ArrayList<Object>(comments)));
		return ok(data);
	}

	/** A shop as the lists answer it: the stored row plus distance (m) from the request, comment_score,
	 * typename, ka_type {typename} and waimai (= ka_waimai). */
	static JSONObject businessRow(Store store, JSONObject shop, JSONObject req) {
		JSONObject r = copy(shop);
		r.put("distance", distance(req, shop.getString("ka_location")));
		r.put("comment_score", commentScore(store, shop.get("ka_uid")));
		String typename = typename(store, shop.get("type"));
		JSONObject type = new JSONObject(true);
		type.put("typename", typename);
		r.put("ka_type", type);
		r.put("typename", typename);
		r.put("waimai", shop.getIntValue("ka_waimai"));
		return r;
	}

	/** Rounded average ka_happy of the shop's comments; 0 without comments. */
	static int commentScore(Store store, Object business) {
		JSONArray cs = store.select("comments", "business", business);
		double sum = 0;
		for (Object c : cs)
			sum += ((JSONObject) c).getDoubleValue("ka_happy");
		return cs.isEmpty() ? 0 : (int) Math.round(sum / cs.size());
	}

	static String typename(Store store, Object type) {
		JSONObject t = store.find("businessTypes", "id", type);
		return t == null ? "" : str(t, "typename");
	}

	/** The shops passing the request's filters, in the requested order (sort 2 comment_score desc,
	 * 3 discount: lowest ka_zk first, 0/100 = none; otherwise nearest first). */
	private List<JSONObject> shops(JSONObject req) {
		String newest = "";
		for (Object o : store.table("shops"))
			newest = str((JSONObject) o, "created").compareTo(newest) > 0 ? str((JSONObject) o, "created") : newest;
		String newSince = newest.isEmpty() ? "" : LocalDate.parse(newest.substring(0, 10)).minusDays(NEW_DAYS)
				.toString();
		int waimai = req.getIntValue("waimai");
		List<JSONObject> out = new ArrayList<>();
		for (Object o : store.table("shops")) {
			JSONObject s = (JSONObject) o;
			if (any(req, "city", s) && any(req, "district", s) && any(req, "trading_area", s) && any(req, "type", s)
					&& (waimai != 12 || s.getIntValue("ka_waimai") == 2) && (waimai != 13 || s.getIntValue("ka_waimai") == 3)
					&& (req.getIntValue("is_new") != 1 || str(s, "created").compareTo(newSince) >= 0))
				out.add(s);
		}
		Comparator<JSONObject> near = Comparator.comparingLong(s -> distance(req, s.getString("ka_location")));
		int sort = req.getIntValue("sort");
		if (sort == 2)
			out.sort(Comparator.comparingInt((JSONObject s) -> -commentScore(store, s.get("ka_uid"))).thenComparing(near));
		else if (sort == 3)
			out.sort(Comparator.comparingInt((JSONObject s) -> zk(s)).thenComparing(near));
		else
			out.sort(near);
		return out;
	}

	/** A code filter: absent, 0 or -1 lets every shop pass. */
	private static boolean any(JSONObject req, String key, JSONObject shop) {
		int v = req.getIntValue(key);
		return v == 0 || v == -1 || v == shop.getIntValue(key);
	}

	private static int zk(JSONObject shop) {
		int zk = shop.getIntValue("ka_zk");
		return zk <= 0 || zk >= 100 ? 100 : zk;
	}

	private static String emptyInfo(JSONObject req, String firstPage) {
		return req.getIntValue("page") > 1 ? "已加载完毕" : firstPage;
	}

	private static JSONObject region(String name, int code) {
		JSONObject r = new JSONObject(true);
		r.put("name", name);
		r.put("code", code);
		return r;
	}

	private static String str(JSONObject o, String key) {
		String s = o.getString(key);
		return s == null ? "" : s;
	}
}
