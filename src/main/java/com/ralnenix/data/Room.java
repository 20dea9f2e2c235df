/*
 * Holds a room's id and name and writes them to a Parcel; the Creator reads them back in the same
 * order, which is what lets a Room be rebuilt on the other side.
 */
package com.ralnenix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A discussion group (chat room): its id and its name. Parcelable: lists of rooms cross the
 * IFriendService binder.
 */
public class Room implements Parcelable {
	public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
		@Override
		public Room createFromParcel(Parcel source) {
			// Reads must follow writeToParcel's order, id then name; swapping either side would
			// swap the two fields.
			Room r = new Room();
			r.id = source.readString();
			r.name = source.readString();
			return r;
		}

		@Override
		public Room[] newArray(int size) {
			return new Room[size];
		}
	};

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}
}
