package com.ralnenix.model;

/**
 * A check-in place: its name and its guid on the check-in service.
 */
public class JiePangLocationModel {
	private String name;
	private String guid;

	public String getName() {
		return name;
	}

	public String getGuid() {
		return guid;
	}
}
