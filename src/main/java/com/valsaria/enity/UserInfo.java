/*
 * Holds the logged-in user's id and role, filled in from the log-in reply by jsonObj2Obj.
 */
package com.valsaria.enity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, from the log-in's reply.
 */
public class UserInfo {
	private String id;
	private String role;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRole() {
		return role;
	}

	/**
	 * id is required, so a reply without it throws JSONException; role comes from optString and
	 * becomes "" when it is missing.
	 */
	public void jsonObj2Obj(JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.role = json.optString("role");
	}
}
