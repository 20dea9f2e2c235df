/*
 * Holds one user as nine String fields with paired getters and setters and no checks or
 * conversion, so age, sex and the attention flag are all text.
 */
package com.ralnenix.data;

/**
 * A user found by a search or recommended by the server. attention is "1" when the logged-in user
 * follows them.
 */
public class TianlaiUserInfo {
	private String uid;
	private String uname;
	/**
	 * nickname sits beside uname; both are kept as given and either may be null.
	 */
	private String nickname;
	private String headimg;
	private String sex;
	private String age;
	private String city;
	private String maritalstatus;
	/**
	 * A String, so the "1" mark is matched as text; it is null until setAttention is called.
	 */
	private String attention;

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}
}
