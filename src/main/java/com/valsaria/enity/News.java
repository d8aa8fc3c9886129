/*
 * Serializable bean for one list item, read and written through accessors. datalist nests child
 * items of the same type, so one News can stand for a group, and newsType points at a NewsType,
 * which is also Serializable. Serializing a News therefore writes its children and its type with
 * it. Strings and lists start null, and both flags start false.
 */
package com.valsaria.enity;

import java.io.Serializable;
import java.util.List;

/**
 * An item of a list: a notice, an article, a photo, a child or a group of them.
 */
public class News implements Serializable {
	private String id;
	private String title;
	private String content;
	private String date;
	private String imgSrc;
	private String imgSrcthumb;
	/**
	 * Must stay Serializable, or serializing any News that has a type set would fail.
	 */
	private NewsType newsType;
	private boolean isRead;
	private boolean isreply;
	/**
	 * Child items, written along with their parent; the list object itself must be serializable
	 * too, as ArrayList is.
	 */
	private List<News> datalist;
	private String typeString;
	private String userName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getImgSrcthumb() {
		return imgSrcthumb;
	}

	public void setImgSrcthumb(String imgSrcthumb) {
		this.imgSrcthumb = imgSrcthumb;
	}

	public NewsType getNewsType() {
		return newsType;
	}

	public void setNewsType(NewsType newsType) {
		this.newsType = newsType;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean getIsIsreply() {
		return isreply;
	}

	public void setIsreply(boolean isreply) {
		this.isreply = isreply;
	}

	public List<News> getDatalist() {
		return datalist;
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list show through getDatalist.
	 */
	public void setDatalist(List<News> datalist) {
		this.datalist = datalist;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
