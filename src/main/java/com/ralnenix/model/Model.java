package com.ralnenix.model;

/**
 * An entry of a list screen (a category, a program, a local song). initial is the A-Z index letter
 * the server sends for index lists.
 */
public class Model {
	public String id;
	public String name;
	public boolean checked;
	public char initial;
}
