package com.quararen.yum.laigao.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 消息服务的绑定接口 (按 AIDL 生成代码的形式手写)
 */
public interface INoticeService extends IInterface {

    void clearNotice(int uid, int type) throws RemoteException;

    void scheduleNotice() throws RemoteException;

    void requestNotice() throws RemoteException;

    abstract class Stub extends Binder implements INoticeService {
        private static final String DESCRIPTOR = "com.quararen.yum.laigao.service.INoticeService";
        static final int TRANSACTION_clearNotice = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_scheduleNotice = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestNotice = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_clearNotice:
                    data.enforceInterface(DESCRIPTOR);
                    clearNotice(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_scheduleNotice:
                    data.enforceInterface(DESCRIPTOR);
                    scheduleNotice();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestNotice:
                    data.enforceInterface(DESCRIPTOR);
                    requestNotice();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
