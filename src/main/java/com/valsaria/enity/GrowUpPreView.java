package com.valsaria.enity;

import java.util.List;

/**
 * The photos of a growth page.
 */
public class GrowUpPreView {
	private List photoList;

	public List getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List photoList) {
		this.photoList = photoList;
	}

}
