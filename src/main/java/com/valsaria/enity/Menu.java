/*
 * Plain bean for one entry of a weekly plan, made of text fields that are each set and read
 * through their own accessor. The menus list holds further Menu entries of the same shape, so
 * entries can nest. No field has a default, so each getter returns null until its setter has run.
 */
package com.valsaria.enity;

import java.util.List;

/**
 * A day of a week's recipe or teaching plan.
 */
public class Menu {
	private String title;
	private String photo;
	/**
	 * Nested entries of the same type; null until setMenus runs.
	 */
	private List<Menu> menus;
	private String weekpoint;
	private String morning;
	private String teach;
	private String outside;
	private String gameart;
	private String leave;
	private String parentwork;
	private String dayteach;
	private String lastweek;
	private String zao;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public List<Menu> getMenus() {
		return menus;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list also show through
	 * getMenus.
	 */
	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}

	public String getWeekpoint() {
		return weekpoint;
	}

	public void setWeekpoint(String weekpoint) {
		this.weekpoint = weekpoint;
	}

	public String getMorning() {
		return morning;
	}

	public void setMorning(String morning) {
		this.morning = morning;
	}

	public String getTeach() {
		return teach;
	}

	public void setTeach(String teach) {
		this.teach = teach;
	}

	public String getOutside() {
		return outside;
	}

	public void setOutside(String outside) {
		this.outside = outside;
	}

	public String getGameart() {
		return gameart;
	}

	public void setGameart(String gameart) {
		this.gameart = gameart;
	}

	public String getLeave() {
		return leave;
	}

	public void setLeave(String leave) {
		this.leave = leave;
	}

	public String getParentwork() {
		return parentwork;
	}

	public void setParentwork(String parentwork) {
		this.parentwork = parentwork;
	}

	public String getDayteach() {
		return dayteach;
	}

	public void setDayteach(String dayteach) {
		this.dayteach = dayteach;
	}

	public String getLastweek() {
		return lastweek;
	}

	public void setLastweek(String lastweek) {
		this.lastweek = lastweek;
	}

	public void setZao(String zao) {
		this.zao = zao;
	}

}
