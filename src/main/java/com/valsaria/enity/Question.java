/*
 * Turns one quiz question from JSON into options, answers and a skill type. The "answer" text
 * split on "||" gives optionlist, the "analysis" text split the same way gives answerList, and the
 * nested "skillInfo" object supplies both skillInfo and typeName.
 */
package com.valsaria.enity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Question {
	private String id;
	private String subject;
	private SkillInfo skillInfo;
	private String sugest;
	private String typeName;
	/**
	 * -1 means no index has been chosen; parsing leaves it alone, so only setAnswerindex changes
	 * it.
	 */
	private int answerindex = -1;
	private List<Option> optionlist = new ArrayList<Option>();
	private List<Option> answerList = new ArrayList<Option>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Option> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<Option> answerList) {
		this.answerList = answerList;
	}

	public int getAnswerindex() {
		return answerindex;
	}

	public void setAnswerindex(int answerindex) {
		this.answerindex = answerindex;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public SkillInfo getSkillInfo() {
		return skillInfo;
	}

	public void setSkillInfo(SkillInfo skillInfo) {
		this.skillInfo = skillInfo;
	}

	public String getSugest() {
		return sugest;
	}

	public void setSugest(String sugest) {
		this.sugest = sugest;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public List<Option> getOptionlist() {
		return optionlist;
	}

	public void setOptionlist(List<Option> optionlist) {
		this.optionlist = optionlist;
	}

	/**
	 * Any missing key throws JSONException out of the method, leaving fields set before it in
	 * place. The lists are appended to, not cleared, so parsing twice into the same object doubles
	 * them.
	 */
	public void jsonObj2Obj(JSONObject json) throws JSONException {
		id = json.getString("id");
		subject = json.getString("subject");// 标题
		sugest = json.getString("chooseItems");// 选项说明
		JSONObject skillinfoObj = json.getJSONObject("skillInfo");// 题型
		String answer = json.getString("answer");// 选项内容
		String key = json.getString("analysis");// 答案
		// The pipes are escaped because | alone is regex alternation. "A||B||C" gives three
		// options A, B and C, and text with no "||" gives one option. Trailing empty pieces are
		// dropped by String.split, so "A||B||" gives two.
		String answers[] = answer.split("\\|\\|");
		String keys[] = key.split("\\|\\|");
		for (int i = 0; i < answers.length; i++) {
			Option option = new Option();
			option.setContent(answers[i]);
			optionlist.add(option);
		}

		for (int i = 0; i < keys.length; i++) {
			Option option = new Option();
			option.setContent(keys[i]);
			answerList.add(option);
		}
		skillInfo = new SkillInfo();
		skillInfo.setId(skillinfoObj.getString("id"));
		skillInfo.setName(skillinfoObj.getString("name"));
		// typeName is the same skill name, kept as a plain string for callers that only need the
		// label.
		typeName = skillinfoObj.getString("name");
	}
}
