package com.ralnenix.data;

import java.util.List;

/**
 * A roster group of the chat service and the friends in it.
 */
public class FriendGroups {
	private String groupName;
	private List<Friend> friends;

	public FriendGroups(String groupName, List<Friend> friends) {
		this.groupName = groupName;
		this.friends = friends;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<Friend> getFriends() {
		return friends;
	}
}
