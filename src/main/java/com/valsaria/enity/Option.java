package com.valsaria.enity;

/**
 * An option of a Question.
 */
public class Option {
	/**
	 * The option's text, null until set.
	 */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
