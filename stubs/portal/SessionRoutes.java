package portal;

import java.util.UUID;
import org.json.JSONObject;

/** The log-in (mobile/login) and the update server's version JSON. */
public final class SessionRoutes {
	public static void register() {
		Portal.route("mobile/login", req -> {
			JSONObject u = Portal.school().userByName(req.param("username"));
			if (u == null || !u.optString("password").equals(req.param("password")))
				return new JSONObject().put("errorMessage", "用户名或密码错误");
			JSONObject info = new JSONObject().put("id", u.getString("id")).put("username", u.getString("username"))
					.put("name", u.getString("name")).put("role", u.getString("role"));
			return new JSONObject().put("userinfo", info).put("seesionid", req.startSession(u.getString("id")))
					.put("t_token", UUID.randomUUID().toString());
		});
		Portal.route("apkupdate/teacher/ver_t.json", req -> {
			JSONObject v = Portal.school().data.getJSONObject("version");
			return new JSONObject().put("verCode", v.optString("verCode")).put("verName", v.optString("verName"))
					.put("apkname", "perschool_t.apk");
		});
	}
}
