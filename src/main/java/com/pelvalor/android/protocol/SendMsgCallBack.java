/*
 * Declares a one-method callback that reports a send result with an optional message, and
 * hand-codes its binder transport. The receiving side subclasses Stub, whose onTransact unpacks an
 * incoming call and invokes onSendMsgResult. The calling side passes a binder to asInterface and
 * gets back either the local Stub or a Proxy that parcels the arguments and sends them one-way.
 * Both sides must write and read in the same order: interface token, result, presence flag, then
 * the message.
 */
package com.pelvalor.android.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** 发送结果回调，可经 binder 从 push 进程回到发送方（手写的 AIDL 式接口） */
public interface SendMsgCallBack extends IInterface {

    void onSendMsgResult(int result, QyxMsg msg) throws RemoteException;

    /** 发送方实现它；push 服务用 asInterface 取得可调用的代理 */
    abstract class Stub extends Binder implements SendMsgCallBack {
        private static final String DESCRIPTOR = "com.pelvalor.android.protocol.SendMsgCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SendMsgCallBack asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder in the same process returns the Stub itself, so the call is direct with no
            // parceling; otherwise a Proxy forwards it.
            return local instanceof SendMsgCallBack ? (SendMsgCallBack) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only FIRST_CALL_TRANSACTION carries this callback; any other code falls back to
            // Binder's default handling.
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result = data.readInt();
            // The int read before the message is the presence flag written by Proxy: 0 means null,
            // anything else means a QyxMsg follows in the parcel.
            onSendMsgResult(result, data.readInt() != 0 ? QyxMsg.CREATOR.createFromParcel(data) : null);
            return true;
        }

        private static class Proxy implements SendMsgCallBack {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSendMsgResult(int result, QyxMsg msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    data.writeInt(msg != null ? 1 : 0);
                    if (msg != null) {
                        msg.writeToParcel(data, 0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting, so there is no reply
                    // parcel and the caller never learns whether the callback ran.
                    remote.transact(FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
