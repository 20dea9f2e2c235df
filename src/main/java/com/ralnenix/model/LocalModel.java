package com.ralnenix.model;

/**
 * A row of the local song table (audios): path is the file, path1/path2 the MV tracks.
 */
public class LocalModel extends Model {
	public int type;
	public String artist;
	public String album;
	public String path;
	public String path1;
	public String path2;
	public String lrcPath;
	public String style;
	public String year;
	public int mvsize;
	public boolean hasMV;
}
