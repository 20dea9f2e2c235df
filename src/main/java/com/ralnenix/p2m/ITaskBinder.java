/*
 * Defines eighteen calls on one binder and the AIDL-style code that carries them between
 * processes. A caller in another process gets a Proxy from asInterface. Each Proxy method writes
 * the interface token and its arguments into a pooled Parcel, sends it with transact under a fixed
 * code, then reads an exception marker and any result from the reply. On the serving side,
 * Stub.onTransact switches on that code, reads the arguments back in the same order, runs the
 * abstract method and writes the marker and the result.
 */
package com.ralnenix.p2m;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The main process's binder (served by PlayerCallMain): the player and space processes ask it
 * for state, hand it work and pass it JSON actions through doAction. In the form the AIDL compiler
 * gives.
 */
public interface ITaskBinder extends IInterface {
	/** The local side: a Binder that unmarshals each call and runs it on the implementation. */
	public static abstract class Stub extends Binder implements ITaskBinder {
		/**
		 * Every request sends this first through writeInterfaceToken, and enforceInterface checks
		 * it before any argument is read. If the two strings differ, enforceInterface throws
		 * SecurityException and the method never runs.
		 */
		private static final String DESCRIPTOR = "com.ralnenix.p2m.ITaskBinder";

		/**
		 * The codes run from FIRST_CALL_TRANSACTION + 0 to + 17 in declaration order. Only the
		 * number crosses the process boundary, so changing one here without changing the other end
		 * makes a call run a different method, or none.
		 */
		static final int TRANSACTION_checkUser = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_todo = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_playKala = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_isInPlayDC = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_isLocalOnly = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_inHasJiePang = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isLogin = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_inFromSpace = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getLayoutId = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_isJPOn = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_isPosterOn = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_isBBOn = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_finishSpace = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_onPlaying = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_addDown = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_startDown = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_isDowning = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_doAction = IBinder.FIRST_CALL_TRANSACTION + 17;

		/**
		 * attachInterface stores this Stub under DESCRIPTOR; queryLocalInterface in asInterface
		 * returns it when the caller and the Stub are in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The Stub itself when the binder lives in this process, else a Proxy that marshals
		 * through it.
		 */
		public static ITaskBinder asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy, so a caller must check the result
			// before use.
			if (obj == null) {
				return null;
			}
			// This is non-null only for a binder created in this process. The Stub is then
			// returned itself, and its calls skip parceling and run on the caller's own thread.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ITaskBinder) {
				return (ITaskBinder) iin;
			}
			// A binder from another process gets a fresh Proxy on each call. A Proxy keeps no
			// state besides the binder, so several of them behave alike.
			return new Proxy(obj);
		}

		/**
		 * The Stub is its own binder; passing it to another process lets that process's Proxy
		 * reach onTransact here.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Remote calls arrive here on binder threads of this process, so two implementation
		 * methods can run at once and must not rely on running on the main thread.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// Answers the framework's interface query with the descriptor; no token is checked
				// for this code.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_checkUser: {
				// Checking the token first rejects a request built for another interface before
				// its data is misread.
				data.enforceInterface(DESCRIPTOR);
				checkUser();
				// The marker is written even for calls without a result, because every Proxy call
				// reads it with readException.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_todo: {
				data.enforceInterface(DESCRIPTOR);
				int _type = data.readInt();
				todo(_type);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_playKala: {
				data.enforceInterface(DESCRIPTOR);
				// The eight strings are read in the order Proxy.playKala writes them. A swap on
				// either side would, for example, pass lrcUrl as url with no error.
				String _album = data.readString();
				String _artist = data.readString();
				String _id = data.readString();
				String _name = data.readString();
				String _lrcUrl = data.readString();
				String _url = data.readString();
				String _path1 = data.readString();
				String _path2 = data.readString();
				playKala(_album, _artist, _id, _name, _lrcUrl, _url, _path1, _path2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isInPlayDC: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isInPlayDC();
				reply.writeNoException();
				// A boolean crosses as an int, 1 for true and 0 for false; the Proxy reads any
				// non-zero value back as true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isLocalOnly: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isLocalOnly();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_inHasJiePang: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = inHasJiePang();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isLogin: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isLogin();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_inFromSpace: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = inFromSpace();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getLayoutId: {
				data.enforceInterface(DESCRIPTOR);
				// getLayoutId is the only call here that takes an int and returns one: the type
				// goes in and the layout id comes out.
				int _type = data.readInt();
				int _result = getLayoutId(_type);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isJPOn: {
				data.enforceInterface(DESCRIPTOR);
				// isJPOn, isPosterOn and isBBOn return a raw int rather than a boolean, so
				// whatever value the implementation picks reaches the caller unchanged.
				int _result = isJPOn();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isPosterOn: {
				data.enforceInterface(DESCRIPTOR);
				int _result = isPosterOn();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isBBOn: {
				data.enforceInterface(DESCRIPTOR);
				int _result = isBBOn();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_finishSpace: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = finishSpace();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_onPlaying: {
				data.enforceInterface(DESCRIPTOR);
				// The caller waits for this empty reply, so a slow onPlaying holds the caller up
				// for as long as it runs.
				int _position = data.readInt();
				onPlaying(_position);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addDown: {
				data.enforceInterface(DESCRIPTOR);
				String _album = data.readString();
				String _artist = data.readString();
				String _id = data.readString();
				String _name = data.readString();
				// mvsize is read after the four strings, the same place where Proxy.addDown writes
				// it.
				int _mvsize = data.readInt();
				boolean _result = addDown(_album, _artist, _id, _name, _mvsize);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_startDown: {
				data.enforceInterface(DESCRIPTOR);
				String _id = data.readString();
				boolean _result = startDown(_id);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isDowning: {
				data.enforceInterface(DESCRIPTOR);
				// The string is read and passed on as is; a null sent by the Proxy arrives here as
				// null.
				String _program_id = data.readString();
				int _result = isDowning(_program_id);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_doAction: {
				data.enforceInterface(DESCRIPTOR);
				String _action = data.readString();
				// doAction is the only call that returns a String. writeString also carries null,
				// which the Proxy's readString gives back as null.
				String _result = doAction(_action);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Codes not listed fall to Binder.onTransact, which handles the framework's own codes
			// and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		/** The remote side: writes each call into a Parcel and sends it through transact. */
		private static class Proxy implements ITaskBinder {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void checkUser() throws RemoteException {
				// Both Parcels come from the platform's pool and go back in finally, so they are
				// returned even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make the call synchronous: transact blocks until the other process
					// has run checkUser and written the reply. It throws RemoteException if that
					// process has died.
					mRemote.transact(Stub.TRANSACTION_checkUser, _data, _reply, 0);
					// Rethrows an exception the serving side wrote in place of the no-exception
					// marker; with no result to read, this is the only read.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void todo(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					mRemote.transact(Stub.TRANSACTION_todo, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void playKala(String album, String artist, String id, String name, String lrcUrl, String url, String path1, String path2) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Written in the order the Stub reads them; a Parcel keeps no names, only
					// positions.
					_data.writeString(album);
					_data.writeString(artist);
					_data.writeString(id);
					_data.writeString(name);
					_data.writeString(lrcUrl);
					_data.writeString(url);
					_data.writeString(path1);
					_data.writeString(path2);
					mRemote.transact(Stub.TRANSACTION_playKala, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isInPlayDC() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isInPlayDC, _data, _reply, 0);
					_reply.readException();
					// Any non-zero int is read as true, matching the 1 or 0 the Stub writes.
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isLocalOnly() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isLocalOnly, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean inHasJiePang() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_inHasJiePang, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isLogin() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isLogin, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean inFromSpace() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_inFromSpace, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getLayoutId(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					mRemote.transact(Stub.TRANSACTION_getLayoutId, _data, _reply, 0);
					_reply.readException();
					// The reply holds the marker and then one int; the Stub writes nothing else
					// for this code.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int isJPOn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isJPOn, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int isPosterOn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isPosterOn, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int isBBOn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isBBOn, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean finishSpace() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_finishSpace, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onPlaying(int position) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The position is the only data sent; after the marker, no reply value is
					// read.
					_data.writeInt(position);
					mRemote.transact(Stub.TRANSACTION_onPlaying, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean addDown(String album, String artist, String id, String name, int mvsize) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(album);
					_data.writeString(artist);
					_data.writeString(id);
					_data.writeString(name);
					_data.writeInt(mvsize);
					mRemote.transact(Stub.TRANSACTION_addDown, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean startDown(String id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The id string is the whole request, and the result is the boolean the Stub
					// encoded as an int.
					_data.writeString(id);
					mRemote.transact(Stub.TRANSACTION_startDown, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int isDowning(String program_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(program_id);
					mRemote.transact(Stub.TRANSACTION_isDowning, _data, _reply, 0);
					_reply.readException();
					// Returns the implementation's int as is, with no mapping to a boolean and no
					// range check.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String doAction(String action) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(action);
					mRemote.transact(Stub.TRANSACTION_doAction, _data, _reply, 0);
					_reply.readException();
					// Returns null when the serving side's doAction returned null.
					return _reply.readString();
				} finally {
					_reply.recycle();
					// Both Parcels are recycled only after the result has been read out, because a
					// recycled Parcel may be handed to another caller.
					_data.recycle();
				}
			}
		}
	}

	/**
	 * A Stub subclass in the serving process implements these methods. Through a Proxy, each one
	 * can also throw RemoteException when the binder call itself fails.
	 */
	public void checkUser() throws RemoteException;

	public void todo(int type) throws RemoteException;

	/**
	 * The eight string parameters travel by position only, so callers must pass them in exactly
	 * this order.
	 */
	public void playKala(String album, String artist, String id, String name, String lrcUrl, String url, String path1, String path2) throws RemoteException;

	public boolean isInPlayDC() throws RemoteException;

	public boolean isLocalOnly() throws RemoteException;

	public boolean inHasJiePang() throws RemoteException;

	public boolean isLogin() throws RemoteException;

	public boolean inFromSpace() throws RemoteException;

	public int getLayoutId(int type) throws RemoteException;

	/**
	 * Declared to return int, unlike the boolean queries above; the Stub passes the value through
	 * as written.
	 */
	public int isJPOn() throws RemoteException;

	public int isPosterOn() throws RemoteException;

	public int isBBOn() throws RemoteException;

	public boolean finishSpace() throws RemoteException;

	public void onPlaying(int position) throws RemoteException;

	public boolean addDown(String album, String artist, String id, String name, int mvsize) throws RemoteException;

	public boolean startDown(String id) throws RemoteException;

	public int isDowning(String program_id) throws RemoteException;

	/**
	 * The one open-ended call: both the request and the answer are strings, and their format is
	 * left to the implementation.
	 */
	public String doAction(String action) throws RemoteException;
}
