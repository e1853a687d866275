/*
 * Binder interface with two calls: send a ToServiceMsg and get back an int, or register the
 * IMsfServiceCallbacker through which answers return. Stub runs on the service side and turns
 * transactions back into these calls; Proxy runs on the client side and packs each call into a
 * Parcel. Both sides must agree on the descriptor, the transaction codes and the order of every
 * value written.
 */
package com.tencent.qcloud.netcore.codec;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the SSO service: the client hands requests in and registers the callback
 * that carries answers back.
 */
public interface IBaseService extends IInterface {
    int sendToServiceMsg(ToServiceMsg msg) throws RemoteException;

    void setCallback(IMsfServiceCallbacker callbacker) throws RemoteException;

    abstract class Stub extends Binder implements IBaseService {
        private static final String DESCRIPTOR = "com.tencent.qcloud.netcore.codec.IBaseService";
        /**
         * Transaction codes are matched by value on both sides, so they must not be renumbered on
         * one side alone.
         */
        static final int TRANSACTION_sendToServiceMsg = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service object itself when it lives in this process, otherwise a proxy.
         */
        public static IBaseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns the Stub itself only when the binder lives in this process; the call then
            // skips parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBaseService) {
                return (IBaseService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_sendToServiceMsg:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks a null message (0) or a parcelled one that follows.
                    ToServiceMsg msg = data.readInt() != 0 ? ToServiceMsg.CREATOR.createFromParcel(data) : null;
                    int result = sendToServiceMsg(msg);
                    // The exception marker comes before the result, matching the proxy's
                    // readException followed by readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_setCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The raw binder is wrapped back into a callback object, or becomes null when
                    // a null binder was sent.
                    setCallback(IMsfServiceCallbacker.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Other codes, such as the platform's interface query, are left to Binder.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBaseService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        // Presence marker read back in onTransact before the message's fields.
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_sendToServiceMsg, data, reply, 0);
                    // Rethrows an exception the service reported; otherwise the int result
                    // follows.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallback(IMsfServiceCallbacker callbacker) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub turns back into
                    // null.
                    data.writeStrongBinder(callbacker == null ? null : callbacker.asBinder());
                    remote.transact(TRANSACTION_setCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
