package com.ralnenix.p2m;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The space process's binder: other processes pass it JSON actions. In the form the AIDL
 * compiler gives.
 */
public interface ISpaceBinder extends IInterface {
	/** The local side: a Binder that unmarshals each call and runs it on the implementation. */
	public static abstract class Stub extends Binder implements ISpaceBinder {
		private static final String DESCRIPTOR = "com.ralnenix.p2m.ISpaceBinder";

		static final int TRANSACTION_doAction = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The Stub itself when the binder lives in this process, else a Proxy that marshals
		 * through it.
		 */
		public static ISpaceBinder asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISpaceBinder) {
				return (ISpaceBinder) iin;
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
			case TRANSACTION_doAction: {
				data.enforceInterface(DESCRIPTOR);
				String _action = data.readString();
				String _result = doAction(_action);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/** The remote side: writes each call into a Parcel and sends it through transact. */
		private static class Proxy implements ISpaceBinder {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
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
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public String doAction(String action) throws RemoteException;
}
