/*
 * Holds one recommended user as seven String fields with paired getters and setters and no checks;
 * age is a String like the rest, so it is shown or compared as text, not as a number.
 */
package com.ralnenix.data;

/**
 * A user of the recommended-friends list.
 */
public class RecommendFriendItem {
	private String uid;
	private String uname;
	private String headimg;
	private String sex;
	private String age;
	private String city;
	/**
	 * Kept as the text given; no set of allowed values is enforced here.
	 */
	private String maritalstatus;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMaritalstatus() {
		return maritalstatus;
	}

	public void setMaritalstatus(String maritalstatus) {
		this.maritalstatus = maritalstatus;
	}
}
