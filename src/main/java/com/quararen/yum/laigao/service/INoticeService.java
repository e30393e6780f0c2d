/*
 * Binder interface for the notice service with three void commands; Stub registers itself as the
 * local implementation so binders in the same process resolve to it directly.
 */
package com.quararen.yum.laigao.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 消息服务的绑定接口; Stub 只供同一进程内绑定使用
 */
public interface INoticeService extends IInterface {

    void clearNotice(int uid, int type) throws RemoteException;

    void scheduleNotice() throws RemoteException;

    void requestNotice() throws RemoteException;

    abstract class Stub extends Binder implements INoticeService {
        private static final String DESCRIPTOR = "com.quararen.yum.laigao.service.INoticeService";

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface with that descriptor return
            // this object, so a client in the same process calls the methods without marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
