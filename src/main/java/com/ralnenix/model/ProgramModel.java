/*
 * Extends Model with album, artist, sizes, type and per-format coin costs and free flags.
 */
package com.ralnenix.model;

public class ProgramModel extends Model {
	public String album;
	public String albumid;
	public String artist;
	public String artistid;
	public String coverUrl;
	public String url ;
	public int smallsize;
	public int largesize;
	public int mvsize ;
	public int type  ;
	public int mac_coin  ;
	public int mp3_coin   ;
	public int mv_coin    ;
	/**
	 * The three free flags start false explicitly; the int fields default to 0.
	 */
	public boolean mac_is_free = false ;
	public boolean mp3_is_free = false ;
	public boolean mv_is_free = false ;
	
}
