package com.ralnenix.model;

import java.util.ArrayList;

/**
 * A category of the online catalogue. child holds sub-categories (childType 0) or programs
 * (childType 1).
 */
public class CategoryModel extends Model {
	public ArrayList<Model> child;
	public int childType;
	public boolean childOnlyMV;
	public boolean hasDetail;
	public String detailId;
	public int detailType;
	public boolean isCover;
	public String coverUrl;
	public boolean isShowIndex;
}
