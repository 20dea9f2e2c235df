/*
 * Groups AudioModel entries under an id and name with a checked flag.
 */
package com.ralnenix.model;

import java.util.ArrayList;

public class ListModel {
	
	public boolean checked;
	public String id;
	public String name;
	/**
	 * Null until assigned; each instance needs its own list set.
	 */
	public ArrayList<AudioModel> models;

}
