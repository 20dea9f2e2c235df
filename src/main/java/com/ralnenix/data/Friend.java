package com.ralnenix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A roster entry of the chat service: the user name (jid), the name shown and whether the friend is
 * online. Parcelable: lists of friends cross the IFriendService binder.
 */
public class Friend implements Parcelable {
	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		@Override
		public Friend createFromParcel(Parcel source) {
			Friend f = new Friend();
			f.userName = source.readString();
			f.nickName = source.readString();
			f.status = source.readInt() != 0;
			return f;
		}

		@Override
		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};

	private String userName;
	private String nickName;
	private boolean status;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeInt(status ? 1 : 0);
	}
}
