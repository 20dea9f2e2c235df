/*
 * Serializable song record with a numeric ID and kind, plus name, album and singer as text.
 */
package com.ralnenix.data;

import java.io.Serializable;

public class Music implements Serializable {
	private static final long serialVersionUID = -5638780095713016439L;
	
	public int songId;
	public String songName;
	public String album;
	public String singer;
	public int kind;
}
