/*
 * Wraps one static Smack XMPP connection behind the ISmackFactory calls the app makes for its
 * roster, friend requests, chat and rooms. isConnect must succeed before anything else, because
 * every other method reads the static connection, and onDestory tears it down for all instances.
 * Each public call runs its Smack steps inside run, so an exception becomes the caller's fallback
 * value. Roster calls go through jid and entry, room calls through room and joined, and several
 * group edits reuse getUsrGroups and setGroups to rewrite an entry's whole group list in one
 * update.
 */
package com.ralnenix.service;

import android.content.Context;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.Friend;
import com.ralnenix.data.FriendGroups;
import com.ralnenix.data.Room;
import com.ralnenix.data.RoomUser;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat service's client on Smack 4.4: roster (friends and their groups), friend requests,
 * one-to-one messages and discussion groups (multi-user chat rooms) on the XMPP server of domain
 * 127.0.0.1. It signs in as AdminData.loginUserName with the password the login screen kept in
 * the "rempassword" preferences. The server address is the setting "ralnenix.xmpp" (host:port,
 * default 127.0.0.1:5222). The connection is shared by every instance, so a second instance sees
 * the first one's login. A user without '@' is a user of the domain; a room id without '@' is a
 * room of conference.127.0.0.1. Failures give false, null or an empty list.
 */
public class SmackFactoryImpl implements ISmackFactory {
	static final String DOMAIN = "127.0.0.1";
	static final String CONFERENCE = "conference." + DOMAIN;
	static final String BLACKLIST = "黑名单";

	/**
	 * Static and shared by every instance; it is replaced only under the class lock in isConnect
	 * and onDestory.
	 */
	private static XMPPTCPConnection connection;
	private final Context context;

	/**
	 * A Smack step that may throw, so run can catch the failure.
	 */
	private interface Op<T> {
		T run() throws Exception;
	}

	public SmackFactoryImpl(Context context) {
		this.context = context;
	}

	/**
	 * Prints any exception's stack trace and returns failed, so nested calls such as getUsrGroups
	 * inside another step give their fallback rather than aborting the outer step.
	 */
	private static <T> T run(Op<T> op, T failed) {
		try {
			return op.run();
		} catch (Exception e) {
			e.printStackTrace();
			return failed;
		}
	}

	private static EntityBareJid jid(String user) throws Exception {
		// A name without '@' gets DOMAIN appended, so "bob" becomes bob@DOMAIN; "bob@host" is kept
		// as given.
		return JidCreate.entityBareFrom(user.indexOf('@') < 0 ? user + "@" + DOMAIN : user);
	}

	private static Resourcepart nick(String user) throws Exception {
		// The nick is the local part of the jid, so both "bob" and "bob@host" give the nick "bob".
		return Resourcepart.from(jid(user).getLocalpart().toString());
	}

	private static Roster roster() {
		return Roster.getInstanceFor(connection);
	}

	private static RosterEntry entry(String user) throws Exception {
		return roster().getEntry(jid(user));
	}

	private static MultiUserChat room(String id) throws Exception {
		// Room ids without '@' get CONFERENCE appended, so the id "42" names 42@CONFERENCE; this
		// is the same form getRooms returns as an id.
		return MultiUserChatManager.getInstanceFor(connection)
				.getMultiUserChat(JidCreate.entityBareFrom(id.indexOf('@') < 0 ? id + "@" + CONFERENCE : id));
	}

	/** The room joined under the user's nick, joining it first if needed. */
	private static MultiUserChat joined(String id, String user) throws Exception {
		MultiUserChat muc = room(id);
		// Joining twice is avoided because the MultiUserChat object for a room is reused and may
		// already be joined in this session.
		if (!muc.isJoined())
			muc.join(nick(user));
		return muc;
	}

	private static List<Friend> friends(Iterable<RosterEntry> entries) {
		List<Friend> list = new ArrayList<Friend>();
		for (RosterEntry e : entries) {
			Friend f = new Friend();
			f.setUserName(e.getJid().getLocalpartOrNull().toString());
			// An entry without a roster name shows its user name as the nick.
			f.setNickName(e.getName() != null ? e.getName() : f.getUserName());
			// Status is true only when the roster holds an available presence for that jid.
			f.setStatus(roster().getPresence(e.getJid()).isAvailable());
			list.add(f);
		}
		return list;
	}

	private static List<String> names(Iterable<RosterGroup> groups) {
		List<String> list = new ArrayList<String>();
		for (RosterGroup g : groups)
			list.add(g.getName());
		return list;
	}

	/** Puts the user in exactly these groups (one roster update), keeping the name it has. */
	private static boolean setGroups(String user, List<String> groups) throws Exception {
		// A user not in the roster gives a null entry, and the next line then throws, so the
		// caller's run returns false.
		RosterEntry e = entry(user);
		// Re-creating the item with its current name and the new group array replaces the groups
		// rather than adding to them.
		roster().createItem(e.getJid(), e.getName(), groups.toArray(new String[0]));
		return true;
	}

	private static void presence(String to, Presence.Type type, String status) throws Exception {
		// Sends a bare presence of the given type (subscribe, subscribed or unsubscribed) to the
		// user, with the status text as the request or refusal message.
		connection.sendStanza(connection.getStanzaFactory().buildPresenceStanza().ofType(type)
				.to(jid(to)).setStatus(status).build());
	}

	@Override
	public List<String> getGroups() {
		return run(() -> names(roster().getGroups()), new ArrayList<String>());
	}

	@Override
	public List<FriendGroups> getFriendGroups() {
		return run(() -> {
			List<FriendGroups> list = new ArrayList<FriendGroups>();
			for (RosterGroup g : roster().getGroups())
				list.add(new FriendGroups(g.getName(), friends(g.getEntries())));
			return list;
		}, new ArrayList<FriendGroups>());
	}

	@Override
	public boolean isAuthenticated() {
		return connection != null && connection.isAuthenticated();
	}

	@Override
	public boolean isConnect() {
		// The class lock guards the static connection, so two threads cannot both build one.
		synchronized (SmackFactoryImpl.class) {
			if (isAuthenticated())
				return true;
			// A connection that is not authenticated is dropped before a new one is built.
			onDestory();
			return run(() -> {
				// The setting is split on ':' into host and port; a value without a port makes
				// address[1] throw, and the call returns false.
				String[] address = System.getProperty("ralnenix.xmpp", DOMAIN + ":5222").split(":");
				// With no stored password, login is tried with an empty string.
				String password = context.getSharedPreferences("rempassword", Context.MODE_PRIVATE)
						.getString("password", "");
				connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
						.setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName(address[0]))
						.setPort(Integer.parseInt(address[1])).setSecurityMode(SecurityMode.ifpossible)
						.setUsernameAndPassword(AdminData.loginUserName, password).build());
				// Friend requests wait for addFriendSendAgree / addFriendSendRefuse.
				roster().setSubscriptionMode(Roster.SubscriptionMode.manual);
				// Login follows connect on the same object; false here or any exception leaves a
				// connection that later calls will rebuild.
				connection.connect().login();
				return connection.isAuthenticated();
			}, false);
		}
	}

	@Override
	public void onDestory() {
		synchronized (SmackFactoryImpl.class) {
			if (connection != null)
				connection.disconnect();
			// Nulling the field makes isAuthenticated false, so the next isConnect builds a fresh
			// connection.
			connection = null;
		}
	}

	@Override
	public boolean addGroup(String groupName) {
		return run(() -> roster().createGroup(groupName) != null, false);
	}

	@Override
	public boolean addFriend(String user, String groupName) {
		return run(() -> {
			// The user name itself becomes the roster name, and a subscription request goes out
			// with no message.
			roster().createItemAndRequestSubscription(jid(user), user, new String[] { groupName });
			return true;
		}, false);
	}

	@Override
	public boolean removeGroupFriend(String user, String groupName) {
		return run(() -> {
			// An unknown group name gives a null group, which throws, and the method returns
			// false.
			roster().getGroup(groupName).removeEntry(entry(user));
			return true;
		}, false);
	}

	@Override
	public void moveFriendToGroup(String user, String newGroup) {
		run(() -> setGroups(user, Collections.singletonList(newGroup)), false);
	}

	@Override
	public boolean addFriendToGroup(String user, String alias, String group) {
		return run(() -> {
			// A user not yet in the roster is added and asked for a subscription, with the alias
			// as the name.
			if (entry(user) == null) {
				roster().createItemAndRequestSubscription(jid(user), alias, new String[] { group });
				return true;
			}
			// getUsrGroups returns a fresh mutable list, so adding to it is allowed; if reading
			// fails it is empty and only the new group is kept.
			List<String> groups = getUsrGroups(user);
			groups.add(group);
			roster().createItem(jid(user), alias, groups.toArray(new String[0]));
			return true;
		}, false);
	}

	@Override
	public void removeFriend(String user) {
		deleteFriend(user);
	}

	@Override
	public void renameGroup(String oldName, String newName) {
		run(() -> {
			// Renaming a roster group goes through RosterGroup.setName; a missing group throws and
			// the call does nothing.
			roster().getGroup(oldName).setName(newName);
			return null;
		}, null);
	}

	@Override
	public void renameFriend(String user, String newName) {
		run(() -> {
			entry(user).setName(newName);
			return null;
		}, null);
	}

	@Override
	public List<Friend> getFriendsByGroup(String groupName) {
		return run(() -> friends(roster().getGroup(groupName).getEntries()), new ArrayList<Friend>());
	}

	@Override
	public List<Friend> getAllEntries() {
		return run(() -> friends(roster().getEntries()), new ArrayList<Friend>());
	}

	@Override
	public boolean removeGroup(String groupName) {
		return run(() -> {
			// Removing each entry from the group empties it; entries stay in the roster under
			// their other groups.
			RosterGroup group = roster().getGroup(groupName);
			for (RosterEntry e : group.getEntries())
				group.removeEntry(e);
			return true;
		}, false);
	}

	@Override
	public List<String> getUsrGroups(String user) {
		// A user without a roster entry throws here and gives an empty list.
		return run(() -> names(entry(user).getGroups()), new ArrayList<String>());
	}

	@Override
	public boolean addFriendSendAuth(String sendTo, String alias, String group, String verifyMsg) {
		return run(() -> {
			// The item is added without requesting a subscription, so the request can be sent next
			// with verifyMsg as its status text.
			roster().createItem(jid(sendTo), alias, new String[] { group });
			presence(sendTo, Presence.Type.subscribe, verifyMsg);
			return true;
		}, false);
	}

	/** Creates a persistent room named roomName and returns its id. */
	@Override
	public String addRoom(String roomName, String subject, String comment) {
		return run(() -> {
			// The id is the current time in milliseconds, so a call at millisecond 42 makes room
			// "42"; two calls in the same millisecond name the same room and the second create
			// fails, returning null.
			String id = String.valueOf(System.currentTimeMillis());
			// The room is created under the login user's nick, then configured through configRoom,
			// which sets it persistent.
			room(id).create(nick(AdminData.loginUserName));
			configRoom(id, roomName, comment, AdminData.loginUserName);
			if (subject != null)
				room(id).changeSubject(subject);
			return id;
		}, null);
	}

	@Override
	public boolean joinRoom(String myName, String room, String verifyMsg) {
		// Gives true only when the join left this session inside the room.
		return run(() -> joined(room, myName).isJoined(), false);
	}

	/** Makes the friends admins of the room (userName is the room id). */
	@Override
	public void addRoomManager(String userName, List<Friend> friends) {
		run(() -> {
			for (Friend f : friends)
				room(userName).grantAdmin(jid(f.getUserName()));
			return null;
		}, null);
	}

	@Override
	public void renameRoom(String userName, String newRoom) {
		// Passing null as the description leaves it unchanged, so only the name is set.
		configRoom(userName, newRoom, null, AdminData.loginUserName);
	}

	@Override
	public void transferRoom(String userName, String newUser) {
		transferGroup(userName, AdminData.loginUserName, newUser);
	}

	@Override
	public boolean addFriendSendAgree(String sendto, String alias, String group) {
		return run(() -> {
			// Approves the other user's request first, then adds them and asks for a subscription
			// back, so both sides end up subscribed.
			presence(sendto, Presence.Type.subscribed, null);
			roster().createItemAndRequestSubscription(jid(sendto), alias, new String[] { group });
			return true;
		}, false);
	}

	@Override
	public boolean addFriendSendRefuse(String sendto, String refuseMsg) {
		return run(() -> {
			// An unsubscribed presence turns the request down, carrying refuseMsg as its status.
			presence(sendto, Presence.Type.unsubscribed, refuseMsg);
			return true;
		}, false);
	}

	/** The rooms joined in this session, with the names the server gives them. */
	@Override
	public List<Room> getRooms() {
		return run(() -> {
			MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
			List<Room> list = new ArrayList<Room>();
			for (EntityBareJid j : manager.getJoinedRooms()) {
				Room r = new Room();
				// The id is the room's local part, the form room() expands back into a full jid.
				r.setId(j.getLocalpart().toString());
				// Each room costs a disco info query; one failing query makes the whole call
				// return an empty list.
				r.setName(manager.getRoomInfo(j).getName());
				list.add(r);
			}
			return list;
		}, new ArrayList<Room>());
	}

	@Override
	public boolean roomVerifySendAgree(String sendfrom, String verifyFrom, String roomid) {
		return run(() -> {
			// Grants member affiliation to the user who asked to join; the refuse case revokes it.
			room(roomid).grantMembership(jid(verifyFrom));
			return true;
		}, false);
	}

	@Override
	public boolean roomVerifySendRefuse(String sendfrom, String verifyFrom, String roomid) {
		return run(() -> {
			room(roomid).revokeMembership(jid(verifyFrom));
			return true;
		}, false);
	}

	@Override
	public boolean inviteSendAgree(String roomid, String sendfrom, String inviteFrom) {
		return joinRoom(sendfrom, roomid, null);
	}

	@Override
	public boolean inviteSendRefuse(String roomid, String sendfrom, String inviteFrom, String refuseMsg) {
		return run(() -> {
			// The decline is addressed through the room's jid to the inviter, with refuseMsg as
			// the reason.
			MultiUserChatManager.getInstanceFor(connection).decline(room(roomid).getRoom(), jid(inviteFrom), refuseMsg);
			return true;
		}, false);
	}

	/** Moves the friend to the blacklist group alone and blocks him. */
	@Override
	public boolean dragFriend2Black(String user) {
		return run(() -> {
			// The groups are rewritten first; a user not in the roster throws there, so no block
			// is sent.
			setGroups(user, Collections.singletonList(BLACKLIST));
			BlockingCommandManager.getInstanceFor(connection).blockContacts(Collections.<Jid>singletonList(jid(user)));
			return true;
		}, false);
	}

	/** Moving a friend out of the blacklist group unblocks him. */
	@Override
	public boolean moveFromGroupA2GroupB(String friendName, String groupA, String[] groupB) {
		return run(() -> {
			// Leaving the BLACKLIST group lifts the server-side block before the groups change.
			if (BLACKLIST.equals(groupA))
				BlockingCommandManager.getInstanceFor(connection).unblockContacts(Collections.<Jid>singletonList(jid(friendName)));
			List<String> groups = getUsrGroups(friendName);
			// Only the first occurrence of groupA is removed; groupB names are then appended and
			// written as the full new group list.
			groups.remove(groupA);
			Collections.addAll(groups, groupB);
			return setGroups(friendName, groups);
		}, false);
	}

	@Override
	public boolean deleteFriend(String jid) {
		return run(() -> {
			roster().removeEntry(entry(jid));
			return true;
		}, false);
	}

	@Override
	public List<String> obtainGroups(String jid) {
		return getUsrGroups(jid);
	}

	@Override
	public List<String> obtainOtherGroups(String jid) {
		// getGroups returns a new list, so removing this user's groups from it changes nothing
		// shared; a name matching several groups is removed from every place.
		List<String> groups = getGroups();
		groups.removeAll(getUsrGroups(jid));
		return groups;
	}

	@Override
	public boolean addFriend2Group(String jid, String[] groups) {
		return run(() -> {
			List<String> list = getUsrGroups(jid);
			Collections.addAll(list, groups);
			// The added groups are appended to the current ones, so the entry stays in its old
			// groups as well.
			return setGroups(jid, list);
		}, false);
	}

	@Override
	public boolean sendMessage(String userId, String msg) {
		return run(() -> {
			// Each call asks ChatManager for the chat with the bare jid and sends msg as one
			// message.
			ChatManager.getInstanceFor(connection).chatWith(jid(userId)).send(msg);
			return true;
		}, false);
	}

	@Override
	public boolean inviteSendAuth(String sendfrom, String sendto, String roomName, String reason) {
		return run(() -> {
			// The inviter joins the room first if needed, and the invitation is sent through that
			// MultiUserChat.
			joined(roomName, sendfrom).invite(jid(sendto), reason);
			return true;
		}, false);
	}

	/** Who is in the room now: user name as a bare jid (user@127.0.0.1), nick and affiliation. */
	@Override
	public List<RoomUser> getRoomUserList(String sendfrom, String room) {
		return run(() -> {
			MultiUserChat muc = joined(room, sendfrom);
			List<RoomUser> list = new ArrayList<RoomUser>();
			for (EntityFullJid occupant : muc.getOccupants()) {
				RoomUser u = new RoomUser();
				// The real jid is known only when the room exposes it; configRoom sets whois to
				// anyone for this.
				Jid real = muc.getOccupant(occupant).getJid();
				// An occupant 42@CONFERENCE/alice whose real jid is alice@DOMAIN/phone gives the
				// user name alice@DOMAIN and the nick alice; without a real jid the nick is used
				// for both.
				u.setUserName(real != null ? real.asBareJid().toString() : occupant.getResourcepart().toString());
				u.setNickName(occupant.getResourcepart().toString());
				// The affiliation is its enum name, such as owner, admin, member or none.
				u.setAffiliationKind(muc.getOccupant(occupant).getAffiliation().toString());
				list.add(u);
			}
			return list;
		}, new ArrayList<RoomUser>());
	}

	@Override
	public boolean loginRoom(String nickname, String groupName) {
		return joinRoom(nickname, groupName, null);
	}

	/** Destroys the room whose id is given second. */
	@Override
	public boolean destroyRoom(String sendfrom, String owner) {
		return run(() -> {
			// Destroys with no reason and no alternate room.
			room(owner).destroy(null, null);
			return true;
		}, false);
	}

	/** Removes the member from each room and keeps him out. */
	@Override
	public boolean deleteRoomMember(String sendfrom, String deleteJid, String[] room) {
		return run(() -> {
			for (String id : room)
				room(id).banUser(jid(deleteJid), null);
			return true;
		}, false);
	}

	@Override
	public boolean setAdmin(String sendfrom, String roomId, List<RoomUser> list) {
		return run(() -> {
			for (RoomUser u : list)
				room(roomId).grantAdmin(jid(u.getUserName()));
			return true;
		}, false);
	}

	@Override
	public boolean cancelAdmin(String roomId, String sendfrom, String userId) {
		return run(() -> {
			room(roomId).revokeAdmin(jid(userId));
			return true;
		}, false);
	}

	/**
	 * Sets the name and the description (each when not null); the room stays on the server and
	 * shows its members' real jids.
	 */
	@Override
	public boolean configRoom(String roomId, String roomName, String roomDesc, String sendfrom) {
		return run(() -> {
			MultiUserChat muc = room(roomId);
			// Reading the configuration form needs owner rights on the room; otherwise it throws
			// and false is returned.
			FillableForm form = muc.getConfigurationForm().getFillableForm();
			if (roomName != null)
				form.setAnswer("muc#roomconfig_roomname", roomName);
			if (roomDesc != null)
				form.setAnswer("muc#roomconfig_roomdesc", roomDesc);
			// A persistent room stays on the server after its last occupant leaves.
			form.setAnswer("muc#roomconfig_persistentroom", true);
			form.setAnswer("muc#roomconfig_whois", "anyone");
			muc.sendConfigurationForm(form);
			return true;
		}, false);
	}

	@Override
	public boolean quitRoom(String roomid, String sendfrom) {
		return run(() -> {
			room(roomid).leave();
			return true;
		}, false);
	}

	/** Makes "to" an owner and the sender an admin. */
	@Override
	public boolean transferGroup(String groupId, String sendfrom, String to) {
		return run(() -> {
			// Ownership goes to the new user before the sender is set to admin, because once
			// demoted the sender could no longer grant ownership.
			room(groupId).grantOwnership(jid(to));
			room(groupId).grantAdmin(jid(sendfrom));
			return true;
		}, false);
	}
}
