/*
 * Binder IPC interface for sending log beans to another process. Stub, on the service side,
 * decodes incoming transactions in onTransact and calls log or logs. Proxy, on the client side,
 * writes the same layout and calls transact. asInterface returns the local object when the binder
 * lives in the same process, and otherwise wraps it in a Proxy. Both sides must agree on the
 * descriptor and the transaction codes.
 */
package com.evrovan.tm.commonlib.log;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ILogService extends IInterface {

    void log(TMLogBean bean) throws RemoteException;

    void logs(List<TMLogBean> beans) throws RemoteException;

    public abstract class Stub extends Binder implements ILogService {
        /**
         * Written first by every Proxy call and checked by enforceInterface in onTransact; a
         * mismatch makes the call fail.
         */
        private static final String DESCRIPTOR = "com.evrovan.tm.commonlib.log.ILogService";

        /**
         * Codes 1 and 2 are Binder's FIRST_CALL_TRANSACTION and the one after it.
         */
        static final int TRANSACTION_log = 1;

        static final int TRANSACTION_logs = 2;

        public Stub() {
            // Registers this object so queryLocalInterface on it returns itself within the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null binder gives null, a same-process ILogService is returned as is, and anything else
         * is wrapped in a Proxy.
         */
        public static ILogService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof ILogService) {
                return (ILogService) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            TMLogBean bean;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_log:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence flag written by Proxy.log: 0 means the caller passed
                    // null, so log receives null.
                    if (data.readInt() != 0) {
                        bean = TMLogBean.CREATOR.createFromParcel(data);
                    } else {
                        bean = null;
                    }
                    log(bean);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_logs:
                    data.enforceInterface(DESCRIPTOR);
                    List<TMLogBean> beans;
                    // Reads the list written by writeTypedList; a null list on the sending side
                    // arrives as null.
                    beans = data.createTypedArrayList(TMLogBean.CREATOR);
                    logs(beans);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILogService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void log(TMLogBean bean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);// 向data写入一个binder类接口的名称
                    if (bean != null) {
                        // 1 marks a bean that follows and 0 marks null, matching the check in
                        // onTransact.
                        data.writeInt(1);
                        bean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call. readException rethrows any exception the
                    // service reported, and the finally block recycles both parcels even on
                    // failure.
                    mRemote.transact(Stub.TRANSACTION_log, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logs(List<TMLogBean> bean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);// 向data写入一个binder类接口的名称

                    data.writeTypedList(bean);

                    mRemote.transact(Stub.TRANSACTION_logs, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }
    }
}
