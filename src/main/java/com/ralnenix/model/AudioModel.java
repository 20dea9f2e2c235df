/*
 * Holds one audio entry's fields plus a checked flag for selection.
 */
package com.ralnenix.model;

/**
 * Fields start as null, 0 or false until assigned.
 */
public class AudioModel {
	
	public String id;
	public String name;
	public int type;
	public String artist;
	public String album;
	public int mvSize;
	public boolean checked;

}
