/*
 * Holds one entry's id, names, path, time, oldid and a checked flag.
 */
package com.ralnenix.model;

public class OriginalModel  {

	public String id;
	public String author;
	public String name;
	public String album;
	public String artist;
	public String path;
	public boolean checked;
	public String time;
	public String oldid;

	
}
