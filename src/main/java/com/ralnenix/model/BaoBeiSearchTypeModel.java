package com.ralnenix.model;

/**
 * A shop category to search in, with its item count; checked marks the chosen one.
 */
public class BaoBeiSearchTypeModel {
	private String id;
	private String title;
	private String count;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
