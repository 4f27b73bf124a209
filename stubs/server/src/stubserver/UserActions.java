/* Backend stand-in (stubs/server): m=User actions for sign-up, login, password reset and the licence
 * (the backend API "m=User"). Users live in table "users" {id, mobile, user_name, nickname, pwd (MD5 hex), groupid,
 * balance, address, tel, ...}; SMS codes in table "codes" {mobile, code, time}; the code is handed back in
 * data.code in place of an SMS. */
package stubserver;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

public class UserActions extends Actions {
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private final SecureRandom random = new SecureRandom();

	public UserActions(Store store) {
		super(store);
	}

	/** {} -> data {lictext} */
	public Object getUserLicenseTxt(JSONObject req) {
		JSONObject lic = copy(store.object("license"));
		if (lic.getString("lictext") == null)
			lic.put("lictext", "");
		return ok(lic);
	}

	/** {mobile} -> makes and stores a 6-digit code, data {code} ("" when refused). */
	public Object getCodeByMobile(JSONObject req) {
		String mobile = str(req, "mobile");
		JSONObject data = new JSONObject(true);
		if (!MOBILE.matcher(mobile).matches()) {
			data.put("code", "");
			return fail("请输入正确的手机号", data);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		store.remove("codes", "mobile", mobile);
		JSONObject row = new JSONObject(true);
		row.put("mobile", mobile);
		row.put("code", code);
		row.put("time", now());
		store.table("codes").add(row);
		data.put("code", code);
		return ok("验证码已发送", data);
	}

	/** {mode:0 register|1 reset, mobile, code} -> status 0 when the code matches and the mobile fits the mode. */
	public Object doValidateMobileNCode(JSONObject req) {
		String mobile = str(req, "mobile");
		if (!codeMatches(mobile, str(req, "code")))
			return fail("验证码错误");
		boolean registered = byMobile(mobile) != null;
		if (req.getIntValue("mode") == 1 && !registered)
			return fail("该手机号尚未注册");
		if (req.getIntValue("mode") != 1 && registered)
			return fail("该手机号已注册");
		JSONObject data = new JSONObject(true);
		data.put("mobile", mobile);
		return ok("验证成功", data);
	}

	/** {mobile, code, nickname, pwd:MD5} -> creates the user; data = its profile. */
	public Object doRegister(JSONObject req) {
		String mobile = str(req, "mobile"), pwd = str(req, "pwd"), nickname = str(req, "nickname");
		if (!codeMatches(mobile, str(req, "code")))
			return fail("验证码错误");
		if (byMobile(mobile) != null)
			return fail("该手机号已注册");
		if (pwd.isEmpty())
			return fail("密码不能为空");
		JSONObject u = new JSONObject(true);
		u.put("id", store.nextId("users"));
		u.put("mobile", mobile);
		u.put("user_name", mobile);
		u.put("nickname", nickname.isEmpty() ? mobile : nickname);
		u.put("pwd", pwd.toLowerCase());
		u.put("groupid", 0);
		u.put("balance", 0.0);
		u.put("address", "");
		u.put("tel", mobile);
		u.put("created", now());
		store.table("users").add(u);
		store.remove("codes", "mobile", mobile);
		return ok("注册成功", profile(u));
	}

	/** {mobile, pwd:MD5, device_tokens} -> data = the user's profile (no pwd, with unreadmsgcount). */
	public Object doLogin(JSONObject req) {
		JSONObject u = byMobile(str(req, "mobile"));
		JSONObject answer;
		if (u == null || !str(req, "pwd").equalsIgnoreCase(u.getString("pwd")))
			answer = fail("用户名或密码错误");
		else {
			if (req.get("device_tokens") != null)
				u.put("device_tokens", req.getString("device_tokens"));
			answer = ok("登录成功", profile(u));
		}
		answer.put("msg", answer.getString("info"));
		return answer;
	}

	/** {mobile, code, newpwd:MD5} -> stores the new hash; data {id, user_name, user_pwd (the stored hash)}. */
	public Object doRstPwd(JSONObject req) {
		String mobile = str(req, "mobile"), pwd = str(req, "newpwd");
		if (!codeMatches(mobile, str(req, "code")))
			return fail("验证码错误");
		JSONObject u = byMobile(mobile);
		if (u == null)
			return fail("该手机号尚未注册");
		if (pwd.isEmpty())
			return fail("密码不能为空");
		u.put("pwd", pwd.toLowerCase());
		store.remove("codes", "mobile", mobile);
		JSONObject data = new JSONObject(true);
		data.put("id", u.getIntValue("id"));
		data.put("user_name", u.getString("user_name") == null ? mobile : u.getString("user_name"));
		data.put("user_pwd", u.getString("pwd"));
		return ok("密码重置成功", data);
	}

	/** The user whose mobile (else user_name) is the given text, or null. */
	private JSONObject byMobile(String mobile) {
		if (mobile.isEmpty())
			return null;
		JSONObject u = store.find("users", "mobile", mobile);
		return u != null ? u : store.find("users", "user_name", mobile);
	}

	private boolean codeMatches(String mobile, String code) {
		JSONObject row = mobile.isEmpty() ? null : store.find("codes", "mobile", mobile);
		return row != null && !code.isEmpty() && code.equals(row.getString("code"));
	}

	private static String str(JSONObject req, String key) {
		String s = req.getString(key);
		return s == null ? "" : s.trim();
	}
}
