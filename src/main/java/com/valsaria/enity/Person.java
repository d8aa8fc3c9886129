/*
 * Serializable bean with a family member's name, relation and phone, all Strings that are null
 * until set, so it can be written along with whatever holds it.
 */
package com.valsaria.enity;

import java.io.Serializable;

/**
 * A member of a child's family.
 */
public class Person implements Serializable {
	private String name;
	private String relation;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
