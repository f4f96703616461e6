/*
 * Plain holder for one advertisement: an int id plus title, URL, image URL and type strings. The
 * values can be read and changed through the public fields or through the matching getter and
 * setter pairs.
 */
package com.elrinex.android.models;

/**
 * This java file contains the objects of Advertisement Data
 */

public class AdvertisementData {
	public int advID;
	public String advTitle, advURL, advImageURL, advType;
	
	/**
	 * The arguments are stored as given, with no checks, so null strings stay null.
	 */
	public AdvertisementData(int advID, String advTitle, String advURL, String advImageURL, String advType) {
		this.advID = advID;
		this.advTitle = advTitle;
		this.advURL = advURL;
		this.advImageURL = advImageURL;
		this.advType = advType;
	}
	
	public int getID() {
		return this.advID;
	}
	
	public void setID(int advID) {
		this.advID = advID;
	}
	
	public String getTitle() {
		return this.advTitle;
	}
	
	public void setTitle(String advTitle) {
		this.advTitle = advTitle;
	}
	
	public String getURL() {
		return this.advURL;
	}
	
	public void setURL(String advURL) {
		this.advURL = advURL;
	}
	
	public String getImageURL() {
		return this.advImageURL;
	}
	
	public void setImageURL(String advImageURL) {
		this.advImageURL = advImageURL;
	}
	
	public String getType() {
		return this.advType;
	}
	
	public void setType(String advType) {
		this.advType = advType;
	}
}
