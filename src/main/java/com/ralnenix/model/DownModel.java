/*
 * Extends LocalModel with state, timing and a three-slot url array.
 */
package com.ralnenix.model;

public class DownModel extends LocalModel  {
	public int state;
	/**
	 * Each instance gets its own array of three null slots.
	 */
	public String[] url = new String[3];
	public int duration;
	public int position;
	public String lrcUrl;
}
