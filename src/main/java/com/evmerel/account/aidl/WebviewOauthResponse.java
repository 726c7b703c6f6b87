/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: com/evmerel/account/aidl/WebviewOauthResponse.aidl
 */
package com.evmerel.account.aidl;

public interface WebviewOauthResponse extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.evmerel.account.aidl.WebviewOauthResponse {
        private static final java.lang.String DESCRIPTOR = "com.evmerel.account.aidl.WebviewOauthResponse";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.evmerel.account.aidl.WebviewOauthResponse interface,
         * generating a proxy if needed.
         */
        public static com.evmerel.account.aidl.WebviewOauthResponse asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.evmerel.account.aidl.WebviewOauthResponse))) {
                return ((com.evmerel.account.aidl.WebviewOauthResponse) iin);
            }
            return new com.evmerel.account.aidl.WebviewOauthResponse.Stub.Proxy(obj);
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
                case TRANSACTION_onStartLoading: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onStartLoading();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    com.evmerel.account.oauth.OauthResult _arg0 = (0 != data.readInt()) ? com.evmerel.account.oauth.OauthResult.CREATOR.createFromParcel(data) : null;
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEndLoading: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onEndLoading();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.evmerel.account.aidl.WebviewOauthResponse {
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
            public void onStartLoading() throws android.os.RemoteException {
                transact(Stub.TRANSACTION_onStartLoading, null);
            }

            @Override
            public void onResult(com.evmerel.account.oauth.OauthResult result) throws android.os.RemoteException {
                transact(Stub.TRANSACTION_onResult, result);
            }

            @Override
            public void onEndLoading() throws android.os.RemoteException {
                transact(Stub.TRANSACTION_onEndLoading, null);
            }

            private void transact(int code, com.evmerel.account.oauth.OauthResult result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (code == Stub.TRANSACTION_onResult) {
                        if ((result != null)) {
                            _data.writeInt(1);
                            result.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onStartLoading = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onEndLoading = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void onStartLoading() throws android.os.RemoteException;

    public void onResult(com.evmerel.account.oauth.OauthResult result) throws android.os.RemoteException;

    public void onEndLoading() throws android.os.RemoteException;
}
