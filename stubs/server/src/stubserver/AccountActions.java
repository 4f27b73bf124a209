/* Backend stand-in (stubs/server): m=User actions of the member centre and the update check: the account
 * balance of table "users" and the latest app version of object "appVersion" {versionCode, versionName,
 * info, url} (the stand-in's own action, the backend API getAppVersion). */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class AccountActions extends Actions {

	public AccountActions(Store store) {
		super(store);
	}

	/** {id, token} -> data: the balance as "0.00" text. */
	public Object getAccBalance(JSONObject req) {
		JSONObject u = user(req, "id");
		if (u == null)
			return fail("请先登录");
		return ok(String.format("%.2f", u.getDoubleValue("balance")));
	}

	/** {} -> data {versionCode, versionName, info, url} of the latest version. */
	public Object getAppVersion(JSONObject req) {
		JSONObject v = copy(store.object("appVersion"));
		return v.getIntValue("versionCode") > 0 ? ok(v) : fail("暂无版本信息", v);
	}
}
