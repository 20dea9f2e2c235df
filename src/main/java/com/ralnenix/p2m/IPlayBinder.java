/*
 * Defines four calls on one binder and the AIDL-style code that carries them between processes.
 * Stub.onTransact reads each request by its transaction code and runs the abstract method. Proxy
 * writes the interface token and the arguments into a Parcel and sends it with transact.
 * asInterface returns the Stub itself for a binder from this process and a new Proxy otherwise.
 * The codes, the token and the argument order must match on both sides.
 */
package com.ralnenix.p2m;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The player process's binder: the main process asks which song plays and hands on settings.
 * In the form the AIDL compiler gives.
 */
public interface IPlayBinder extends IInterface {
	/** The local side: a Binder that unmarshals each call and runs it on the implementation. */
	public static abstract class Stub extends Binder implements IPlayBinder {
		private static final String DESCRIPTOR = "com.ralnenix.p2m.IPlayBinder";

		/**
		 * Each code must be the same number on both ends; renumbering one makes a remote call
		 * reach a different method, or none.
		 */
		static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_isOnline = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_setParaSwitch = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setPara = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The Stub itself when the binder lives in this process, else a Proxy that marshals
		 * through it.
		 */
		public static IPlayBinder asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// This finds the Stub registered by attachInterface only when the binder belongs to
			// this process; calls then run directly, without Parcels.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IPlayBinder) {
				return (IPlayBinder) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isPlaying: {
				// Throws SecurityException before any argument is read if the token the Proxy
				// wrote differs from DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				int _result = isPlaying();
				// The marker comes before the result because the Proxy calls readException before
				// readInt.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isOnline: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isOnline();
				reply.writeNoException();
				// true crosses as 1 and false as 0; the Proxy turns any non-zero int back into
				// true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setParaSwitch: {
				data.enforceInterface(DESCRIPTOR);
				// Read in the Proxy's write order: isJiepang first, then isBaoBei, then
				// isGuangGuang. Only their positions link the two sides.
				int _isJiepang = data.readInt();
				int _isBaoBei = data.readInt();
				int _isGuangGuang = data.readInt();
				setParaSwitch(_isJiepang, _isBaoBei, _isGuangGuang);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPara: {
				data.enforceInterface(DESCRIPTOR);
				String _typeAndVsersion = data.readString();
				setPara(_typeAndVsersion);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's own handler, which returns false for codes it does not
			// know.
			return super.onTransact(code, data, reply, flags);
		}

		/** The remote side: writes each call into a Parcel and sends it through transact. */
		private static class Proxy implements IPlayBinder {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int isPlaying() throws RemoteException {
				// Both Parcels are taken from the pool and recycled in finally, even when transact
				// or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// With flags 0 this blocks until the other process has run isPlaying and
					// replied.
					mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
					// Rethrows an exception that the Stub side recorded in the reply in place of
					// the no-exception marker.
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isOnline() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isOnline, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setParaSwitch(int isJiepang, int isBaoBei, int isGuangGuang) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(isJiepang);
					_data.writeInt(isBaoBei);
					_data.writeInt(isGuangGuang);
					mRemote.transact(Stub.TRANSACTION_setParaSwitch, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setPara(String typeAndVsersion) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null string survives the trip, and the Stub reads it back as null.
					_data.writeString(typeAndVsersion);
					mRemote.transact(Stub.TRANSACTION_setPara, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public int isPlaying() throws RemoteException;

	public boolean isOnline() throws RemoteException;

	public void setParaSwitch(int isJiepang, int isBaoBei, int isGuangGuang) throws RemoteException;

	public void setPara(String typeAndVsersion) throws RemoteException;
}
