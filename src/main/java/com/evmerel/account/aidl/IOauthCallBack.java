/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: com/evmerel/account/aidl/IOauthCallBack.aidl
 */
package com.evmerel.account.aidl;

public interface IOauthCallBack extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.evmerel.account.aidl.IOauthCallBack {
        private static final java.lang.String DESCRIPTOR = "com.evmerel.account.aidl.IOauthCallBack";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.evmerel.account.aidl.IOauthCallBack interface,
         * generating a proxy if needed.
         */
        public static com.evmerel.account.aidl.IOauthCallBack asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.evmerel.account.aidl.IOauthCallBack))) {
                return ((com.evmerel.account.aidl.IOauthCallBack) iin);
            }
            return new com.evmerel.account.aidl.IOauthCallBack.Stub.Proxy(obj);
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
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    android.os.Bundle _arg1 = (0 != data.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(data) : null;
                    this.onResult(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    android.os.Bundle _arg1 = (0 != data.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(data) : null;
                    this.onCancel(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.evmerel.account.aidl.IOauthCallBack {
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
            public void onResult(int statusCode, android.os.Bundle result) throws android.os.RemoteException {
                transact(TRANSACTION_onResult, statusCode, result);
            }

            @Override
            public void onCancel(int statusCode, android.os.Bundle result) throws android.os.RemoteException {
                transact(TRANSACTION_onCancel, statusCode, result);
            }

            private void transact(int code, int statusCode, android.os.Bundle result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(statusCode);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void onResult(int statusCode, android.os.Bundle result) throws android.os.RemoteException;

    public void onCancel(int statusCode, android.os.Bundle result) throws android.os.RemoteException;
}
