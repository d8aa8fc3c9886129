/*
 * Bean for one teacher whose name, job and phone are read and set through accessors; every field
 * is a String that stays null until its setter runs.
 */
package com.valsaria.enity;

/**
 * A teacher of a class.
 */
public class Teacher {
	private String id;
	private String name;
	private String job;
	private String phone;
	private String imgSrc;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

}
