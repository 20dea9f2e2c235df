/*
 * Serializable record of string sizes, type and tianlaidian plus a checked flag, all private
 * behind lowercase getters and setters.
 */
package com.ralnenix.model;

import java.io.Serializable;

public class feeListModel implements Serializable{
	
	/**
	 * A fixed value keeps the stream identifier stable across class edits; changing it stops older
	 * serialized data from loading.
	 */
	private static final long serialVersionUID = 1L;
	private String albumsize;
	private String usedsize;
	private String type;
	private String tianlaidian;
	private String size;
	/**
	 * Starts false; getchecked returns it as set.
	 */
	private boolean checked;
	
	
	/**
	 * Returns the flag set by setchecked, or false if never set.
	 */
	public boolean getchecked(){
		return checked;
	}
	public void setchecked(boolean checked){
		this.checked = checked;
	}
	
	public String getalbumsize(){
		return albumsize;
	}
	public void setalbumsize(String albumsize){
		this.albumsize = albumsize;
	}
	
	public String getusedsize(){
		return usedsize;
	}
	public void setusedsize(String usedsize){
		this.usedsize = usedsize;
	}
	
	public String gettype(){
		return type;
	}
	public void settype(String type){
		this.type = type;
	}
	
	public String gettianlaidian(){		
		return tianlaidian;
	}
	public void settianlaidian(String tianlaidian){
		this.tianlaidian = tianlaidian;
	}
	
	/**
	 * Returns the stored string, or null if setsize was never called.
	 */
	public String getsize(){
		return size;
	}
	public void setsize(String size){
		this.size = size;
	}
	
}
