/*
 * Adapts a list of friend groups to an ExpandableListView. Each group row shows its name and a
 * drop-down button, and each child row shows a friend's nickname and a button that opens a
 * friend-edit screen. Group and child ids are simply their positions.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.data.Friend;
import com.ralnenix.data.FriendGroups;
import com.ralnenix.manager.FriendEditManager;
import com.ralnenix.player.R;

import java.util.List;

public class FriendsExpandableAdpter extends BaseExpandableListAdapter {
	private Context context;
	private List<FriendGroups> groupList;

	public FriendsExpandableAdpter(Context context, List<FriendGroups> list) {
		this.context = context;
		this.groupList = list;

	}

	@Override
	public Object getGroup(int position) {
		return this.groupList.get(position);
	}

	@Override
	public int getGroupCount() {

		// A null group list counts as zero groups; getChildrenCount likewise treats a null friend
		// list as zero.
		return (groupList == null ? 0 : groupList.size());
	}

	@Override
	public long getGroupId(int groupId) {

		return groupId;
	}

	@Override
	public View getGroupView(int groupId, boolean flag, View view,
			ViewGroup viewgroup) {

		LayoutInflater inflater = LayoutInflater.from(context);

		// A new row is inflated on every call; the recycled view passed in is not reused.
		View itemLayout = inflater.inflate(R.layout.group_row_item, null);

		TextView title = (TextView) itemLayout.findViewById(R.id.group_name);// 设置组标题

		title.setText(this.groupList.get(groupId).getGroupName());

		ImageView group_set = (ImageView) itemLayout.findViewById(R.id.set_but);// 设置组设置按钮
		group_set.setImageResource(android.R.drawable.arrow_down_float);
		group_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return itemLayout;
	}

	@Override
	public Object getChild(int groupId, int childId) {
		// Looks the group up through getGroup, so an index outside the group list throws from
		// List.get.
		FriendGroups group = (FriendGroups) getGroup(groupId);
		List<Friend> friends = group.getFriends();
		return friends.get(childId);
	}

	@Override
	public long getChildId(int groupId, int childId) {
		return childId;
	}

	@Override
	public View getChildView(int groupId, int childId, boolean flag, View view,
			ViewGroup viewgroup) {

		LayoutInflater inflater = LayoutInflater.from(context);

		View itemLayout = inflater.inflate(R.layout.child_row_item, null);
		// The child index addresses the friend list of the group at groupId, the same lookup
		// getChild uses.
		List<Friend> friends = groupList.get(groupId).getFriends();
		TextView name = (TextView) itemLayout.findViewById(R.id.screen_name);
		name.setText(friends.get(childId).getNickName());

		ImageButton setBut = (ImageButton) itemLayout
				.findViewById(R.id.child_set_icon);
		setBut.setImageResource(android.R.drawable.dark_header);
		setBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a fresh FriendEditManager and calls initData, initDC and then
				// showDC on it.
				FriendEditManager FriendEditManager = new FriendEditManager(
						context);
				FriendEditManager.initData();
				FriendEditManager.initDC();
				FriendEditManager.showDC();

			}
		});
		return itemLayout;
	}

	@Override
	public int getChildrenCount(int groupId) {
		List<Friend> friends = groupList.get(groupId).getFriends();
		return (friends == null ? 0 : friends.size());
	}

	/**
	 * 是否稳定 ID
	 */
	@Override
	public boolean hasStableIds() {

		return true;
	}

	/**
	 * Children是否可选，选择操作会触发事件
	 */
	@Override
	public boolean isChildSelectable(int groupId, int childId) {
		return true;
	}
}
