/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: com/evmerel/account/aidl/OauthServiceAIDL.aidl
 */
package com.evmerel.account.aidl;

public interface OauthServiceAIDL extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.evmerel.account.aidl.OauthServiceAIDL {
        private static final java.lang.String DESCRIPTOR = "com.evmerel.account.aidl.OauthServiceAIDL";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.evmerel.account.aidl.OauthServiceAIDL interface,
         * generating a proxy if needed.
         */
        public static com.evmerel.account.aidl.OauthServiceAIDL asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.evmerel.account.aidl.OauthServiceAIDL))) {
                return ((com.evmerel.account.aidl.OauthServiceAIDL) iin);
            }
            return new com.evmerel.account.aidl.OauthServiceAIDL.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startOauth: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0 = (0 != data.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(data) : null;
                    com.evmerel.account.aidl.IOauthCallBack _arg1 = com.evmerel.account.aidl.IOauthCallBack.Stub.asInterface(data.readStrongBinder());
                    this.startOauth(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_remove: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    this.remove(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.evmerel.account.aidl.OauthServiceAIDL {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startOauth(android.os.Bundle params, com.evmerel.account.aidl.IOauthCallBack callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_startOauth, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void remove(java.lang.String uniqueIndex) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uniqueIndex);
                    mRemote.transact(Stub.TRANSACTION_remove, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_startOauth = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_remove = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void startOauth(android.os.Bundle params, com.evmerel.account.aidl.IOauthCallBack callback) throws android.os.RemoteException;

    public void remove(java.lang.String uniqueIndex) throws android.os.RemoteException;
}
