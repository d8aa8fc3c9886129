/*
 * Serializable pair of an id and a content text that a News holds as its kind; both start null.
 */
package com.valsaria.enity;

import java.io.Serializable;

/**
 * The kind of a News item.
 */
public class NewsType implements Serializable {
	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
