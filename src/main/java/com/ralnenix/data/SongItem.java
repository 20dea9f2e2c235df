/*
 * Serializable song entry: name, album, singer and a URL for the song.
 */
package com.ralnenix.data;

import java.io.Serializable;

public class SongItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name; // 歌名
	public String album; // 所属专辑
	public String singer; // 演唱者
	public String songUrl;
}
