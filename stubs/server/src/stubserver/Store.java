/* Backend stand-in (stubs/server): the in-memory data of the stand-in server, one fastjson object
 * loaded from seed.json at start; each top-level key is a table (array) or a single object.
 * Not thread-safe by itself: StubServer runs every call while holding this object's lock. */
package stubserver;

import java.math.BigDecimal;
import java.util.Iterator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class Store {
	private final JSONObject data;

	public Store(String seedText) {
		JSONObject o = seedText == null ? null : JSON.parseObject(seedText, Feature.OrderedField);
		data = o == null ? new JSONObject(true) : o;
	}

	/** The whole data object (top-level key -> table or object). */
	public JSONObject data() {
		return data;
	}

	/** The table (array) under name, created empty if absent. */
	public JSONArray table(String name) {
		JSONArray t = data.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			data.put(name, t);
		}
		return t;
	}

	/** The single object under name (e.g. "license", "addressTree"), created empty if absent. */
	public JSONObject object(String name) {
		JSONObject o = data.getJSONObject(name);
		if (o == null) {
			o = new JSONObject(true);
			data.put(name, o);
		}
		return o;
	}

	/** First row of table whose key equals value (compared by same()), or null. */
	public JSONObject find(String table, String key, Object value) {
		for (int i = 0; i < table(table).size(); i++) {
			JSONObject row = table(table).getJSONObject(i);
			if (row != null && same(row.get(key), value))
				return row;
		}
		return null;
	}

	/** All rows of table whose key equals value (the stored objects themselves, in table order). */
	public JSONArray select(String table, String key, Object value) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < table(table).size(); i++) {
			JSONObject row = table(table).getJSONObject(i);
			if (row != null && same(row.get(key), value))
				out.add(row);
		}
		return out;
	}

	/** Removes the rows of table whose key equals value; returns how many went. */
	public int remove(String table, String key, Object value) {
		int n = 0;
		for (Iterator<Object> it = table(table).iterator(); it.hasNext();) {
			Object row = it.next();
			if (row instanceof JSONObject && same(((JSONObject) row).get(key), value)) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	/** 1 + the largest numeric "id" in table (1 for an empty table). */
	public int nextId(String table) {
		int max = 0;
		for (int i = 0; i < table(table).size(); i++) {
			JSONObject row = table(table).getJSONObject(i);
			try {
				if (row != null && row.get("id") != null)
					max = Math.max(max, row.getIntValue("id"));
			} catch (RuntimeException e) {
				// a non-numeric id takes no part
			}
		}
		return max + 1;
	}

	/** Loose equality for ids and keys: same text, or same number when one side is a Number (1, "1", 1.0). */
	public static boolean same(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		String x = a.toString().trim(), y = b.toString().trim();
		if (x.equals(y) || !(a instanceof Number || b instanceof Number))
			return x.equals(y);
		try {
			return new BigDecimal(x).compareTo(new BigDecimal(y)) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
