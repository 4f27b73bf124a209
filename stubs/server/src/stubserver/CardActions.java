/* Backend stand-in (stubs/server): card actions (?g=Card&a=<action>) for logistics sign-up, password change,
 * the address tree, vehicles, vehicle posts, their bids and the pay-per-view charge (the backend API "Card actions").
 * Card answers are flat objects: lists in mlist, errors of reg in msg, success texts in info (msg for
 * add_cheliang). Tables: "users" (shared with m=User: reg users log in with doLogin by user_name),
 * "vehicles" {id, rid, uid, username, cheyuan_t4, cheyuan_t5, area_id..street_id, ...},
 * "vehiclePosts" {id, rid, uid, username, groupid, cheyuan_t4..t10, sortid, showday, datelist, daylist,
 * area_id..street_id, a1..a4, b1..b4, posttime, jingjia (bid per view)}, "charges" (one row per charged view);
 * object "addressTree" {qb_area, qb_city, qb_zone, qb_street: [{fid, fup, name}]}. Address fids are strings,
 * "0" = none / any. */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CardActions extends Actions {
	private static final int PAGE = 10;
	private static final String[] LEVELS = { "qb_area", "qb_city", "qb_zone", "qb_street" };
	/** Button texts of the address pickers (b11..b34): shown names, stored as fids instead. */
	private static final Pattern BUTTON_TEXT = Pattern.compile("b\\d\\d");
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern CAR_NO = Pattern.compile("[\u4e00-\u9fa5][A-Z][A-Z0-9]{5,6}");
	private static final String[] CAR_TYPES = { "平板", "高低板", "前四后八高栏", "前四后四高栏", "前四后十高栏",
			"前四后六高栏", "冷藏车", "厢车", "自卸车", "油罐车", "高栏", "高栏车" };
	/** Request keys that are not form data (or are names this stand-in computes). */
	private static final String[] NOT_STORED = { "uid", "token", "page", "password", "et_loginpasswd", "y_passwd",
			"json", "from_area", "to_area", "address_name" };

	public CardActions(Store store) {
		super(store);
	}

	/** {uid?} -> the address tree; for a known uid also the user's profile keys (form prefill), the user's
	 * vehicles as car[] and, with them, a top-level cheyuan_t5 (the user's own type, else the first car's). */
	public Object adress_List(JSONObject req) {
		JSONObject o = new JSONObject(true);
		JSONObject user = card(req);
		if (user != null) {
			o.putAll(profile(user));
			o.remove("id");
		}
		JSONObject tree = store.object("addressTree");
		for (String level : LEVELS)
			o.put(level, tree.getJSONArray(level) == null ? new JSONArray() : copyRows(tree.getJSONArray(level)));
		if (user != null) {
			JSONArray car = copyRows(store.select("vehicles", "uid", user.get("id")));
			if (!car.isEmpty()) {
				o.put("car", car);
				if (blank(o.getString("cheyuan_t5")))
					o.put("cheyuan_t5", car.getJSONObject(0).getString("cheyuan_t5"));
			}
		}
		return o;
	}

	/**
	 * Sign-up, profile edit or password change, told apart by the request:
	 * y_passwd -> password change {y_passwd, password, et_loginpasswd, uid}; uid of a user -> profile edit
	 * (password = the stored plain password); otherwise a new account of groupid 9|10|11|13|14.
	 * Success {info, uid, qrurl, token, groupid, +profile}; a sign-up or edit error {msg}; a password change
	 * error {info, uid:-1} (Fragment_psw reads a msg as success).
	 */
	public Object reg(JSONObject req) {
		if (req.containsKey("y_passwd"))
			return changePassword(req);
		JSONObject u = card(req);
		if (u != null) {
			if (!md5(str(req, "password")).equalsIgnoreCase(u.getString("pwd")))
				return msg("密码错误，请重新登录");
			keepForm(u, req);
			u.put("username", u.getString("user_name"));
			return regAnswer(u, "修改成功");
		}
		String name = str(req, "username"), pwd = str(req, "password");
		int group = req.getIntValue("groupid");
		if (name.isEmpty())
			return msg("请填写用户名");
		if (pwd.isEmpty())
			return msg("请填写密码");
		if (req.containsKey("et_loginpasswd") && !pwd.equals(str(req, "et_loginpasswd")))
			return msg("两次输入的密码不一致");
		if (group != 9 && group != 10 && group != 11 && group != 13 && group != 14)
			return msg("用户类型不正确");
		if (store.find("users", "user_name", name) != null || store.find("users", "mobile", name) != null)
			return msg("用户名已存在");
		u = new JSONObject(true);
		u.put("id", store.nextId("users"));
		u.put("mobile", MOBILE.matcher(name).matches() ? name : "");
		u.put("user_name", name);
		u.put("nickname", name);
		u.put("pwd", md5(pwd));
		u.put("balance", 0.0);
		u.put("address", "");
		u.put("tel", str(req, "reg_tel"));
		u.put("created", now());
		keepForm(u, req);
		u.put("groupid", group);
		store.table("users").add(u);
		return regAnswer(u, "注册成功");
	}

	/** {uid, page} -> mlist of the user's vehicles, each with the name of its address (address_name). */
	public Object cheliang_list(JSONObject req) {
		JSONArray rows = copyRows(store.select("vehicles", "uid", req.get("uid")));
		for (Object o : rows)
			((JSONObject) o).put("address_name", place((JSONObject) o, "area_id", "city_id", "zone_id", "street_id"));
		return mlist(rows, req, PAGE);
	}

	/** Vehicle form {cheyuan_t4 (plate), cheyuan_t5 (type), area_id..street_id, ..., uid, username, id?} ->
	 * creates (no id) or updates the user's vehicle; {msg}. */
	public Object add_cheliang(JSONObject req) {
		JSONObject user = card(req);
		JSONObject o = new JSONObject(true);
		if (user == null)
			o.put("msg", "请先登录");
		else if (!CAR_NO.matcher(str(req, "cheyuan_t4")).matches())
			o.put("msg", "车牌号格式不对");
		else if (!isCarType(str(req, "cheyuan_t5")))
			o.put("msg", "请选择车型");
		else {
			JSONObject v = req.get("id") == null ? null : own("vehicles", req.get("id"), user);
			boolean edit = v != null;
			if (!edit) {
				v = new JSONObject(true);
				v.put("id", store.nextId("vehicles"));
				v.put("rid", 3);
				store.table("vehicles").add(v);
			}
			keepForm(v, req);
			v.put("uid", user.getIntValue("id"));
			v.put("username", user.getString("user_name"));
			o.put("msg", edit ? "修改成功" : "添加成功");
		}
		return o;
	}

	/** {uid, rid, id} -> deletes the user's vehicle; {info}. */
	public Object del_cheliang(JSONObject req) {
		JSONObject user = card(req);
		JSONObject v = user == null ? null : own("vehicles", req.get("id"), user);
		if (v != null)
			store.table("vehicles").remove(v);
		return info(v != null ? "删除成功" : "车辆不存在");
	}

	/** Vehicle post form {cheyuan_t4..t10, sortid, showday:int, datelist, daylist, area_id..street_id, a1..a4,
	 * b1..b4, uid, username, id?/rid?} -> creates or updates the user's post (bid kept); {info}. */
	public Object add_cheyuan(JSONObject req) {
		JSONObject user = card(req);
		if (user == null)
			return info("请先登录");
		for (String key : new String[] { "cheyuan_t4", "cheyuan_t7", "cheyuan_t8", "cheyuan_t9", "cheyuan_t10" })
			if (str(req, key).isEmpty())
				return info("请填写完整");
		if (req.getIntValue("showday") < 1)
			return info("请选择有效期");
		JSONObject p = req.get("id") == null ? null : own("vehiclePosts", req.get("id"), user);
		boolean edit = p != null;
		if (!edit) {
			p = new JSONObject(true);
			p.put("id", postId());
			p.put("rid", 1);
			p.put("jingjia", 0);
			store.table("vehiclePosts").add(p);
		}
		keepForm(p, req);
		p.put("uid", user.getIntValue("id"));
		p.put("username", user.getString("user_name"));
		p.put("groupid", user.getIntValue("groupid"));
		p.put("showday", req.getIntValue("showday"));
		p.put("posttime", now());
		return info(edit ? "修改成功" : "发布成功");
	}

	/** {a1..a4, b1..b4 (from/to fids, "0" = any), uid, page} -> mlist of matching vehicle posts, highest bid
	 * first, then newest. */
	public Object cheyuan_List_Search(JSONObject req) {
		JSONArray rows = new JSONArray();
		for (Object o : store.table("vehiclePosts")) {
			JSONObject p = (JSONObject) o;
			boolean match = true;
			for (int i = 1; i <= 4 && match; i++)
				match = fits(req.getString("a" + i), p.getString("a" + i)) && fits(req.getString("b" + i), p.getString("b" + i));
			if (match)
				rows.add(p);
		}
		List<Object> sorted = new ArrayList<>(rows);
		sorted.sort(Comparator.comparingDouble((Object o) -> -((JSONObject) o).getDoubleValue("jingjia"))
				.thenComparing(CardActions::newestFirst));
		return mlist(postRows(new JSONArray(sorted)), req, PAGE);
	}

	/** {uid, page} -> mlist of the user's own vehicle posts (newest first) with their bid. */
	public Object cheyuan_jingjia_List_Search(JSONObject req) {
		return mlist(ownPosts(req.get("uid")), req, PAGE);
	}

	/** {uid, rid, id, page} -> deletes the user's post; mlist = page 1 of the user's posts. */
	public Object del_cheyuan(JSONObject req) {
		JSONObject user = card(req);
		JSONObject p = user == null ? null : own("vehiclePosts", req.get("id"), user);
		if (p != null)
			store.table("vehiclePosts").remove(p);
		JSONObject page1 = new JSONObject(true);
		page1.put("page", 1);
		JSONObject o = mlist(ownPosts(req.get("uid")), page1, PAGE);
		o.put("info", p != null ? "删除成功" : "信息不存在");
		return o;
	}

	/** {uid, rid, id} -> bumps the posting time of the user's vehicle post, else of the user's cargo post
	 * (table "cargoPosts") with that id; {info}. */
	public Object posttime_cheyuan(JSONObject req) {
		JSONObject user = card(req);
		JSONObject p = null;
		for (String table : new String[] { "vehiclePosts", "cargoPosts" })
			for (Object o : user == null ? new JSONArray() : store.select(table, "id", req.get("id"))) {
				JSONObject row = (JSONObject) o;
				if (p == null && Store.same(row.get("uid"), user.get("id"))
						&& (req.get("rid") == null || row.get("rid") == null || Store.same(row.get("rid"), req.get("rid"))))
					p = row;
			}
		if (p != null)
			p.put("posttime", now());
		return info(p != null ? "刷新成功" : "信息不存在");
	}

	/** {id, uid, +the post row} -> the post as stored with its bid and what it brought: rank (place among all
	 * vehicle posts by bid), clicks (charged views), spent (their sum) and the poster's balance. */
	public Object jingjia_details(JSONObject req) {
		JSONObject p = store.find("vehiclePosts", "id", req.get("id"));
		if (p == null)
			return info("信息不存在");
		JSONObject o = postRow(p);
		int rank = 1, clicks = 0;
		double spent = 0;
		for (Object other : store.table("vehiclePosts"))
			if (((JSONObject) other).getDoubleValue("jingjia") > p.getDoubleValue("jingjia"))
				rank++;
		for (Object c : store.select("charges", "target", p.get("id")))
			if ("vehiclePost".equals(((JSONObject) c).getString("kind"))) {
				clicks++;
				spent += ((JSONObject) c).getDoubleValue("amount");
			}
		JSONObject poster = store.find("users", "id", p.get("uid"));
		o.put("rank", rank);
		o.put("clicks", clicks);
		o.put("spent", spent);
		o.put("balance", poster == null ? 0 : poster.getDoubleValue("balance"));
		return o;
	}

	/** {uid, jingjia (bid per view, "" = none), id} -> stores the bid on the user's own post; {info}. */
	public Object cheyuan_jingjia_update(JSONObject req) {
		JSONObject user = card(req);
		JSONObject p = user == null ? null : own("vehiclePosts", req.get("id"), user);
		if (p == null)
			return info("信息不存在");
		double bid;
		try {
			bid = str(req, "jingjia").isEmpty() ? 0 : Double.parseDouble(str(req, "jingjia"));
		} catch (NumberFormatException e) {
			return info("请输入正确的竞价金额");
		}
		if (bid < 0 || Double.isNaN(bid) || Double.isInfinite(bid))
			return info("请输入正确的竞价金额");
		if (bid > user.getDoubleValue("balance"))
			return info("余额不足，请先充值");
		p.put("jingjia", bid);
		return info("竞价成功");
	}

	/** {uid (viewer), id} -> a view of a vehicle post (else of a company row, table "companies"): its bid is
	 * taken from the poster's balance (not for the poster's own view, nor beyond the balance) and logged in
	 * "charges"; {info, charged}. */
	public Object cheyuan_jingjia_buckle(JSONObject req) {
		String kind = "vehiclePost";
		JSONObject row = store.find("vehiclePosts", "id", req.get("id"));
		if (row == null) {
			kind = "company";
			row = store.find("companies", "id", req.get("id"));
		}
		double bid = row == null ? 0 : row.getDoubleValue("jingjia");
		JSONObject poster = row == null || row.get("uid") == null ? null : store.find("users", "id", row.get("uid"));
		double charged = 0;
		if (bid > 0 && poster != null && !Store.same(poster.get("id"), req.get("uid"))
				&& poster.getDoubleValue("balance") >= bid) {
			poster.put("balance", round(poster.getDoubleValue("balance") - bid));
			JSONObject c = new JSONObject(true);
			c.put("id", store.nextId("charges"));
			c.put("kind", kind);
			c.put("target", row.get("id"));
			c.put("poster", poster.get("id"));
			c.put("viewer", req.get("uid"));
			c.put("amount", bid);
			c.put("time", now());
			store.table("charges").add(c);
			charged = bid;
		}
		JSONObject o = info(row == null ? "信息不存在" : "");
		o.put("charged", charged);
		return o;
	}

	// ---- helpers (not actions: they take other arguments or are private) ----

	private JSONObject changePassword(JSONObject req) {
		JSONObject u = card(req);
		String pwd = str(req, "password");
		String error = u == null ? "请先登录"
				: !md5(str(req, "y_passwd")).equalsIgnoreCase(u.getString("pwd")) ? "原密码错误"
				: pwd.isEmpty() ? "请填写新密码"
				: !pwd.equals(str(req, "et_loginpasswd")) ? "两次输入的密码不一致" : null;
		if (error != null) {
			JSONObject o = info(error);
			o.put("uid", -1);
			return o;
		}
		u.put("pwd", md5(pwd));
		return regAnswer(u, "密码修改成功");
	}

	private JSONObject regAnswer(JSONObject u, String text) {
		JSONObject o = profile(u);
		o.put("info", text);
		o.put("uid", u.getIntValue("id"));
		o.put("qrurl", "/Uploads/qrcode/" + u.getIntValue("id") + ".png");
		o.put("token", u.getString("pwd"));
		o.put("groupid", u.getIntValue("groupid"));
		return o;
	}

	/** The user of a card request (by uid; card calls carry no token), or null for a guest (-1). */
	private JSONObject card(JSONObject req) {
		return req == null || req.get("uid") == null ? null : store.find("users", "id", req.get("uid"));
	}

	/** The row of table with this id that belongs to the user, or null. */
	private JSONObject own(String table, Object id, JSONObject user) {
		for (Object o : store.select(table, "id", id))
			if (Store.same(((JSONObject) o).get("uid"), user.get("id")))
				return (JSONObject) o;
		return null;
	}

	/** Copies the form keys of the request into row (picker button texts and non-form keys left out). */
	private static void keepForm(JSONObject row, JSONObject req) {
		for (String key : req.keySet()) {
			boolean skip = BUTTON_TEXT.matcher(key).matches() || key.equals("id") || key.equals("rid");
			for (String k : NOT_STORED)
				skip |= k.equals(key);
			if (!skip)
				row.put(key, req.get(key) instanceof String ? ((String) req.get(key)).trim() : req.get(key));
		}
	}

	/** A new vehicle post id, unused by vehicle posts, cargo posts and companies (buckle and posttime take ids
	 * of several kinds). */
	private int postId() {
		return Math.max(store.nextId("vehiclePosts"), Math.max(store.nextId("cargoPosts"), store.nextId("companies")));
	}

	private JSONArray ownPosts(Object uid) {
		List<Object> sorted = new ArrayList<>(store.select("vehiclePosts", "uid", uid));
		sorted.sort(CardActions::newestFirst);
		return postRows(new JSONArray(sorted));
	}

	private JSONArray postRows(JSONArray posts) {
		JSONArray out = new JSONArray();
		for (Object o : posts)
			out.add(postRow((JSONObject) o));
		return out;
	}

	/** A copy of a post with the names of its from / to / own addresses (from_area, to_area, address_name). */
	private JSONObject postRow(JSONObject p) {
		JSONObject r = copy(p);
		r.put("from_area", place(p, "a1", "a2", "a3", "a4"));
		r.put("to_area", place(p, "b1", "b2", "b3", "b4"));
		r.put("address_name", place(p, "area_id", "city_id", "zone_id", "street_id"));
		return r;
	}

	/** The names of the chosen levels joined (a city named as its province once), "不限" when none is chosen. */
	private String place(JSONObject row, String... keys) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			String fid = row.getString(keys[i]);
			if (blank(fid) || "0".equals(fid))
				continue;
			JSONArray level = store.object("addressTree").getJSONArray(LEVELS[i]);
			for (int j = 0; level != null && j < level.size(); j++) {
				String name = level.getJSONObject(j).getString("name");
				if (fid.equals(level.getJSONObject(j).getString("fid")) && !b.toString().endsWith(name))
					b.append(name);
			}
		}
		return b.length() == 0 ? "不限" : b.toString();
	}

	private static int newestFirst(Object a, Object b) {
		JSONObject x = (JSONObject) a, y = (JSONObject) b;
		int t = String.valueOf(y.getString("posttime")).compareTo(String.valueOf(x.getString("posttime")));
		return t != 0 ? t : Integer.compare(y.getIntValue("id"), x.getIntValue("id"));
	}

	/** A filter fid matches when it is empty or "0" (any), else when equal to the row's fid. */
	private static boolean fits(String filter, String value) {
		return blank(filter) || "0".equals(filter.trim()) || filter.trim().equals(value == null ? "" : value.trim());
	}

	private static boolean isCarType(String type) {
		for (String t : CAR_TYPES)
			if (t.equals(type))
				return true;
		return false;
	}

	private static JSONArray copyRows(JSONArray rows) {
		JSONArray out = new JSONArray();
		for (Object o : rows)
			out.add(copy((JSONObject) o));
		return out;
	}

	private static JSONObject msg(String text) {
		JSONObject o = new JSONObject(true);
		o.put("msg", text);
		return o;
	}

	private static JSONObject info(String text) {
		JSONObject o = new JSONObject(true);
		o.put("info", text);
		return o;
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String str(JSONObject req, String key) {
		String s = req == null ? null : req.getString(key);
		return s == null ? "" : s.trim();
	}
}
