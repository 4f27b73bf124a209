/* Backend stand-in (stubs/server): m=User actions for order comments and the user's messages (the backend API
 * doComment, getMessageList, doSetMessageStatus). Comments go to table "comments" {id, business, user, order,
 * ka_happy, content, ka_reply, time} and mark the order commented; messages are table "messages". */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MessageActions extends Actions {
	private static final int PAGE = 10;

	public MessageActions(Store store) {
		super(store);
	}

	/** {id, token, business, order, score 1-5, content} -> stores the comment of a consumed order, once. */
	public Object doComment(JSONObject req) {
		JSONObject u = user(req, "id");
		if (u == null)
			return fail("请先登录");
		JSONObject order = store.find("orders", "id", req.get("order"));
		if (order == null || !Store.same(order.get("user"), u.get("id"))
				|| !Store.same(order.get("business"), req.get("business")))
			return fail("订单不存在");
		if (!"consumed".equals(order.getString("state")) || order.getBooleanValue("commented"))
			return fail("该订单不能评论");
		String content = req.getString("content") == null ? "" : req.getString("content").trim();
		int score = (int) Math.round(req.getDoubleValue("score"));
		JSONObject c = new JSONObject(true);
		c.put("id", store.nextId("comments"));
		c.put("business", order.getIntValue("business"));
		c.put("user", u.getIntValue("id"));
		c.put("order", order.getIntValue("id"));
		c.put("ka_happy", Math.max(1, Math.min(5, score)));
		c.put("content", content);
		c.put("ka_reply", "");
		c.put("time", now());
		store.table("comments").add(c);
		order.put("commented", true);
		return ok("评论成功", copy(c));
	}

	/** {id, token[, page]} -> data.rows = the user's messages, newest first; -1 when there are none. */
	public Object getMessageList(JSONObject req) {
		JSONObject u = user(req, "id");
		if (u == null)
			return fail("请先登录");
		JSONArray rows = new JSONArray();
		for (Object m : store.select("messages", "user", u.get("id")))
			rows.add(copy((JSONObject) m));
		rows.sort((a, b) -> {
			int c = String.valueOf(((JSONObject) b).getString("ka_create_time"))
					.compareTo(String.valueOf(((JSONObject) a).getString("ka_create_time")));
			return c != 0 ? c : ((JSONObject) b).getIntValue("id") - ((JSONObject) a).getIntValue("id");
		});
		return rowsPage(rows, req, PAGE, "没有消息记录");
	}

	/** {id, token, msgid, read 0|1} -> sets ka_read of the user's message. */
	public Object doSetMessageStatus(JSONObject req) {
		JSONObject u = user(req, "id");
		if (u == null)
			return fail("请先登录");
		JSONObject m = store.find("messages", "id", req.get("msgid"));
		if (m == null || !Store.same(m.get("user"), u.get("id")))
			return fail("消息不存在");
		m.put("ka_read", req.getIntValue("read") == 0 ? 0 : 1);
		JSONObject data = new JSONObject(true);
		data.put("unreadmsgcount", unreadCount(u.get("id")));
		return ok(data);
	}
}
