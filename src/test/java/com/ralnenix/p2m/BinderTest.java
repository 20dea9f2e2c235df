/*
 * Each test wraps an implementation made inside the test with remote(), gets a Proxy from
 * asInterface, calls it, and checks both the values returned and what the implementation received.
 * The implementations record their arguments in the shared got list, so the order of got shows
 * that strings, ints, booleans, String arrays and Friend or Room lists are written and read in the
 * same order on both sides.
 */
package com.ralnenix.p2m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.IInterface;

import com.ralnenix.data.Friend;
import com.ralnenix.data.Room;
import com.ralnenix.data.RoomUser;
import com.ralnenix.service.IFriendService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hand-written AIDL binders: a caller in another process gets a Proxy, and what it passes and
 * gets back crosses a Parcel. Each Stub here hides its local interface, so asInterface takes the
 * Proxy path and every call goes Proxy -> transact -> onTransact -> the implementation.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderTest {
	/**
	 * JUnit makes a new test object for each test, so got starts empty in every test; the inner
	 * and anonymous stubs add to it.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Test
	public void taskBinderCallsCrossTheParcel() throws Exception {
		ITaskBinder.Stub stub = new TaskStub();
		// The stub itself does find its local interface, so asInterface hands it back unchanged
		// and no Parcel is used.
		assertSame(stub, ITaskBinder.Stub.asInterface(stub));

		// Through remote() the local lookup gives null, so a Proxy comes back; assertNotSame
		// confirms it is a different object.
		ITaskBinder remote = ITaskBinder.Stub.asInterface(remote(stub));
		assertNotSame(stub, remote);
		assertEquals("{\"result\":\"12\"}", remote.doAction("{\"todo\":\"queryPlay\"}"));
		remote.playKala("专辑", "歌手", "12", "歌名", "l.lrc", "u.mp4", "p1", "p2");
		// All eight strings of playKala arrive in their order, including the Chinese ones.
		assertEquals(Arrays.asList("专辑", "歌手", "12", "歌名", "l.lrc", "u.mp4", "p1", "p2"), got);
		// addDown returns what got.addAll returned, true because the list grew, so the boolean
		// reply crosses as well.
		assertTrue(remote.addDown("a", "b", "7", "n", 3000));
		// Indices 8 to 12 follow the eight strings that playKala recorded; the int 3000 arrives as
		// an Integer.
		assertEquals(Arrays.asList("a", "b", "7", "n", 3000), got.subList(8, 13));
		// Both a negative and a positive int reply cross, chosen by the id that was sent.
		assertEquals(-1, remote.isDowning("8"));
		assertEquals(1, remote.isDowning("7"));
	}

	@Test
	public void playAndSpaceBindersCrossTheParcel() throws Exception {
		IPlayBinder play = IPlayBinder.Stub.asInterface(remote(new IPlayBinder.Stub() {
			public int isPlaying() { return 4; }
			public boolean isOnline() { return true; }
			// The three ints are recorded in the order they were sent, ahead of the string that
			// setPara adds.
			public void setParaSwitch(int a, int b, int c) { got.addAll(Arrays.asList(a, b, c)); }
			public void setPara(String p) { got.add(p); }
		}));
		assertEquals(4, play.isPlaying());
		assertTrue(play.isOnline());
		play.setParaSwitch(1, 0, 2);
		play.setPara("{\"product\":\"PLAYER\"}");
		assertEquals(Arrays.asList(1, 0, 2, "{\"product\":\"PLAYER\"}"), got);

		ISpaceBinder space = ISpaceBinder.Stub.asInterface(remote(new ISpaceBinder.Stub() {
			// Only a request containing queryExist gets a reply; any other gets null, and the test
			// sends only the matching case.
			public String doAction(String json) { return json.contains("queryExist") ? "{\"result\":true}" : null; }
		}));
		assertEquals("{\"result\":true}", space.doAction("{\"todo\":\"queryExist\"}"));
	}

	@Test
	public void friendServiceListsCrossTheParcel() throws Exception {
		IFriendService remote = IFriendService.Stub.asInterface(remote(new FriendStub()));
		// The Friend list is written on the stub side and rebuilt on the Proxy side, so the values
		// checked below must survive that round.
		List<Friend> friends = remote.getAllEntries();
		assertEquals(2, friends.size());
		assertEquals("u1@127.0.0.1", friends.get(0).getUserName());
		assertEquals("一号", friends.get(0).getNickName());
		// Both a true and a false status cross, for the first and second friend.
		assertTrue(friends.get(0).getStatus());
		assertEquals("u2@127.0.0.1", friends.get(1).getUserName());
		assertEquals(false, friends.get(1).getStatus());

		List<Room> rooms = remote.getRooms();
		assertEquals(1, rooms.size());
		assertEquals("r1", rooms.get(0).getId());
		assertEquals("讨论组", rooms.get(0).getName());

		// The stub records the name first and then each friend, so got holds owner, u1 and u2 at
		// indices 0 to 2.
		remote.addRoomManager("owner", friends);
		assertEquals("owner", got.get(0));
		assertEquals("u2@127.0.0.1", ((Friend) got.get(2)).getUserName());
		// moveFromGroupA2GroupB records the array it received at index 3; the reply true is the
		// result of got.add.
		assertTrue(remote.moveFromGroupA2GroupB("u1", "Friends", new String[] { "黑名单", "同事" }));
		// The received array has the same strings in the same order.
		assertArrayEquals(new String[] { "黑名单", "同事" }, (String[]) got.get(3));
		assertEquals(Arrays.asList("Friends", "黑名单"), remote.getGroups());
		assertTrue(remote.addFriendSendAuth("to", "alias", "Friends", "你好"));
		// The four strings of addFriendSendAuth take indices 4 to 7, after the earlier entries.
		assertEquals(Arrays.asList("to", "alias", "Friends", "你好"), got.subList(4, 8));
		assertEquals(false, remote.getServerConnectioned());
	}

	/** A binder that answers queryLocalInterface with null, as a binder from another process does. */
	private static android.os.IBinder remote(final android.os.Binder stub) {
		// The wrapper hands each transaction, with its data and reply parcels, to the real stub's
		// transact, so the stub's own onTransact decodes the call and writes the reply.
		return new android.os.Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}

			@Override
			protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
					throws android.os.RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
	}

	/**
	 * Builds a Friend with only the three fields that the list test checks.
	 */
	private static Friend friend(String user, String nick, boolean online) {
		Friend f = new Friend();
		f.setUserName(user);
		f.setNickName(nick);
		f.setStatus(online);
		return f;
	}

	/**
	 * An inner class so that it can add to got; only doAction, playKala, addDown and isDowning
	 * matter to the test, and the other methods return fixed defaults.
	 */
	private class TaskStub extends ITaskBinder.Stub {
		/**
		 * Replies with JSON only for a queryPlay action, otherwise null.
		 */
		public String doAction(String action) { return action.contains("queryPlay") ? "{\"result\":\"12\"}" : null; }
		public void playKala(String album, String artist, String id, String name, String lrcUrl, String url, String path1, String path2) {
			got.addAll(Arrays.asList(album, artist, id, name, lrcUrl, url, path1, path2));
		}
		public boolean addDown(String album, String artist, String id, String name, int mvsize) {
			return got.addAll(Arrays.asList(album, artist, id, name, mvsize));
		}
		/**
		 * Only the id "7" counts as downloading (1); any other id gives -1.
		 */
		public int isDowning(String id) { return "7".equals(id) ? 1 : -1; }
		public void checkUser() {}
		public void todo(int type) {}
		public boolean isInPlayDC() { return false; }
		public boolean isLocalOnly() { return false; }
		public boolean inHasJiePang() { return false; }
		public boolean isLogin() { return false; }
		public boolean inFromSpace() { return false; }
		public int getLayoutId(int type) { return 0; }
		public int isJPOn() { return 0; }
		public int isPosterOn() { return 0; }
		public int isBBOn() { return 0; }
		public boolean finishSpace() { return false; }
		public void onPlaying(int position) {}
		public boolean startDown(String id) { return false; }
	}

	/**
	 * Like TaskStub, an inner class that adds to got; only the methods the test calls return data,
	 * and the rest return null, false or nothing.
	 */
	private class FriendStub extends IFriendService.Stub {
		public List<Friend> getAllEntries() {
			return Arrays.asList(friend("u1@127.0.0.1", "一号", true), friend("u2@127.0.0.1", "二号", false));
		}
		public List<Room> getRooms() {
			Room r = new Room();
			r.setId("r1");
			r.setName("讨论组");
			return Arrays.asList(r);
		}
		/**
		 * The name is added before the friends, which fixes the indices that the test reads.
		 */
		public void addRoomManager(String userName, List<Friend> friends) { got.add(userName); got.addAll(friends); }
		/**
		 * Stores the array object itself in got, so the test can compare its contents.
		 */
		public boolean moveFromGroupA2GroupB(String friendName, String groupA, String[] groupB) { return got.add(groupB); }
		public List<String> getGroups() { return Arrays.asList("Friends", "黑名单"); }
		public boolean addFriendSendAuth(String sendTo, String alias, String group, String verifyMsg) {
			return got.addAll(Arrays.asList(sendTo, alias, group, verifyMsg));
		}
		public boolean getServerConnectioned() { return false; }
		public void renameGroup(String oldName, String newName) {}
		public void removeFriend(String user) {}
		public void moveFriendToGroup(String user, String newGroup) {}
		public String getConnectionStateString() { return null; }
		public boolean isConnect() { return false; }
		public boolean isAuthenticated() { return false; }
		public List<Friend> getFriendsByGroup(String groupName) { return null; }
		public boolean addGroup(String group) { return false; }
		public boolean addFriend(String user, String name) { return false; }
		public boolean removeGroupFriend(String user, String group) { return false; }
		public boolean removeGroup(String group) { return false; }
		public boolean addFriendToGroup(String user, String alias, String group) { return false; }
		public List<String> getUsrGroups(String user) { return null; }
		public void renameFriend(String user, String newName) {}
		public void requestAuthorizationForFriend(String user) {}
		public String addRoom(String userName, String subject, String comment) { return null; }
		public boolean joinRoom(String myName, String room, String verifyMsg) { return false; }
		public void renameRoom(String userName, String newRoom) {}
		public void transferRoom(String userName, String newUser) {}
		public boolean addFriendSendAgree(String sendto, String alias, String group) { return false; }
		public boolean addFriendSendRefuse(String sendto, String refuseMsg) { return false; }
		public boolean roomVerifySendAgree(String sendfrom, String verifyFrom, String roomid) { return false; }
		public boolean roomVerifySendRefuse(String sendfrom, String verifyFrom, String roomid) { return false; }
		public boolean inviteSendAgree(String roomid, String verifyFrom, String inviteFrom) { return false; }
		public boolean inviteSendRefuse(String roomid, String verifyFrom, String inviteFrom, String refuseMsg) { return false; }
		public boolean dragFriend2Black(String user) { return false; }
		public boolean deleteFriend(String jid) { return false; }
		public List<String> obtainGroups(String jid) { return null; }
		public List<String> obtainOtherGroups(String jid) { return null; }
		public boolean addFriend2Group(String jid, String[] groups) { return false; }
		public boolean sendMessage(String userId, String msg) { return false; }
		public boolean inviteSendAuth(String sendfrom, String sendto, String roomName, String reason) { return false; }
		public List<RoomUser> getRoomUserList(String sendfrom, String room) { return null; }
		public boolean loginRoom(String nickname, String groupName) { return false; }
		public boolean destroyRoom(String sendfrom, String owner) { return false; }
		public boolean deleteRoomMember(String sendfrom, String deleteJid, String[] room) { return false; }
		public boolean setAdmin(String sendfrom, String roomId, List<RoomUser> list) { return false; }
		public boolean cancelAdmin(String roomId, String sendfrom, String userId) { return false; }
		public boolean configRoom(String roomId, String roomName, String roomDesc, String sendfrom) { return false; }
		public boolean quitRoom(String roomid, String sendfrom) { return false; }
		public boolean transferGroup(String groupId, String sendfrom, String to) { return false; }
	}
}
