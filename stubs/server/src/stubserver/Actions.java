/* Backend stand-in (stubs/server): base class of the action handlers, with the web envelope, paging,
 * distance, MD5 and logged-in-user helpers. An action is a public method `Object name(JSONObject req)`
 * of a subclass; methods declared here are never actions. */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public abstract class Actions {
	protected final Store store;

	protected Actions(Store store) {
		this.store = store;
	}

	/** Web envelope {status:0, info:"", data}. */
	public static JSONObject ok(Object data) {
		return ok("", data);
	}

	/** Web envelope {status:0, info, data}. */
	public static JSONObject ok(String info, Object data) {
		return envelope(0, info, data);
	}

	/** Web failure {status:-1, info, data:{rows:[]}}. */
	public static JSONObject fail(String info) {
		return fail(info, rows(new JSONArray()));
	}

	/** Web failure {status:-1, info, data}. */
	public static JSONObject fail(String info, Object data) {
		return envelope(-1, info, data);
	}

	public static JSONObject envelope(int status, String info, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("info", info == null ? "" : info);
		o.put("data", data);
		return o;
	}

	/** {rows:[...]} */
	public static JSONObject rows(JSONArray rows) {
		JSONObject o = new JSONObject(true);
		o.put("rows", rows);
		return o;
	}

	/** The rows of page req.page (absent or <1 = 1), size rows a page; empty past the end. */
	public static JSONArray page(JSONArray rows, JSONObject req, int size) {
		int p = Math.max(1, req == null ? 1 : req.getIntValue("page"));
		JSONArray out = new JSONArray();
		for (int i = (p - 1) * size; i < rows.size() && i < p * size; i++)
			out.add(rows.get(i));
		return out;
	}

	/** Web list answer: ok({rows:page}) or, for an empty page, fail(emptyInfo) (e.g. "已加载完毕"). */
	public static JSONObject rowsPage(JSONArray rows, JSONObject req, int size, String emptyInfo) {
		JSONArray p = page(rows, req, size);
		return p.isEmpty() ? fail(emptyInfo) : ok(rows(p));
	}

	/** Card list answer {mlist:page} (empty mlist past the end). */
	public static JSONObject mlist(JSONArray rows, JSONObject req, int size) {
		JSONObject o = new JSONObject(true);
		o.put("mlist", page(rows, req, size));
		return o;
	}

	/** Great-circle distance in metres (haversine). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Whole metres from the request's longitude/latitude to a stored "lng,lat"; 0 when either is missing. */
	public static long distance(JSONObject req, String lngLat) {
		if (req == null || req.get("longitude") == null || req.get("latitude") == null || lngLat == null)
			return 0;
		String[] p = lngLat.split(",");
		if (p.length < 2)
			return 0;
		try {
			return Math.round(distance(req.getDoubleValue("latitude"), req.getDoubleValue("longitude"),
					Double.parseDouble(p[1].trim()), Double.parseDouble(p[0].trim())));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** MD5 of the UTF-8 text, lowercase hex (the app's pwd/token). */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Current time "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Deep copy (so an answer never hands out a stored object that a later call changes). */
	public static JSONObject copy(JSONObject o) {
		return o == null ? null : JSON.parseObject(JSON.toJSONString(o), Feature.OrderedField);
	}

	/** The user of table "users" whose id is req[idKey] and whose pwd (MD5 hex) equals req.token; else null. */
	protected JSONObject user(JSONObject req, String idKey) {
		JSONObject u = store.find("users", "id", req.get(idKey));
		String token = req.getString("token");
		return u != null && token != null && token.equalsIgnoreCase(u.getString("pwd")) ? u : null;
	}

	/** Number of unread messages (table "messages", ka_read 0) of the user. */
	protected int unreadCount(Object userId) {
		int n = 0;
		for (Object m : store.select("messages", "user", userId))
			if (((JSONObject) m).getIntValue("ka_read") == 0)
				n++;
		return n;
	}

	/** The user's profile as answered to the app: a copy without pwd, plus unreadmsgcount. */
	protected JSONObject profile(JSONObject user) {
		JSONObject p = copy(user);
		p.remove("pwd");
		p.put("unreadmsgcount", unreadCount(user.get("id")));
		return p;
	}

	/** Adds an unread message about the order for its user. */
	protected void message(JSONObject order, String text) {
		JSONObject m = new JSONObject(true);
		m.put("id", store.nextId("messages"));
		m.put("user", order.get("user"));
		m.put("ka_order_id", order.getIntValue("id"));
		m.put("ka_create_time", now());
		m.put("ka_read", 0);
		m.put("ka_content", text);
		store.table("messages").add(m);
	}
}
