/*
 * Runs the app's chat service end to end against a real XMPP server. Class setup registers alice
 * and bob, starts the server on a free port and signs bob in as a Smack client whose incoming
 * stanzas all land in toBob. Each test reaches alice's side either by binding the service directly
 * or through the space activity, and resets the friendship with friends() where it needs one. It
 * then acts through IFriendService or the friend screens and checks the outcome with bobGets or
 * waitFor. Rosters and rooms stay on the one server for the whole class, so no test can count on
 * an empty roster.
 */
package com.ralnenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.Friend;
import com.ralnenix.data.FriendGroups;
import com.ralnenix.data.RoomUser;
import com.ralnenix.data.TianlaiUserInfo;
import com.ralnenix.dc.Space_BaseDC;
import com.ralnenix.manager.AddFriendManager;
import com.ralnenix.manager.AuthenticationSendManager;
import com.ralnenix.manager.CommonManager;
import com.ralnenix.manager.FriendEditManager;
import com.ralnenix.manager.MyFriendsManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.stubs.Stubs;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The chat jobs through XMPPService against Debian's prosody, started here on a free port with its
 * own data folder and the accounts alice (the app's user, through the service) and bob (a plain
 * Smack client standing for the other user's phone).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	static {
		// Runs once when the class loads, ahead of startChatServer and every test.
		Stubs.server();
	}

	/**
	 * Resolved against the JVM's working directory, so the tests must run from the folder that
	 * holds stubs/.
	 */
	private static final String CONFIG = new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath();
	/**
	 * dir and port are filled in by startChatServer before prosody() builds any command, because
	 * every command's environment carries both.
	 */
	private static File dir;
	private static int port;
	private static Process prosody;
	private static XMPPTCPConnection bob;
	/**
	 * Tests clear this queue just before the action they check, so bobGets sees only what follows.
	 */
	private static final BlockingQueue<Stanza> toBob = new LinkedBlockingQueue<Stanza>();

	@BeforeClass
	public static void startChatServer() throws Exception {
		dir = Files.createTempDirectory("xmpp").toFile();
		// Port 0 lets the system pick a free port; the socket is closed at once so the server can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		for (String[] user : new String[][] { { "alice", "secret1" }, { "bob", "secret2" } }) {
			assertEquals(0, prosody("prosodyctl", "--config", CONFIG, "register", user[0], "127.0.0.1", user[1])
					.inheritIO().start().waitFor());
		}
		prosody = prosody("prosody", "-F", "--config", CONFIG).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out")).start();
		// Polls until a TCP connect succeeds, allowing up to 200 tries of about 50 ms, roughly 10
		// s.
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		System.setProperty("ralnenix.xmpp", "127.0.0.1:" + port);
		bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("127.0.0.1")
				.setHostAddress(InetAddress.getLoopbackAddress()).setPort(port).setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword("bob", "secret2").build());
		// In manual mode bob's roster leaves alice's subscription requests unanswered, so the
		// tests answer them explicitly.
		Roster.getInstanceFor(bob).setSubscriptionMode(Roster.SubscriptionMode.manual);
		// The filter accepts every stanza, so presences and other traffic also fill the queue, and
		// bobGets must skip them.
		bob.addAsyncStanzaListener(toBob::add, stanza -> true);
		bob.connect().login();
	}

	@AfterClass
	public static void stopChatServer() throws Exception {
		new SmackFactoryImpl(null).onDestory();
		if (bob != null)
			bob.disconnect();
		if (prosody != null) {
			prosody.destroy();
			prosody.waitFor(10, TimeUnit.SECONDS);
		}
		try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
			// Reverse order puts every entry before the folder holding it, because File.delete
			// cannot remove a non-empty folder; for example dir/out goes before dir.
			files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	private static ProcessBuilder prosody(String... command) {
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.environment().put("XMPP_DIR", dir.getPath());
		builder.environment().put("XMPP_PORT", String.valueOf(port));
		return builder;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each try advances the main looper by 50 ms of virtual time and sleeps 50 ms of real
		// time, so posted UI work and network threads both move on.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			if (Looper.getMainLooper() != null) // none before the first test
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// Checked once more so that a timeout fails here rather than later in the test.
		assertTrue(condition.getAsBoolean());
	}

	/** The next stanza bob gets that matches, within 10 s. */
	private static Stanza bobGets(Predicate<Stanza> match) throws InterruptedException {
		// Non-matching stanzas are dropped; the 10 s wait restarts after each one, so the call
		// fails only after 10 s with no stanza at all.
		for (Stanza s = toBob.poll(10, TimeUnit.SECONDS); s != null; s = toBob.poll(10, TimeUnit.SECONDS)) {
			if (match.test(s))
				return s;
		}
		throw new AssertionError("bob got nothing that matches");
	}

	/** Alice signed in as the login screen left her: user name and the kept password. */
	private static Application alice() {
		Application app = RuntimeEnvironment.getApplication();
		AdminData.loginUserName = "alice";
		// commit() writes synchronously, so the password is stored before the service is created.
		app.getSharedPreferences("rempassword", Context.MODE_PRIVATE).edit().putString("password", "secret1").commit();
		return app;
	}

	/** The chat service as Android runs it once something starts it: created, started, bound. */
	private static IFriendService service() throws Exception {
		Intent intent = new Intent(alice(), XMPPService.class);
		// create() and then startCommand with flags 0 and start id 1 reproduce Android's start,
		// and onBind hands over the binder a client would get.
		ServiceController<XMPPService> controller = Robolectric.buildService(XMPPService.class, intent).create();
		controller.startCommand(0, 1);
		// For a binder from the same process, asInterface returns the service object itself, so
		// calls here are not parceled; remote() covers the other case.
		IFriendService service = IFriendService.Stub.asInterface(controller.get().onBind(intent));
		waitFor(() -> {
			try {
				return service.getServerConnectioned();
			} catch (Exception e) {
				return false;
			}
		});
		return service;
	}

	/** Alice and bob are friends, bob in alice's group "Friends", whatever an earlier test left. */
	private static IFriendService friends() throws Exception {
		IFriendService alice = service();
		// Deleting bob first makes the setup start the same way whatever group or subscription an
		// earlier test left.
		alice.deleteFriend("bob");
		toBob.clear();
		// The request reaches bob as a subscribe presence, which his manual roster leaves pending
		// until he sends subscribed.
		assertTrue(alice.addFriendSendAuth("bob", "阿博", "Friends", "我是小爱"));
		bobGets(s -> s instanceof Presence && ((Presence) s).getType() == Presence.Type.subscribe);
		bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.subscribed)
				.to(JidCreate.bareFrom("alice@127.0.0.1")).build());
		// Done once bob shows up in Friends with a true status, meaning alice's subscription was
		// accepted and bob is online.
		waitFor(() -> {
			try {
				return alice.getFriendsByGroup("Friends").stream().anyMatch(f -> f.getUserName().equals("bob") && f.getStatus());
			} catch (Exception e) {
				return false;
			}
		});
		return alice;
	}

	/** A binder that answers queryLocalInterface with null, as one from the service's process does. */
	private static IFriendService remote(IFriendService local) {
		// Because queryLocalInterface answers null, asInterface wraps this binder in the generated
		// proxy, so every call is written to a Parcel and read back as it would be across
		// processes.
		return IFriendService.Stub.asInterface(new android.os.Binder() {
			@Override
			public android.os.IInterface queryLocalInterface(String descriptor) {
				return null;
			}

			@Override
			protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
					throws android.os.RemoteException {
				// Passes the raw transaction to the local service binder, which unparcels the
				// arguments and writes the reply.
				return local.asBinder().transact(code, data, reply, flags);
			}
		});
	}

	/**
	 * Alice's own space as the main menu opens it, with the chat service Android creates for its
	 * start and binding; returns once the friend screens have the service signed in.
	 */
	private static SpaceActivity space() throws Exception {
		Application app = alice();
		Intent chat = new Intent(app, XMPPService.class);
		ServiceController<XMPPService> controller = Robolectric.buildService(XMPPService.class, chat).create();
		// Registered before the activity starts, so the activity's bindService gets this service's
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(chat,
				new ComponentName(app, XMPPService.class), controller.get().onBind(chat));
		Intent open = new Intent(app, SpaceActivity.class).putExtra("loginid", "10001").putExtra("loginname", "alice");
		SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, open).setup().get();

		Intent started = shadowOf(app).getNextStartedService();
		// Started intents without a component are skipped, so the first explicit one must be the
		// chat service.
		while (started != null && started.getComponent() == null)
			started = shadowOf(app).getNextStartedService();
		assertEquals(XMPPService.class.getName(), started.getComponent().getClassName());
		controller.withIntent(started).startCommand(0, 1);
		waitFor(() -> {
			try {
				// All three must hold: the flag the app sets once bound, plus both connection
				// checks through the service the friend screens use.
				return AdminData.hadService && service(space).getServerConnectioned() && service(space).isConnect();
			} catch (Exception e) {
				return false;
			}
		});
		return space;
	}

	/** The chat service as the friend screens get it. */
	private static IFriendService service(Context context) {
		return new AddFriendManager(context).getFriendService();
	}

	/** A tap in the space: the host runs no slide, so its end is told as a device would, and 0.5 s pass. */
	private static void tap(View v) throws InterruptedException {
		settle();
		// 510 ms lets real time pass the half second, and not only the looper's virtual clock.
		Thread.sleep(510);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void settle() throws InterruptedException {
		// No animation runs here, so the end of the slide is reported by hand, and then the engine
		// is waited on until it reports itself still.
		if (!SpaceActivity.dcEngine.notAnimition())
			SpaceActivity.dcEngine.onAnimationEnd(null);
		waitFor(() -> SpaceActivity.dcEngine.notAnimition());
	}

	private static View shown() {
		return SpaceActivity.dcEngine.getContentView().getCurrentView();
	}

	/** bob as a user search lists him. */
	private static TianlaiUserInfo bobFound() {
		TianlaiUserInfo found = new TianlaiUserInfo();
		found.setUid("10002");
		found.setUname("bob");
		found.setNickname("阿博");
		found.setHeadimg("");
		return found;
	}

	@Test
	public void theOwnSpaceStartsAndBindsTheChatServiceWhoseMessagesReachTheFriendFromItsUser() throws Exception {
		SpaceActivity space = space();
		assertTrue(new SmackFactoryImpl(space).isAuthenticated());
		friends();
		toBob.clear();
		assertTrue(service(space).sendMessage("bob", "今晚唱歌吗"));
		// Requiring a body skips presences and body-less messages.
		Message m = (Message) bobGets(s -> s instanceof Message && ((Message) s).getBody() != null);
		assertEquals("今晚唱歌吗", m.getBody());
		// Only the bare address is compared, because the full sender address also carries a
		// resource.
		assertEquals("alice@127.0.0.1", m.getFrom().asBareJid().toString());
	}

	@Test
	public void aFriendRequestSentFromItsScreenReachesTheOtherUserWhoseAgreementMakesThemFriends() throws Exception {
		SpaceActivity space = space();
		IFriendService alice = service(space);
		alice.deleteFriend("bob");
		toBob.clear();
		AuthenticationSendManager request = new AuthenticationSendManager(space);
		// With 1 and no room, the screen offers a group to pick; the room test passes 2 and a room
		// id instead.
		request.initData(bobFound(), 1, null);
		request.initDC();
		// Ends any slide still running, so showDC starts from a still engine.
		settle();
		request.showDC();
		// Waited for because the spinner may not be filled yet when showDC returns; its default is
		// the localized my-friends label.
		waitFor(() -> ((Spinner) shown().findViewById(R.id.groupSpn)).getSelectedItem() != null);
		assertEquals(space.getString(R.string.myFriends), ((Spinner) shown().findViewById(R.id.groupSpn)).getSelectedItem());
		((EditText) shown().findViewById(R.id.inputVerifyEdit)).setText("我是小爱");
		tap(shown().findViewById(R.id.sendBtn));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(space.getString(R.string.sendAuthSuccessTxt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		Presence sent = (Presence) bobGets(s -> s instanceof Presence && ((Presence) s).getType() == Presence.Type.subscribe);
		assertEquals("alice@127.0.0.1", sent.getFrom().asBareJid().toString());
		// The verify text travels as the presence's status.
		assertEquals("我是小爱", sent.getStatus());
		// The spinner showed a localized label, yet the group stored on the server is "Friends";
		// groups() is empty while its call fails.
		waitFor(() -> groups(alice).equals(Collections.singletonList("Friends")));
		assertEquals("阿博", alice.getAllEntries().get(0).getNickName());

		// bob asks back; alice agrees through the service and bob hears it.
		toBob.clear();
		bob.sendStanza(bob.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.subscribe)
				.to(JidCreate.bareFrom("alice@127.0.0.1")).build());
		// Gives bob's subscribe time to reach alice before she agrees.
		Thread.sleep(300);
		assertTrue(alice.addFriendSendAgree("bob", "阿博", "Friends"));
		bobGets(s -> s instanceof Presence && ((Presence) s).getType() == Presence.Type.subscribed);

		// A refusal reaches him too.
		assertTrue(alice.addFriendSendRefuse("bob", "不认识"));
		bobGets(s -> s instanceof Presence && ((Presence) s).getType() == Presence.Type.unsubscribed);
		assertTrue(alice.deleteFriend("bob"));
		waitFor(() -> {
			try {
				return alice.getAllEntries().isEmpty();
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void theRosterShowsFriendsByGroupWithTheirOnlineState() throws Exception {
		SpaceActivity space = space();
		friends();
		MyFriendsManager roster = new MyFriendsManager(space);
		roster.initDC();
		ExpandableListView list = (ExpandableListView) roster.getMyFriendsDC().findViewById(R.id.friend_list);
		// friends() leaves bob as alice's only contact, and the server has no other account, so
		// group 0 is his.
		FriendGroups group = (FriendGroups) list.getExpandableListAdapter().getGroup(0);
		assertEquals("Friends", group.getGroupName());
		Friend friend = group.getFriends().get(0);
		assertEquals("bob", friend.getUserName());
		assertEquals("阿博", friend.getNickName());
		assertTrue(friend.getStatus());

		// A null convertView makes the adapter build a fresh row.
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("阿博", ((TextView) row.findViewById(R.id.screen_name)).getText().toString());
		// The row's settings icon opens the friend edit screen, identified by the manager behind
		// the shown view.
		tap(row.findViewById(R.id.child_set_icon));
		waitFor(() -> ((Space_BaseDC) shown()).manager instanceof FriendEditManager);
	}

	@Test
	public void theBlacklistBlocksTheFriendAndGroupMovesChangeHisGroups() throws Exception {
		IFriendService alice = friends();
		assertTrue(alice.dragFriend2Black("bob"));
		// Blacklisting leaves bob in the 黑名单 group alone.
		waitFor(() -> groups(alice).equals(Collections.singletonList("黑名单")));
		toBob.clear();
		alice.sendMessage("bob", "拉黑");
		// Checks every stanza bob gets until a full second passes without one; none may be a
		// message with a body.
		for (Stanza s = toBob.poll(1, TimeUnit.SECONDS); s != null; s = toBob.poll(1, TimeUnit.SECONDS))
			assertFalse(s instanceof Message && ((Message) s).getBody() != null);

		// Moving bob out of 黑名单 can put him into several groups at once.
		assertTrue(alice.moveFromGroupA2GroupB("bob", "黑名单", new String[] { "Friends", "歌友" }));
		waitFor(() -> groups(alice).equals(Arrays.asList("Friends", "歌友")));
		alice.renameFriend("bob", "博哥");
		waitFor(() -> {
			try {
				return alice.getAllEntries().get(0).getNickName().equals("博哥");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(alice.sendMessage("bob", "回来吧"));
		assertEquals("回来吧", ((Message) bobGets(s -> s instanceof Message && ((Message) s).getBody() != null)).getBody());
	}

	private static List<String> groups(IFriendService alice) {
		try {
			// Sorting in place makes the comparison independent of the order the service returns.
			List<String> groups = alice.getUsrGroups("bob");
			Collections.sort(groups);
			return groups;
		} catch (Exception e) {
			// Any failure reads as no groups, so a waitFor around this call keeps polling.
			return Collections.emptyList();
		}
	}

	@Test
	public void aRoomIsCreatedJoinedByTheInviteeAdministeredAndDestroyed() throws Exception {
		SpaceActivity space = space();
		IFriendService alice = friends();
		// The returned id is the room key for every call below.
		String room = alice.addRoom("歌友会", "周末K歌", "唱歌的朋友");
		assertNotNull(room);
		toBob.clear();
		AuthenticationSendManager invitation = new AuthenticationSendManager(space);
		invitation.initData(bobFound(), 2, room);
		invitation.initDC();
		settle();
		invitation.showDC();
		assertEquals(View.GONE, shown().findViewById(R.id.groupSpn).getVisibility());
		((EditText) shown().findViewById(R.id.inputVerifyEdit)).setText("来唱歌");
		tap(shown().findViewById(R.id.sendBtn));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(space.getString(R.string.inviteSendAuthSuccessTxt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The invitation reaches bob as a message with a MUC user extension holding the invite.
		Message invite = (Message) bobGets(s -> s instanceof Message && MUCUser.from(s) != null
				&& MUCUser.from(s).getInvite() != null);
		assertEquals("来唱歌", MUCUser.from(invite).getInvite().getReason());
		// The invite comes from the room's address, which bob uses to open and join the room.
		MultiUserChat bobs = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(invite.getFrom().asEntityBareJidIfPossible());
		bobs.join(Resourcepart.from("bob"));
		assertEquals("歌友会", MultiUserChatManager.getInstanceFor(bob).getRoomInfo(bobs.getRoom()).getName());

		// The friend tab's room check finds bob in the room, with the room's user names
		// crossing the binder as they would from the service's process.
		CommonManager.setFriendService(remote(alice));
		AddFriendManager tab = new AddFriendManager(space);
		tab.initData(2, room);
		// Runs the tab's posted main-thread work before any check.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> tab.roomUserCheck("bob"));
		assertFalse(tab.roomUserCheck("carol"));
		assertTrue(tab.friendCheck("bob"));

		List<RoomUser> users = alice.getRoomUserList("alice", room);
		RoomUser b = users.stream().filter(u -> u.getUserName().equals("bob@127.0.0.1")).findFirst().get();
		assertTrue(alice.setAdmin("alice", room, Collections.singletonList(b)));
		// Polled until the server reports the change; cancelAdmin below turns bob back into a
		// member.
		waitFor(() -> affiliation(alice, room).equals("admin"));
		assertTrue(alice.cancelAdmin(room, "alice", "bob"));
		waitFor(() -> affiliation(alice, room).equals("member"));

		alice.renameRoom(room, "K歌会");
		assertEquals("K歌会", MultiUserChatManager.getInstanceFor(bob).getRoomInfo(bobs.getRoom()).getName());

		assertTrue(alice.deleteRoomMember("alice", "bob", new String[] { room }));
		// bob's chat object stops being joined only once the server tells him he was removed.
		waitFor(() -> !bobs.isJoined());
		// After quitting, the room drops out of alice's list; joinRoom brings it back under its
		// new name.
		assertTrue(alice.quitRoom(room, "alice"));
		assertTrue(alice.getRooms().stream().noneMatch(r -> r.getId().equals(room)));
		assertTrue(alice.joinRoom("alice", room, null));
		assertEquals("K歌会", alice.getRooms().stream().filter(r -> r.getId().equals(room)).findFirst().get().getName());
		assertTrue(alice.destroyRoom("alice", room));
		assertTrue(alice.getRooms().stream().noneMatch(r -> r.getId().equals(room)));
	}

	private static String affiliation(IFriendService alice, String room) {
		try {
			return alice.getRoomUserList("alice", room).stream().filter(u -> u.getUserName().equals("bob@127.0.0.1"))
					.findFirst().get().getAffiliationKind();
		} catch (Exception e) {
			// Any failure, including bob missing from the list, reads as an empty string, so
			// waitFor keeps polling.
			return "";
		}
	}
}
