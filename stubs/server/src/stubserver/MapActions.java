/* Backend stand-in (stubs/server): g=Map actions, the place search and the route distance in the shapes of the
 * Baidu web API (the backend API "Map calls"). Places live in table "places" {name, category, lat, lng, address, telephone,
 * current_price, origin_price, discount?}. */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MapActions extends Actions {
	/** Results of one place search at most (the place API's largest page). */
	static final int PAGE_SIZE = 20;

	public MapActions(Store store) {
		super(store);
	}

	/** {location:"lat,lng", query} -> {status:0, results:[{name, location:{lat,lng}, address, telephone,
	 * current_price, origin_price, discount?}]}: the places whose name or category contains the query, nearest
	 * the point first. */
	public Object getMapData(JSONObject req) {
		double[] at = point(req.getString("location"));
		String query = req.getString("query") == null ? "" : req.getString("query").trim();
		if (at == null || query.isEmpty())
			return StubServer.failure("Map", "Parameter Invalid");
		List<JSONObject> found = new ArrayList<>();
		for (Object o : store.table("places")) {
			JSONObject p = (JSONObject) o;
			if (p.getString("category").contains(query) || p.getString("name").contains(query))
				found.add(p);
		}
		// Every place whose name or category contains the query is returned, ranked only by
		// distance from the point, with no search radius or region and no page number, unlike the
		// Baidu place search, which bounds its results by region or radius and pages through them
		// with page_num.
		found.sort(Comparator.comparingDouble(p -> distance(at[0], at[1], p.getDoubleValue("lat"), p.getDoubleValue("lng"))));
		JSONArray results = new JSONArray();
		for (JSONObject p : found.subList(0, Math.min(PAGE_SIZE, found.size()))) {
			JSONObject r = new JSONObject(true);
			r.put("name", p.getString("name"));
			JSONObject loc = new JSONObject(true);
			loc.put("lat", p.getDouble("lat"));
			loc.put("lng", p.getDouble("lng"));
			r.put("location", loc);
			r.put("address", p.getString("address"));
			r.put("telephone", p.getString("telephone"));
			r.put("current_price", p.getDouble("current_price"));
			r.put("origin_price", p.getDouble("origin_price"));
			if (p.get("discount") != null)
				r.put("discount", p.get("discount"));
			results.add(r);
		}
		JSONObject o = new JSONObject(true);
		o.put("status", 0);
		o.put("message", "ok");
		o.put("total", found.size());
		o.put("results", results);
		return o;
	}

	/** {origin, destination}, each a stored place's name or "lat,lng" -> {status:0, result:{routes:[{distance}]}}
	 * with the distance in whole metres; a failure when either end is empty or unknown. */
	public Object getMapDirectionData(JSONObject req) {
		double[] from = place(req.getString("origin")), to = place(req.getString("destination"));
		if (from == null || to == null)
			return StubServer.failure("Map", "起点或终点未找到");
		JSONObject route = new JSONObject(true);
		// The distance comes from the two end points alone, with no road network, unlike the Baidu
		// direction API, whose route distance follows the roads.
		route.put("distance", Math.round(distance(from[0], from[1], to[0], to[1])));
		JSONArray routes = new JSONArray();
		routes.add(route);
		JSONObject result = new JSONObject(true);
		result.put("routes", routes);
		JSONObject o = new JSONObject(true);
		o.put("status", 0);
		o.put("message", "ok");
		o.put("result", result);
		return o;
	}

	/** A route end: "lat,lng", else the stored place of that name; null when neither. */
	private double[] place(String text) {
		if (text == null || text.trim().isEmpty())
			return null;
		double[] at = point(text);
		if (at != null)
			return at;
		JSONObject p = store.find("places", "name", text.trim());
		return p == null ? null : new double[] { p.getDoubleValue("lat"), p.getDoubleValue("lng") };
	}

	/** "lat,lng" as numbers, or null. */
	private static double[] point(String text) {
		String[] p = text == null ? new String[0] : text.split(",");
		if (p.length != 2)
			return null;
		try {
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
