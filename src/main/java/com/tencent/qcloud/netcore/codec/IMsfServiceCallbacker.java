/*
 * One-way Binder interface through which the service hands the client answers (the request paired
 * with its reply) and pushes (a reply alone). Proxy writes an interface token and, for each
 * message, a presence int followed by its fields, then sends with FLAG_ONEWAY; Stub reads them
 * back in the same order and calls the local implementation. Because no reply parcel exists, the
 * caller neither waits nor learns of a failure inside the callee.
 */
package com.tencent.qcloud.netcore.codec;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the SSO service returns answers and pushes to its client.
 * Calls are one-way.
 */
public interface IMsfServiceCallbacker extends IInterface {
    void onResponse(ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg) throws RemoteException;

    void onRecvPushResp(FromServiceMsg msg) throws RemoteException;

    abstract class Stub extends Binder implements IMsfServiceCallbacker {
        private static final String DESCRIPTOR = "com.tencent.qcloud.netcore.codec.IMsfServiceCallbacker";
        /**
         * Transaction codes must match between the service's proxy and the client's stub.
         */
        static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onRecvPushResp = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMsfServiceCallbacker asInterface(IBinder binder) {
            // A null binder yields null, matching a null callback sent through setCallback.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Only an object in this process is returned directly; any other binder gets a proxy.
            if (local instanceof IMsfServiceCallbacker) {
                return (IMsfServiceCallbacker) local;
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
                case TRANSACTION_onResponse:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the proxy wrote them: the request first, then the reply,
                    // each preceded by its presence int.
                    ToServiceMsg to = data.readInt() != 0 ? ToServiceMsg.CREATOR.createFromParcel(data) : null;
                    FromServiceMsg from = data.readInt() != 0 ? FromServiceMsg.CREATOR.createFromParcel(data) : null;
                    onResponse(to, from);
                    // Nothing is written to the reply, since one-way callers send none.
                    return true;
                case TRANSACTION_onRecvPushResp:
                    data.enforceInterface(DESCRIPTOR);
                    // The same presence marker as for onResponse; a null push message is passed on
                    // as null.
                    onRecvPushResp(data.readInt() != 0 ? FromServiceMsg.CREATOR.createFromParcel(data) : null);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMsfServiceCallbacker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResponse(ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeOptional(data, toServiceMsg);
                    writeOptional(data, fromServiceMsg);
                    // Returns once the parcel is queued; the reply is null because one-way
                    // transactions carry none.
                    remote.transact(TRANSACTION_onResponse, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Only the data parcel needs recycling, since one-way calls obtain no reply
                    // parcel.
                    data.recycle();
                }
            }

            @Override
            public void onRecvPushResp(FromServiceMsg msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeOptional(data, msg);
                    remote.transact(TRANSACTION_onRecvPushResp, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Writes 1 then the value's fields, or 0 alone for null, the layout onTransact
             * expects.
             */
            private static void writeOptional(Parcel data, android.os.Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }
    }
}
