/*
 * Bean for one scored item of a week's evaluation: id, name and type are Strings that start null,
 * and score and sourtNum are ints that start at 0.
 */
package com.valsaria.enity;

/**
 * One rated item of a week's evaluation.
 */
public class WeekExpressions {
	private String id;
	private String name;
	private String type;
	private int score;
	private int sourtNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSourtNum() {
		return sourtNum;
	}

	public void setSourtNum(int sourtNum) {
		this.sourtNum = sourtNum;
	}

}
