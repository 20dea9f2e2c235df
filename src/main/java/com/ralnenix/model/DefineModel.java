/*
 * Holds an id and name with a checked flag for selection.
 */
package com.ralnenix.model;

public class DefineModel {

	public int id;
	
	public String name;
	
	public boolean checked;
}
