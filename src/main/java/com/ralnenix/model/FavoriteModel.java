/*
 * Extends Model with a checked flag, an index and a list of PlayModel entries.
 */
package com.ralnenix.model;

import java.util.ArrayList;

public class FavoriteModel  extends Model {
	
	public boolean checked;
	public int index;
	public ArrayList<PlayModel> list;
}
