/*
 * A bound service that exposes IPaxAppStoreInterface to other processes and forwards its
 * enableUpdateAndUninstall call to the callback stored by PaxAppStoreTool.init.
 */
package com.pax.appstore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class PaxAppStoreService extends Service {
    public PaxAppStoreService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IPaxAppStoreInterface.Stub() {
            @Override
            public void enableUpdateAndUninstall() throws RemoteException {
                // The static callback stays null until init runs in this process; until then the
                // call is dropped silently.
                if (PaxAppStoreTool.callback != null) {
                    PaxAppStoreTool.callback.enableUpdateAndUninstall();
                }
            }
        };
    }
}
