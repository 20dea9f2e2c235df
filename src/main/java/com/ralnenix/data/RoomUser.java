/*
 * Parcelable holder for one user in a room: image URL, nick name, a checked flag, user name and
 * affiliation kind. writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds a new
 * instance by reading them back in that same order. The boolean flag crosses the parcel as an int.
 */
package com.ralnenix.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomUser implements Parcelable {
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing the order on one
	 * side without the other shifts every later value into the wrong field.
	 */
	public static final Parcelable.Creator<RoomUser> CREATOR = new Parcelable.Creator<RoomUser>() {
		@Override
		public RoomUser createFromParcel(Parcel source) {
			RoomUser u = new RoomUser();
			u.userImgUrl = source.readString();
			u.nickName = source.readString();
			// Any non-zero int becomes true, which matches the 1 or 0 written by writeToParcel.
			u.beChecked = source.readInt() != 0;
			u.userName = source.readString();
			u.affiliationKind = source.readString();
			return u;
		}
		
		@Override
		public RoomUser[] newArray(int size) {
			// Returns an array of the requested size whose elements are null, as
			// Parcelable.Creator requires.
			return new RoomUser[size];
		}
	};
	
	private String userImgUrl;
	private String nickName;
	private boolean beChecked;
	private String userName;
	private String affiliationKind;
	
	public String getUserImgUrl() {
		return userImgUrl;
	}
	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public boolean isBeChecked() {
		return beChecked;
	}
	public void setBeChecked(boolean beChecked) {
		this.beChecked = beChecked;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAffiliationKind() {
		return affiliationKind;
	}
	public void setAffiliationKind(String affiliationKind) {
		this.affiliationKind = affiliationKind;
	}
	@Override
	public int describeContents() {
		// 0 means the parcel carries no special objects such as file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userImgUrl);
		dest.writeString(nickName);
		// The flag is written as an int, 1 for true and 0 for false, and createFromParcel reads it
		// back as an int.
		dest.writeInt(beChecked ? 1 : 0);
		dest.writeString(userName);
		dest.writeString(affiliationKind);
	}
}
