/*
 * Defines a cross-process contract of 48 calls together with both of its ends. Stub.asInterface
 * gives a caller one of two things. In the serving process it returns the Stub implementation
 * itself, so calls run directly. In any other process it returns a Proxy, which writes the
 * interface token and the arguments into a Parcel, sends them under a numbered transaction code
 * and blocks until the reply arrives. On the serving side, Stub.onTransact checks the token, reads
 * the arguments back in the same order, calls the implementation, then writes a no-exception
 * marker followed by any result. Both sides must agree on every code, argument order and argument
 * type.
 */
package com.ralnenix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.ralnenix.data.Friend;
import com.ralnenix.data.Room;
import com.ralnenix.data.RoomUser;
import java.util.List;

/**
 * The chat service's binder (served by XMPPService): roster, groups, rooms and messages.
 * Friend, Room and RoomUser lists cross it as Parcelables. In the form the AIDL compiler gives.
 */
public interface IFriendService extends IInterface {
	/** The local side: a Binder that unmarshals each call and runs it on the implementation. */
	public static abstract class Stub extends Binder implements IFriendService {
		/**
		 * Every Proxy call writes this token first, and every onTransact case checks it with
		 * enforceInterface. attachInterface also registers the Stub under this key so that
		 * asInterface can find it in the same process. If the token changes on one side only, the
		 * receiver rejects every call with a SecurityException.
		 */
		private static final String DESCRIPTOR = "com.ralnenix.service.IFriendService";

		/**
		 * Codes are assigned by position from FIRST_CALL_TRANSACTION: renameGroup is +0 and
		 * transferGroup is +47. Appending a new code keeps the existing ones stable, while
		 * inserting one shifts every code after it. A client built with the old numbering would
		 * then reach the wrong case with mismatched arguments.
		 */
		static final int TRANSACTION_renameGroup = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_removeFriend = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_moveFriendToGroup = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getAllEntries = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getConnectionStateString = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getServerConnectioned = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isConnect = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_isAuthenticated = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getGroups = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getFriendsByGroup = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_addGroup = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_addFriend = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_removeGroupFriend = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_removeGroup = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_addFriendToGroup = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_getUsrGroups = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_renameFriend = IBinder.FIRST_CALL_TRANSACTION + 16;
		/**
		 * Calls that return nothing still get a code and a reply. Here
		 * requestAuthorizationForFriend is +17 and sends only a single string.
		 */
		static final int TRANSACTION_requestAuthorizationForFriend = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_addFriendSendAuth = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_addRoom = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_joinRoom = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_addRoomManager = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_renameRoom = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_transferRoom = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_addFriendSendAgree = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_addFriendSendRefuse = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_getRooms = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_roomVerifySendAgree = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_roomVerifySendRefuse = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_inviteSendAgree = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_inviteSendRefuse = IBinder.FIRST_CALL_TRANSACTION + 30;
		/**
		 * Codes +31 to +47 follow the same pattern as the earlier ones, and the Proxy methods
		 * below refer to these constants by name, never by their number.
		 */
		static final int TRANSACTION_dragFriend2Black = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_moveFromGroupA2GroupB = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_deleteFriend = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_obtainGroups = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_obtainOtherGroups = IBinder.FIRST_CALL_TRANSACTION + 35;
		static final int TRANSACTION_addFriend2Group = IBinder.FIRST_CALL_TRANSACTION + 36;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 37;
		static final int TRANSACTION_inviteSendAuth = IBinder.FIRST_CALL_TRANSACTION + 38;
		static final int TRANSACTION_getRoomUserList = IBinder.FIRST_CALL_TRANSACTION + 39;
		static final int TRANSACTION_loginRoom = IBinder.FIRST_CALL_TRANSACTION + 40;
		static final int TRANSACTION_destroyRoom = IBinder.FIRST_CALL_TRANSACTION + 41;
		static final int TRANSACTION_deleteRoomMember = IBinder.FIRST_CALL_TRANSACTION + 42;
		static final int TRANSACTION_setAdmin = IBinder.FIRST_CALL_TRANSACTION + 43;
		static final int TRANSACTION_cancelAdmin = IBinder.FIRST_CALL_TRANSACTION + 44;
		static final int TRANSACTION_configRoom = IBinder.FIRST_CALL_TRANSACTION + 45;
		static final int TRANSACTION_quitRoom = IBinder.FIRST_CALL_TRANSACTION + 46;
		static final int TRANSACTION_transferGroup = IBinder.FIRST_CALL_TRANSACTION + 47;

		/**
		 * attachInterface records this object under DESCRIPTOR so that queryLocalInterface on this
		 * Binder returns it. Without it, asInterface would wrap even a local Stub in a Proxy and
		 * marshal every call.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The Stub itself when the binder lives in this process, else a Proxy that marshals
		 * through it.
		 */
		public static IFriendService asInterface(IBinder obj) {
			// A null binder yields a null interface and not a Proxy around nothing, so callers
			// must check the result before using it.
			if (obj == null) {
				return null;
			}
			// queryLocalInterface returns the attached Stub only when the binder lives in this
			// process. For a binder from another process it returns null, the instanceof test
			// fails and a Proxy is built.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IFriendService) {
				return (IFriendService) iin;
			}
			// A new Proxy is created on each call. It holds only the binder, so several Proxies
			// over one binder all reach the same remote Stub.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the Binder, so the object handed to clients through a service
			// connection is this instance.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case reads exactly the values its Proxy method wrote, in the same order,
			// because Parcel reads are positional and carry no names. Reading one string too many
			// or too few would shift every later argument and the result.
			switch (code) {
			// The framework's query for the interface name is answered by writing DESCRIPTOR, with
			// no token check and no call into the implementation.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_renameGroup: {
				// enforceInterface throws a SecurityException when the first value in data is not
				// DESCRIPTOR. A parcel built for some other interface that happens to use the same
				// code therefore never reaches renameGroup.
				data.enforceInterface(DESCRIPTOR);
				String _oldName = data.readString();
				String _newName = data.readString();
				renameGroup(_oldName, _newName);
				// For void calls the reply holds only this marker, which the Proxy consumes with
				// readException. If renameGroup throws, this line is never reached.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeFriend: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				removeFriend(_user);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_moveFriendToGroup: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				String _newGroup = data.readString();
				moveFriendToGroup(_user, _newGroup);
				reply.writeNoException();
				return true;
			}
			// No arguments follow the token, so nothing else is read from data.
			case TRANSACTION_getAllEntries: {
				data.enforceInterface(DESCRIPTOR);
				List<Friend> _result = getAllEntries();
				reply.writeNoException();
				// writeTypedList writes the size and then each Friend through its own
				// writeToParcel. A null list is written as -1, which the Proxy turns back into
				// null, so callers can receive null as well as an empty list.
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_getConnectionStateString: {
				data.enforceInterface(DESCRIPTOR);
				String _result = getConnectionStateString();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getServerConnectioned: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = getServerConnectioned();
				reply.writeNoException();
				// Booleans cross as ints, with true written as 1 and false as 0. The Proxy maps
				// any nonzero int back to true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isConnect: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isConnect();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isAuthenticated: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isAuthenticated();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getGroups: {
				data.enforceInterface(DESCRIPTOR);
				List<String> _result = getGroups();
				reply.writeNoException();
				// writeStringList writes the count and then each string, so ["a","b"] goes as 2,
				// "a", "b". A null list goes as -1 and comes back as null.
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_getFriendsByGroup: {
				data.enforceInterface(DESCRIPTOR);
				String _groupName = data.readString();
				// The group name is handed on unchanged, null included, because readString returns
				// null for a null that was written.
				List<Friend> _result = getFriendsByGroup(_groupName);
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_addGroup: {
				data.enforceInterface(DESCRIPTOR);
				String _group = data.readString();
				boolean _result = addGroup(_group);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addFriend: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				String _name = data.readString();
				boolean _result = addFriend(_user, _name);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_removeGroupFriend: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				String _group = data.readString();
				boolean _result = removeGroupFriend(_user, _group);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_removeGroup: {
				data.enforceInterface(DESCRIPTOR);
				String _group = data.readString();
				boolean _result = removeGroup(_group);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			// The three strings are user, alias and group, in that order, which matches the writes
			// in the Proxy's addFriendToGroup.
			case TRANSACTION_addFriendToGroup: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				String _alias = data.readString();
				String _group = data.readString();
				boolean _result = addFriendToGroup(_user, _alias, _group);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getUsrGroups: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				List<String> _result = getUsrGroups(_user);
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_renameFriend: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				String _newName = data.readString();
				renameFriend(_user, _newName);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_requestAuthorizationForFriend: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				requestAuthorizationForFriend(_user);
				reply.writeNoException();
				return true;
			}
			// This case reads four strings, the most any call here takes; the last one, verifyMsg,
			// is read after group.
			case TRANSACTION_addFriendSendAuth: {
				data.enforceInterface(DESCRIPTOR);
				String _sendTo = data.readString();
				String _alias = data.readString();
				String _group = data.readString();
				String _verifyMsg = data.readString();
				boolean _result = addFriendSendAuth(_sendTo, _alias, _group, _verifyMsg);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addRoom: {
				data.enforceInterface(DESCRIPTOR);
				String _userName = data.readString();
				String _subject = data.readString();
				String _comment = data.readString();
				// addRoom and getConnectionStateString are the only calls that return a String. A
				// null result is written and read back as null.
				String _result = addRoom(_userName, _subject, _comment);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_joinRoom: {
				data.enforceInterface(DESCRIPTOR);
				String _myName = data.readString();
				String _room = data.readString();
				String _verifyMsg = data.readString();
				boolean _result = joinRoom(_myName, _room, _verifyMsg);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addRoomManager: {
				data.enforceInterface(DESCRIPTOR);
				String _userName = data.readString();
				// Each Friend is rebuilt through Friend.CREATOR. When the call comes through a
				// Proxy, the implementation receives new objects, and changes it makes to them do
				// not reach the caller's list.
				List<Friend> _friends = data.createTypedArrayList(Friend.CREATOR);
				addRoomManager(_userName, _friends);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_renameRoom: {
				data.enforceInterface(DESCRIPTOR);
				String _userName = data.readString();
				String _newRoom = data.readString();
				renameRoom(_userName, _newRoom);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_transferRoom: {
				data.enforceInterface(DESCRIPTOR);
				String _userName = data.readString();
				String _newUser = data.readString();
				transferRoom(_userName, _newUser);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addFriendSendAgree: {
				data.enforceInterface(DESCRIPTOR);
				// The name here is sendto in lower case, unlike sendTo in addFriendSendAuth; only
				// position links it to the Proxy's first write.
				String _sendto = data.readString();
				String _alias = data.readString();
				String _group = data.readString();
				boolean _result = addFriendSendAgree(_sendto, _alias, _group);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addFriendSendRefuse: {
				data.enforceInterface(DESCRIPTOR);
				String _sendto = data.readString();
				String _refuseMsg = data.readString();
				boolean _result = addFriendSendRefuse(_sendto, _refuseMsg);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getRooms: {
				data.enforceInterface(DESCRIPTOR);
				List<Room> _result = getRooms();
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_roomVerifySendAgree: {
				data.enforceInterface(DESCRIPTOR);
				// roomVerifySendAgree and roomVerifySendRefuse read the same three strings in the
				// same order and differ only in their code.
				String _sendfrom = data.readString();
				String _verifyFrom = data.readString();
				String _roomid = data.readString();
				boolean _result = roomVerifySendAgree(_sendfrom, _verifyFrom, _roomid);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_roomVerifySendRefuse: {
				data.enforceInterface(DESCRIPTOR);
				String _sendfrom = data.readString();
				String _verifyFrom = data.readString();
				String _roomid = data.readString();
				boolean _result = roomVerifySendRefuse(_sendfrom, _verifyFrom, _roomid);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_inviteSendAgree: {
				data.enforceInterface(DESCRIPTOR);
				// Invite replies put roomid first, while room verify replies put it last. Each
				// order must match its own Proxy method.
				String _roomid = data.readString();
				String _verifyFrom = data.readString();
				String _inviteFrom = data.readString();
				boolean _result = inviteSendAgree(_roomid, _verifyFrom, _inviteFrom);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_inviteSendRefuse: {
				data.enforceInterface(DESCRIPTOR);
				String _roomid = data.readString();
				String _verifyFrom = data.readString();
				String _inviteFrom = data.readString();
				String _refuseMsg = data.readString();
				boolean _result = inviteSendRefuse(_roomid, _verifyFrom, _inviteFrom, _refuseMsg);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_dragFriend2Black: {
				data.enforceInterface(DESCRIPTOR);
				String _user = data.readString();
				boolean _result = dragFriend2Black(_user);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_moveFromGroupA2GroupB: {
				data.enforceInterface(DESCRIPTOR);
				String _friendName = data.readString();
				String _groupA = data.readString();
				// createStringArray reads a length and that many strings. A null array that the
				// Proxy wrote as -1 arrives here as null.
				String[] _groupB = data.createStringArray();
				boolean _result = moveFromGroupA2GroupB(_friendName, _groupA, _groupB);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_deleteFriend: {
				data.enforceInterface(DESCRIPTOR);
				String _jid = data.readString();
				boolean _result = deleteFriend(_jid);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_obtainGroups: {
				data.enforceInterface(DESCRIPTOR);
				String _jid = data.readString();
				List<String> _result = obtainGroups(_jid);
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_obtainOtherGroups: {
				data.enforceInterface(DESCRIPTOR);
				String _jid = data.readString();
				List<String> _result = obtainOtherGroups(_jid);
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_addFriend2Group: {
				data.enforceInterface(DESCRIPTOR);
				String _jid = data.readString();
				// The groups array is read with createStringArray in the same slot where
				// addFriend2Group's Proxy wrote it with writeStringArray.
				String[] _groups = data.createStringArray();
				boolean _result = addFriend2Group(_jid, _groups);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				String _userId = data.readString();
				String _msg = data.readString();
				boolean _result = sendMessage(_userId, _msg);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_inviteSendAuth: {
				data.enforceInterface(DESCRIPTOR);
				String _sendfrom = data.readString();
				String _sendto = data.readString();
				String _roomName = data.readString();
				String _reason = data.readString();
				boolean _result = inviteSendAuth(_sendfrom, _sendto, _roomName, _reason);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getRoomUserList: {
				data.enforceInterface(DESCRIPTOR);
				String _sendfrom = data.readString();
				String _room = data.readString();
				// RoomUser results are written as a typed list. Each element uses RoomUser's
				// writeToParcel, and the Proxy rebuilds it with RoomUser.CREATOR.
				List<RoomUser> _result = getRoomUserList(_sendfrom, _room);
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_loginRoom: {
				data.enforceInterface(DESCRIPTOR);
				String _nickname = data.readString();
				String _groupName = data.readString();
				boolean _result = loginRoom(_nickname, _groupName);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_destroyRoom: {
				data.enforceInterface(DESCRIPTOR);
				String _sendfrom = data.readString();
				String _owner = data.readString();
				boolean _result = destroyRoom(_sendfrom, _owner);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_deleteRoomMember: {
				data.enforceInterface(DESCRIPTOR);
				String _sendfrom = data.readString();
				String _deleteJid = data.readString();
				// Here the room argument is an array and not a single string. It is read in third
				// place, after two plain strings.
				String[] _room = data.createStringArray();
				boolean _result = deleteRoomMember(_sendfrom, _deleteJid, _room);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setAdmin: {
				data.enforceInterface(DESCRIPTOR);
				String _sendfrom = data.readString();
				String _roomId = data.readString();
				// The RoomUser list is rebuilt from the Parcel, so across processes the
				// implementation works on copies of the caller's entries.
				List<RoomUser> _list = data.createTypedArrayList(RoomUser.CREATOR);
				boolean _result = setAdmin(_sendfrom, _roomId, _list);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_cancelAdmin: {
				data.enforceInterface(DESCRIPTOR);
				// cancelAdmin reads roomId before sendfrom, the reverse of setAdmin's order.
				// Arguments are matched by position in the Proxy, not by name.
				String _roomId = data.readString();
				String _sendfrom = data.readString();
				String _userId = data.readString();
				boolean _result = cancelAdmin(_roomId, _sendfrom, _userId);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_configRoom: {
				data.enforceInterface(DESCRIPTOR);
				String _roomId = data.readString();
				String _roomName = data.readString();
				String _roomDesc = data.readString();
				// configRoom takes sendfrom as its fourth string, after the room id, name and
				// description.
				String _sendfrom = data.readString();
				boolean _result = configRoom(_roomId, _roomName, _roomDesc, _sendfrom);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_quitRoom: {
				data.enforceInterface(DESCRIPTOR);
				String _roomid = data.readString();
				String _sendfrom = data.readString();
				boolean _result = quitRoom(_roomid, _sendfrom);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_transferGroup: {
				data.enforceInterface(DESCRIPTOR);
				String _groupId = data.readString();
				String _sendfrom = data.readString();
				String _to = data.readString();
				// transferGroup is the last code, and its case reads three strings in the order
				// the Proxy writes them.
				boolean _result = transferGroup(_groupId, _sendfrom, _to);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Codes not listed here go to Binder.onTransact, which handles the framework's own
			// codes and returns false for any code it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		/** The remote side: writes each call into a Parcel and sends it through transact. */
		private static class Proxy implements IFriendService {
			/**
			 * This is the binder of the remote Stub, and every Proxy method sends its Parcel
			 * through its transact.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder rather than this Proxy, so handing the interface to
				// yet another process passes along the original service binder.
				return mRemote;
			}

			@Override
			public void renameGroup(String oldName, String newName) throws RemoteException {
				// Both Parcels come from a pool and go back through recycle in the finally block.
				// That block runs even when transact or readException throws, so a failed call
				// still returns them.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token must be the first value written, because the Stub side checks it
					// with enforceInterface before it reads any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(oldName);
					_data.writeString(newName);
					// Flags of 0 make the call synchronous. The calling thread blocks until
					// onTransact has run in the serving process and the reply is filled, even for
					// void methods like this one.
					mRemote.transact(Stub.TRANSACTION_renameGroup, _data, _reply, 0);
					// readException consumes the marker the Stub wrote first and rethrows any
					// exception recorded in the reply, so results are only read after a normal
					// reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeFriend(String user) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					mRemote.transact(Stub.TRANSACTION_removeFriend, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void moveFriendToGroup(String user, String newGroup) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					_data.writeString(newGroup);
					mRemote.transact(Stub.TRANSACTION_moveFriendToGroup, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<Friend> getAllEntries() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAllEntries, _data, _reply, 0);
					_reply.readException();
					// The return expression is evaluated before the finally block runs, so the
					// list is fully built before _reply is recycled.
					return _reply.createTypedArrayList(Friend.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getConnectionStateString() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getConnectionStateString, _data, _reply, 0);
					_reply.readException();
					// readString returns null when the Stub wrote a null, so a null state string
					// from the implementation reaches the caller as null.
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getServerConnectioned() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getServerConnectioned, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int counts as true, which matches the 1 or 0 the Stub writes for
					// a boolean.
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isConnect() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isConnect, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isAuthenticated() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isAuthenticated, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<String> getGroups() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getGroups, _data, _reply, 0);
					_reply.readException();
					// createStringArrayList returns null for a count of -1, so getGroups can
					// return null as well as an empty list.
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<Friend> getFriendsByGroup(String groupName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(groupName);
					mRemote.transact(Stub.TRANSACTION_getFriendsByGroup, _data, _reply, 0);
					_reply.readException();
					return _reply.createTypedArrayList(Friend.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean addGroup(String group) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(group);
					mRemote.transact(Stub.TRANSACTION_addGroup, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean addFriend(String user, String name) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					_data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_addFriend, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean removeGroupFriend(String user, String group) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					_data.writeString(group);
					mRemote.transact(Stub.TRANSACTION_removeGroupFriend, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean removeGroup(String group) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(group);
					mRemote.transact(Stub.TRANSACTION_removeGroup, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean addFriendToGroup(String user, String alias, String group) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					_data.writeString(alias);
					// group is written third, after user and alias. Swapping two writes here would
					// still compile but would pass each value into the wrong parameter.
					_data.writeString(group);
					mRemote.transact(Stub.TRANSACTION_addFriendToGroup, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<String> getUsrGroups(String user) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					mRemote.transact(Stub.TRANSACTION_getUsrGroups, _data, _reply, 0);
					_reply.readException();
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void renameFriend(String user, String newName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					_data.writeString(newName);
					mRemote.transact(Stub.TRANSACTION_renameFriend, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void requestAuthorizationForFriend(String user) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					mRemote.transact(Stub.TRANSACTION_requestAuthorizationForFriend, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean addFriendSendAuth(String sendTo, String alias, String group, String verifyMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendTo);
					_data.writeString(alias);
					_data.writeString(group);
					_data.writeString(verifyMsg);
					mRemote.transact(Stub.TRANSACTION_addFriendSendAuth, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String addRoom(String userName, String subject, String comment) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(subject);
					_data.writeString(comment);
					mRemote.transact(Stub.TRANSACTION_addRoom, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean joinRoom(String myName, String room, String verifyMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(myName);
					_data.writeString(room);
					_data.writeString(verifyMsg);
					mRemote.transact(Stub.TRANSACTION_joinRoom, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void addRoomManager(String userName, List<Friend> friends) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					// writeTypedList calls writeToParcel on each Friend. A null friends list is
					// sent as -1 and reaches the implementation as null.
					_data.writeTypedList(friends);
					mRemote.transact(Stub.TRANSACTION_addRoomManager, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void renameRoom(String userName, String newRoom) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(newRoom);
					mRemote.transact(Stub.TRANSACTION_renameRoom, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void transferRoom(String userName, String newUser) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(newUser);
					mRemote.transact(Stub.TRANSACTION_transferRoom, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean addFriendSendAgree(String sendto, String alias, String group) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendto);
					_data.writeString(alias);
					_data.writeString(group);
					mRemote.transact(Stub.TRANSACTION_addFriendSendAgree, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean addFriendSendRefuse(String sendto, String refuseMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendto);
					_data.writeString(refuseMsg);
					mRemote.transact(Stub.TRANSACTION_addFriendSendRefuse, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<Room> getRooms() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getRooms, _data, _reply, 0);
					_reply.readException();
					// Each Room is rebuilt through Room.CREATOR, so a caller in another process
					// gets new objects and never the service's own instances.
					return _reply.createTypedArrayList(Room.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean roomVerifySendAgree(String sendfrom, String verifyFrom, String roomid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendfrom);
					_data.writeString(verifyFrom);
					_data.writeString(roomid);
					mRemote.transact(Stub.TRANSACTION_roomVerifySendAgree, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean roomVerifySendRefuse(String sendfrom, String verifyFrom, String roomid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendfrom);
					_data.writeString(verifyFrom);
					_data.writeString(roomid);
					mRemote.transact(Stub.TRANSACTION_roomVerifySendRefuse, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean inviteSendAgree(String roomid, String verifyFrom, String inviteFrom) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(roomid);
					_data.writeString(verifyFrom);
					_data.writeString(inviteFrom);
					mRemote.transact(Stub.TRANSACTION_inviteSendAgree, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean inviteSendRefuse(String roomid, String verifyFrom, String inviteFrom, String refuseMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(roomid);
					_data.writeString(verifyFrom);
					_data.writeString(inviteFrom);
					_data.writeString(refuseMsg);
					mRemote.transact(Stub.TRANSACTION_inviteSendRefuse, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean dragFriend2Black(String user) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(user);
					mRemote.transact(Stub.TRANSACTION_dragFriend2Black, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean moveFromGroupA2GroupB(String friendName, String groupA, String[] groupB) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(friendName);
					_data.writeString(groupA);
					// writeStringArray writes the length and then each string, so {"x","y"} goes
					// as 2, "x", "y". A null array goes as -1.
					_data.writeStringArray(groupB);
					mRemote.transact(Stub.TRANSACTION_moveFromGroupA2GroupB, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean deleteFriend(String jid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(jid);
					mRemote.transact(Stub.TRANSACTION_deleteFriend, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<String> obtainGroups(String jid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(jid);
					mRemote.transact(Stub.TRANSACTION_obtainGroups, _data, _reply, 0);
					_reply.readException();
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<String> obtainOtherGroups(String jid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(jid);
					mRemote.transact(Stub.TRANSACTION_obtainOtherGroups, _data, _reply, 0);
					_reply.readException();
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean addFriend2Group(String jid, String[] groups) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(jid);
					_data.writeStringArray(groups);
					mRemote.transact(Stub.TRANSACTION_addFriend2Group, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean sendMessage(String userId, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userId);
					_data.writeString(msg);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean inviteSendAuth(String sendfrom, String sendto, String roomName, String reason) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendfrom);
					_data.writeString(sendto);
					_data.writeString(roomName);
					_data.writeString(reason);
					mRemote.transact(Stub.TRANSACTION_inviteSendAuth, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<RoomUser> getRoomUserList(String sendfrom, String room) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendfrom);
					_data.writeString(room);
					mRemote.transact(Stub.TRANSACTION_getRoomUserList, _data, _reply, 0);
					_reply.readException();
					// The list is rebuilt element by element with RoomUser.CREATOR, so its order
					// follows the order in which the Stub wrote it.
					return _reply.createTypedArrayList(RoomUser.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean loginRoom(String nickname, String groupName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(nickname);
					_data.writeString(groupName);
					mRemote.transact(Stub.TRANSACTION_loginRoom, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean destroyRoom(String sendfrom, String owner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendfrom);
					_data.writeString(owner);
					mRemote.transact(Stub.TRANSACTION_destroyRoom, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean deleteRoomMember(String sendfrom, String deleteJid, String[] room) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendfrom);
					_data.writeString(deleteJid);
					// The room array is written third, which is exactly where the Stub's
					// createStringArray expects it.
					_data.writeStringArray(room);
					mRemote.transact(Stub.TRANSACTION_deleteRoomMember, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setAdmin(String sendfrom, String roomId, List<RoomUser> list) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sendfrom);
					_data.writeString(roomId);
					// The RoomUser list follows two strings; setAdmin's Stub case reads sendfrom,
					// then roomId, then the list.
					_data.writeTypedList(list);
					mRemote.transact(Stub.TRANSACTION_setAdmin, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean cancelAdmin(String roomId, String sendfrom, String userId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// roomId is written first here, matching the read order in the Stub's
					// cancelAdmin case. Argument order varies from call to call.
					_data.writeString(roomId);
					_data.writeString(sendfrom);
					_data.writeString(userId);
					mRemote.transact(Stub.TRANSACTION_cancelAdmin, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean configRoom(String roomId, String roomName, String roomDesc, String sendfrom) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(roomId);
					_data.writeString(roomName);
					_data.writeString(roomDesc);
					_data.writeString(sendfrom);
					mRemote.transact(Stub.TRANSACTION_configRoom, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean quitRoom(String roomid, String sendfrom) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(roomid);
					_data.writeString(sendfrom);
					mRemote.transact(Stub.TRANSACTION_quitRoom, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean transferGroup(String groupId, String sendfrom, String to) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(groupId);
					_data.writeString(sendfrom);
					_data.writeString(to);
					mRemote.transact(Stub.TRANSACTION_transferGroup, _data, _reply, 0);
					// Like every boolean call, transferGroup reads the marker first and then the
					// int, so the result comes after the check for a remote exception.
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * Through a Proxy, each method here throws RemoteException when the transaction itself fails,
	 * for example after the serving process has died. Void methods give no result but still wait
	 * for the reply.
	 */
	public void renameGroup(String oldName, String newName) throws RemoteException;

	public void removeFriend(String user) throws RemoteException;

	public void moveFriendToGroup(String user, String newGroup) throws RemoteException;

	/**
	 * A null list returned by the implementation survives the round trip as null, so callers must
	 * handle null as well as an empty list.
	 */
	public List<Friend> getAllEntries() throws RemoteException;

	public String getConnectionStateString() throws RemoteException;

	/**
	 * Boolean results are carried as an int of 1 or 0 on the wire, and only their truth value
	 * reaches the caller.
	 */
	public boolean getServerConnectioned() throws RemoteException;

	public boolean isConnect() throws RemoteException;

	public boolean isAuthenticated() throws RemoteException;

	public List<String> getGroups() throws RemoteException;

	public List<Friend> getFriendsByGroup(String groupName) throws RemoteException;

	public boolean addGroup(String group) throws RemoteException;

	public boolean addFriend(String user, String name) throws RemoteException;

	public boolean removeGroupFriend(String user, String group) throws RemoteException;

	public boolean removeGroup(String group) throws RemoteException;

	public boolean addFriendToGroup(String user, String alias, String group) throws RemoteException;

	public List<String> getUsrGroups(String user) throws RemoteException;

	public void renameFriend(String user, String newName) throws RemoteException;

	public void requestAuthorizationForFriend(String user) throws RemoteException;

	public boolean addFriendSendAuth(String sendTo, String alias, String group, String verifyMsg) throws RemoteException;

	/**
	 * addRoom returns the implementation's String as is, null included.
	 */
	public String addRoom(String userName, String subject, String comment) throws RemoteException;

	public boolean joinRoom(String myName, String room, String verifyMsg) throws RemoteException;

	/**
	 * friends is copied into the serving process when the call goes through a Proxy. In the same
	 * process the implementation gets the caller's own list.
	 */
	public void addRoomManager(String userName, List<Friend> friends) throws RemoteException;

	public void renameRoom(String userName, String newRoom) throws RemoteException;

	public void transferRoom(String userName, String newUser) throws RemoteException;

	public boolean addFriendSendAgree(String sendto, String alias, String group) throws RemoteException;

	public boolean addFriendSendRefuse(String sendto, String refuseMsg) throws RemoteException;

	public List<Room> getRooms() throws RemoteException;

	public boolean roomVerifySendAgree(String sendfrom, String verifyFrom, String roomid) throws RemoteException;

	public boolean roomVerifySendRefuse(String sendfrom, String verifyFrom, String roomid) throws RemoteException;

	public boolean inviteSendAgree(String roomid, String verifyFrom, String inviteFrom) throws RemoteException;

	public boolean inviteSendRefuse(String roomid, String verifyFrom, String inviteFrom, String refuseMsg) throws RemoteException;

	public boolean dragFriend2Black(String user) throws RemoteException;

	/**
	 * groupB is an array while groupA is a single string. Both are passed positionally, so they
	 * must stay in this order on both sides.
	 */
	public boolean moveFromGroupA2GroupB(String friendName, String groupA, String[] groupB) throws RemoteException;

	public boolean deleteFriend(String jid) throws RemoteException;

	public List<String> obtainGroups(String jid) throws RemoteException;

	public List<String> obtainOtherGroups(String jid) throws RemoteException;

	public boolean addFriend2Group(String jid, String[] groups) throws RemoteException;

	public boolean sendMessage(String userId, String msg) throws RemoteException;

	public boolean inviteSendAuth(String sendfrom, String sendto, String roomName, String reason) throws RemoteException;

	public List<RoomUser> getRoomUserList(String sendfrom, String room) throws RemoteException;

	public boolean loginRoom(String nickname, String groupName) throws RemoteException;

	public boolean destroyRoom(String sendfrom, String owner) throws RemoteException;

	public boolean deleteRoomMember(String sendfrom, String deleteJid, String[] room) throws RemoteException;

	/**
	 * list is an input only: changes the implementation makes to it are not sent back through the
	 * reply.
	 */
	public boolean setAdmin(String sendfrom, String roomId, List<RoomUser> list) throws RemoteException;

	public boolean cancelAdmin(String roomId, String sendfrom, String userId) throws RemoteException;

	public boolean configRoom(String roomId, String roomName, String roomDesc, String sendfrom) throws RemoteException;

	public boolean quitRoom(String roomid, String sendfrom) throws RemoteException;

	/**
	 * transferGroup carries the highest code, FIRST_CALL_TRANSACTION + 47. A new method added
	 * after it would take +48 and leave every existing code unchanged.
	 */
	public boolean transferGroup(String groupId, String sendfrom, String to) throws RemoteException;
}
