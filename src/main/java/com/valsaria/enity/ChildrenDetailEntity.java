/*
 * Holds one child's profile as strings, filled from a JSON object by json2obj and read back
 * through getters and setters. Most string getters turn a null field or the literal text "null"
 * into an empty string, so the views can show them directly. getEntyTime, getFamilyAddress and
 * getFamily return the field exactly as stored. json2obj never touches family or familyAddress, so
 * those two come only from their setters.
 */
package com.valsaria.enity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenDetailEntity implements Serializable {
	/**
	 * Unlike the string fields this list starts null, and json2obj never fills it, so it stays
	 * null until setFamily is called.
	 */
	private List<Person> family;
	private String id = "";
	private String name = "";
	private String nickname = "";
	private String birthday = "";
	private String gradeclass = "";
	private String photo = "";
	private String liker = "";
	private String zodiacSign = "";
	private String school = "";
	private String favfood = "";
	private String gender = "";
	private String disgusting = "";
	/**
	 * Filled from the JSON key "entryTime". Its getter does no "null" filtering, so a JSON null
	 * may come back as the text "null".
	 */
	private String entyTime = "";

	private String lover = "";
	private String friend = "";
	private String familyAddress = "";

	public String getFamilyAddress() {
		return familyAddress;
	}

	public void setFamilyAddress(String familyAddress) {
		this.familyAddress = familyAddress;
	}

	public List<Person> getFamily() {
		return family;
	}

	public void setFamily(List<Person> family) {
		this.family = family;
	}

	public String getEntyTime() {
		return entyTime;
	}

	public void setEntyTime(String entyTime) {
		this.entyTime = entyTime;
	}

	public String getId() {
		// A field holding "null", as a JSON null read through getString can yield, or holding
		// null, comes back as "", e.g. id "null" gives "" while "42" gives "42". The getters below
		// follow the same rule.
		return id != null && !"null".equals(id) ? id : "";
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name != null && !"null".equals(name) ? name : "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname != null && !"null".equals(nickname) ? nickname : "";
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		return birthday != null && !"null".equals(birthday) ? birthday : "";
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGradeclass() {
		return gradeclass != null && !"null".equals(gradeclass) ? gradeclass : "";
	}

	public void setGradeclass(String gradeclass) {
		this.gradeclass = gradeclass;
	}

	public String getPhoto() {
		return photo != null && !"null".equals(photo) ? photo : "";
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLiker() {
		return liker != null && !"null".equals(liker) ? liker : "";
	}

	public void setLiker(String liker) {
		this.liker = liker;
	}

	public String getZodiacSign() {
		return zodiacSign != null && !"null".equals(zodiacSign) ? zodiacSign : "";
	}

	public void setZodiacSign(String zodiacSign) {
		this.zodiacSign = zodiacSign;
	}

	public String getSchool() {
		return school != null && !"null".equals(school) ? school : "";
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getFavfood() {
		return favfood != null && !"null".equals(favfood) ? favfood : "";
	}

	public void setFavfood(String favfood) {
		this.favfood = favfood;
	}

	public String getGender() {
		return gender != null && !"null".equals(gender) ? gender : "";
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDisgusting() {
		return disgusting != null && !"null".equals(disgusting) ? disgusting : "";
	}

	public void setDisgusting(String disgusting) {
		this.disgusting = disgusting;
	}

	public String getLover() {
		return lover != null && !"null".equals(lover) ? lover : "";
	}

	public void setLover(String lover) {
		this.lover = lover;
	}

	public String getFriend() {
		return friend != null && !"null".equals(friend) ? friend : "";
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	/**
	 * Copies fifteen keys into the fields in this fixed order; the key "class" goes to gradeclass
	 * and "entryTime" to entyTime.
	 */
	public void json2obj(JSONObject json) {
		try {
			this.id = json.getString("id");
			this.name = json.getString("name");
			this.nickname = json.getString("nickname");
			this.birthday = json.getString("birthday");
			this.gradeclass = json.getString("class");
			this.liker = json.getString("liker");
			this.zodiacSign = json.getString("zodiacSign");
			this.photo = json.getString("photo");
			this.school = json.getString("school");
			this.favfood = json.getString("favfood");
			this.gender = json.getString("gender");
			this.disgusting = json.getString("disgusting");
			this.lover = json.getString("lover");
			this.friend = json.getString("friend");
			this.entyTime = json.getString("entryTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
