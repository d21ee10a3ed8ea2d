/*
 * Client copy of the connection-service app's AIDL interface (IConnectionInterface.aidl),
 * in the form the aidl tool generates; only the methods this app calls.
 */
package svc.creative.aidlservice;

/**
 * Binder contract with the connection service. Each method is a synchronous call into the
 * service's process, so every call blocks until the service replies, and each may throw
 * RemoteException.
 */
public interface IConnectionInterface extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements svc.creative.aidlservice.IConnectionInterface
	{
		/**
		 * The Proxy writes this string as the interface token and onTransact checks it with
		 * enforceInterface, so both sides must use exactly the same string. It is also the key
		 * that queryLocalInterface looks up.
		 */
		private static final java.lang.String DESCRIPTOR = "svc.creative.aidlservice.IConnectionInterface";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Registering this object under DESCRIPTOR makes queryLocalInterface return it in the
			// same process, which lets asInterface skip the proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an svc.creative.aidlservice.IConnectionInterface interface,
		 * generating a proxy if needed.
		 */
		public static svc.creative.aidlservice.IConnectionInterface asInterface(android.os.IBinder obj)
		{
			// A null binder gives a null interface, so callers must check the result before using
			// it.
			if ((obj==null)) {
				return null;
			}
			// A binder from this same process gives back the Stub itself, and calls become plain
			// Java calls with no parcels. A binder from another process yields null here, so it is
			// wrapped in a Proxy that marshals each call.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof svc.creative.aidlservice.IConnectionInterface))) {
				return ((svc.creative.aidlservice.IConnectionInterface)iin);
			}
			return new svc.creative.aidlservice.IConnectionInterface.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			java.lang.String descriptor = DESCRIPTOR;
			switch (code)
			{
				// A descriptor query is answered without a token check, because the caller has not
				// proved the interface yet.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_connect:
				{
					// enforceInterface reads the token that the Proxy wrote and throws
					// SecurityException if it differs. The reads that follow must then match the
					// Proxy's write order exactly.
					data.enforceInterface(descriptor);
					this.connect(data.readString());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_disconnect:
				{
					data.enforceInterface(descriptor);
					this.disconnect(data.readString());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_isConnected:
				{
					data.enforceInterface(descriptor);
					boolean _result = this.isConnected();
					reply.writeNoException();
					// A boolean travels as an int: true is written as 1 and false as 0, and the
					// Proxy reads any nonzero value as true.
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
				case TRANSACTION_send:
				{
					data.enforceInterface(descriptor);
					// The data string is read before the address because send's Proxy writes its
					// arguments in that order.
					java.lang.String _arg0 = data.readString();
					java.lang.String _arg1 = data.readString();
					this.send(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_registerClient:
				{
					data.enforceInterface(descriptor);
					this.registerClient(data.readString());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unRegisterClient:
				{
					data.enforceInterface(descriptor);
					this.unRegisterClient(data.readString());
					reply.writeNoException();
					return true;
				}
				default:
				{
					// Unknown codes go to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}
		private static class Proxy implements svc.creative.aidlservice.IConnectionInterface
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			/**
			 * Shared marshalling for every void call: it writes the token, then one string, or two
			 * when twoArgs is set, transacts with flag 0 (a blocking call) and rethrows any
			 * exception the service reported. For example, send("x", addr) writes token, "x",
			 * addr, while connect(addr) writes only token, addr. The finally block recycles both
			 * parcels even when transact or readException throws.
			 */
			private void call(int code, java.lang.String arg0, java.lang.String arg1, boolean twoArgs) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(arg0);
					if (twoArgs) {
						_data.writeString(arg1);
					}
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void connect(java.lang.String address) throws android.os.RemoteException
			{
				// With twoArgs false, the null second argument is never written.
				call(Stub.TRANSACTION_connect, address, null, false);
			}
			@Override public void disconnect(java.lang.String address) throws android.os.RemoteException
			{
				call(Stub.TRANSACTION_disconnect, address, null, false);
			}
			@Override public boolean isConnected() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
					_reply.readException();
					// The result is read only after readException, matching the reply layout:
					// first the no-exception marker, then the int.
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void send(java.lang.String data, java.lang.String address) throws android.os.RemoteException
			{
				call(Stub.TRANSACTION_send, data, address, true);
			}
			@Override public void registerClient(java.lang.String client) throws android.os.RemoteException
			{
				call(Stub.TRANSACTION_registerClient, client, null, false);
			}
			@Override public void unRegisterClient(java.lang.String client) throws android.os.RemoteException
			{
				call(Stub.TRANSACTION_unRegisterClient, client, null, false);
			}
		}
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so for example send is 1+3=4.
		 * They must match the service's numbering, so reordering these constants would route calls
		 * to the wrong methods.
		 */
		static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_send = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_registerClient = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_unRegisterClient = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
	}
	public void connect(java.lang.String address) throws android.os.RemoteException;
	public void disconnect(java.lang.String address) throws android.os.RemoteException;
	public boolean isConnected() throws android.os.RemoteException;
	public void send(java.lang.String data, java.lang.String address) throws android.os.RemoteException;
	public void registerClient(java.lang.String client) throws android.os.RemoteException;
	public void unRegisterClient(java.lang.String client) throws android.os.RemoteException;
}
