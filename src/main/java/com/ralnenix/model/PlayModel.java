package com.ralnenix.model;

import java.io.Serializable;

/**
 * A song of the play list. Serializable: the list goes to the player in a broadcast extra.
 */
public class PlayModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String url;
	public String lrcUrl;
	public String path1;
	public String path2;
	public String artist;
	public String album;
	public int type;
	public int mvsize;
	public boolean hasMV;
	public boolean isOnline;
}
