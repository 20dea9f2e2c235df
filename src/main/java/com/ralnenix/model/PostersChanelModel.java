/*
 * Holds a channel's id, name and description as plain strings, each stored and returned as given,
 * with no checks.
 */
package com.ralnenix.model;

/**
 * A poster channel.
 */
public class PostersChanelModel {
	private String id;
	private String name;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
