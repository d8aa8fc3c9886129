package com.valsaria.enity;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a growth page.
 */
public class GrowUpPreView {
	/**
	 * Starts empty rather than null, so a new page has no photos until a list is set.
	 */
	private List photoList = new ArrayList();

	public List getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List photoList) {
		this.photoList = photoList;
	}

}
