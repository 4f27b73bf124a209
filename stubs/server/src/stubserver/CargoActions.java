/* Backend stand-in (stubs/server): card actions (?g=Card) of the logistics board, part two (the backend API "Card
 * actions"): cargo posts (add_huoyuan, huoyuan_List, huoyuan_List_Search, del_huoyuan, huopan_List_Search) and
 * the directories of logistics companies, repair shops, car parks, used vehicles and products.
 * Tables: "cargoPosts" {id, rid, uid, username, groupid, huoyuan_t3.., sortid, showday, a1..b4, posttime, ..},
 * "companies", "repairShops", "carParks", "usedVehicles", "products". Card lists answer {mlist:page};
 * a1..a4 / b1..b4 are fids of the address tree ("addressTree"), where "0" (or nothing) means any. */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CargoActions extends Actions {
	/** Rows per card-list page. */
	static final int PAGE = 5;
	/** rid of a cargo post: tells it from a vehicle post (which shares posttime_cheyuan). */
	static final int CARGO_RID = 2;
	private static final String[] LEVELS = { "qb_area", "qb_city", "qb_zone", "qb_street" };
	private static final String[] FROM = { "a1", "a2", "a3", "a4" }, TO = { "b1", "b2", "b3", "b4" };

	public CargoActions(Store store) {
		super(store);
	}

	/** Cargo post form (+ id, rid when editing) -> {info}; creates or updates the poster's post. */
	public Object add_huoyuan(JSONObject req) {
		JSONObject user = store.find("users", "id", req.get("uid"));
		if (user == null)
			return info("请先登录");
		for (String[] f : new String[][] { { "huoyuan_t3", "请填写货物名称！" }, { "huoyuan_t11", "请填写联系姓名！" },
				{ "huoyuan_t12", "请填写联系电话！" } })
			if (text(req, f[0]).isEmpty())
				return info(f[1]);
		JSONObject post = null;
		if (!text(req, "id").isEmpty()) {
			post = store.find("cargoPosts", "id", req.get("id"));
			if (post == null || !Store.same(post.get("uid"), user.get("id")))
				return info("货源不存在");
		}
		boolean created = post == null;
		if (created) {
			post = new JSONObject(true);
			post.put("id", nextPostId());
			store.table("cargoPosts").add(post);
		}
		for (String k : req.keySet())
			if (!k.equals("id") && !k.equals("rid") && !k.equals("page"))
				post.put(k, req.get(k));
		post.put("rid", CARGO_RID);
		post.put("uid", user.getIntValue("id"));
		post.put("username", user.getString("user_name"));
		post.put("groupid", user.getIntValue("groupid"));
		post.put("showday", Math.max(1, req.getIntValue("showday")));
		post.put("posttime", now());
		return info(created ? "发布成功" : "修改成功");
	}

	/** {uid, page} -> the user's own cargo posts, newest first. */
	public Object huoyuan_List(JSONObject req) {
		return mlist(cargoRows(store.select("cargoPosts", "uid", req.get("uid"))), req, PAGE);
	}

	/** {uid, rid, id, page:1} -> deletes the user's post; answers the user's posts, page 1. */
	public Object del_huoyuan(JSONObject req) {
		for (Object o : store.select("cargoPosts", "id", req.get("id")))
			if (Store.same(((JSONObject) o).get("uid"), req.get("uid")))
				store.table("cargoPosts").remove(o);
		JSONObject first = copy(req);
		first.put("page", 1);
		return huoyuan_List(first);
	}

	/** Search json {a1..a4 from, b1..b4 to} + {uid, page} -> matching cargo posts of everyone. */
	public Object huoyuan_List_Search(JSONObject req) {
		JSONArray hits = new JSONArray();
		for (Object o : store.table("cargoPosts"))
			if (inArea((JSONObject) o, req, FROM) && inArea((JSONObject) o, req, TO))
				hits.add(o);
		return mlist(cargoRows(hits), req, PAGE);
	}

	/** {uid, page, showday: 3 instant (showday < 4) | 0 long-term (showday >= 4)} -> cargo posts of that class. */
	public Object huopan_List_Search(JSONObject req) {
		boolean instant = req.getIntValue("showday") == 3;
		JSONArray hits = new JSONArray();
		for (Object o : store.table("cargoPosts"))
			if ((((JSONObject) o).getIntValue("showday") < 4) == instant)
				hits.add(o);
		return mlist(cargoRows(hits), req, PAGE);
	}

	/** {uid, page, sortid} -> used and return vehicles of that sortid, newest first. */
	public Object eshc_List(JSONObject req) {
		return mlist(directory("usedVehicles", req, FROM, "posttime"), req, PAGE);
	}

	/** Search json {a1..a4, b1..b4} + {page, sortid} (or {uid, page}) -> companies, highest bid first. */
	public Object wlgs_List_Search(JSONObject req) {
		JSONArray rows = directory("companies", req, FROM, "jingjia");
		JSONArray out = new JSONArray();
		for (Object o : rows)
			if (inArea((JSONObject) o, req, TO))
				out.add(o);
		return mlist(out, req, PAGE);
	}

	/** Search json {a1..a4} + {uid, page, sortid} -> repair shops in that area. */
	public Object xiuchechang_List_Search(JSONObject req) {
		return mlist(directory("repairShops", req, FROM, null), req, PAGE);
	}

	/** Search json {a1..a4} + {uid, page, sortid} -> car parks in that area. */
	public Object chechang_List_Search(JSONObject req) {
		return mlist(directory("carParks", req, FROM, null), req, PAGE);
	}

	/** Optional json + {uid, page} -> products (sortid and area too when the request names them). */
	public Object view_Product_List(JSONObject req) {
		return mlist(directory("products", req, FROM, null), req, PAGE);
	}

	/** Rows of table that match req's sortid (when sent) and area; by key ("posttime" or a number) descending, else by id. */
	private JSONArray directory(String table, JSONObject req, String[] area, String key) {
		List<JSONObject> hits = new ArrayList<>();
		String sortid = text(req, "sortid");
		for (Object o : store.table(table)) {
			JSONObject row = (JSONObject) o;
			if ((sortid.isEmpty() || sortid.equals(text(row, "sortid"))) && inArea(row, req, area))
				hits.add(row);
		}
		Comparator<JSONObject> byId = Comparator.comparingInt(r -> r.getIntValue("id"));
		if (key != null)
			hits.sort((key.equals("posttime") ? Comparator.comparing((JSONObject r) -> text(r, key))
					: Comparator.comparingDouble((JSONObject r) -> r.getDoubleValue(key))).thenComparing(byId).reversed());
		else
			hits.sort(byId);
		JSONArray out = new JSONArray();
		for (JSONObject row : hits)
			out.add(withPlaces(copy(row)));
		return out;
	}

	/** Copies of cargo posts, newest post time first, with the place names and numeric keys the lists read. */
	private JSONArray cargoRows(JSONArray posts) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : posts)
			list.add((JSONObject) o);
		list.sort(Comparator.comparing((JSONObject r) -> text(r, "posttime"))
				.thenComparingInt(r -> r.getIntValue("id")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject p : list) {
			JSONObject row = withPlaces(copy(p));
			for (String k : new String[] { "id", "rid", "uid", "groupid", "showday" })
				row.put(k, p.getIntValue(k));
			out.add(row);
		}
		return out;
	}

	/** Adds from_area / to_area: the names of the a1..a4 / b1..b4 fids in the address tree. */
	private JSONObject withPlaces(JSONObject row) {
		row.put("from_area", place(row, FROM));
		if (row.containsKey("b1"))
			row.put("to_area", place(row, TO));
		return row;
	}

	private String place(JSONObject row, String[] keys) {
		StringBuilder s = new StringBuilder();
		JSONObject tree = store.object("addressTree");
		for (int i = 0; i < keys.length; i++) {
			String fid = text(row, keys[i]);
			JSONArray level = tree.getJSONArray(LEVELS[i]);
			if (fid.isEmpty() || fid.equals("0") || level == null)
				continue;
			for (Object o : level) {
				String name = text((JSONObject) o, "name");
				if (fid.equals(text((JSONObject) o, "fid")) && !s.toString().endsWith(name))
					s.append(name); // a city named as its province (北京市北京市) is named once
			}
		}
		return s.length() == 0 ? "不限" : s.toString();
	}

	/** Each level the request names ("0"/"" = any) equals the row's, unless the row leaves that level open. */
	private static boolean inArea(JSONObject row, JSONObject req, String[] keys) {
		for (String k : keys) {
			String want = text(req, k), have = text(row, k);
			if (!want.isEmpty() && !want.equals("0") && !have.isEmpty() && !have.equals("0") && !want.equals(have))
				return false;
		}
		return true;
	}

	/** A post id unused by cargo and vehicle posts alike (posttime_cheyuan serves both kinds by id). */
	private int nextPostId() {
		return Math.max(store.nextId("cargoPosts"), store.nextId("vehiclePosts"));
	}

	private static JSONObject info(String info) {
		JSONObject o = new JSONObject(true);
		o.put("info", info);
		return o;
	}

	private static String text(JSONObject o, String key) {
		Object v = o == null ? null : o.get(key);
		return v == null ? "" : v.toString().trim();
	}
}
