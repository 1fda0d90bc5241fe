/*
 * Checks that the service is found by the action PaxAppStoreDefine.getServiceAction builds for
 * this package, and that its binder works as an IPaxAppStoreInterface. It then checks that
 * enableUpdateAndUninstall on that binder reaches the callback given to PaxAppStoreTool.init, but
 * that calls made before init do not.
 */
package com.pax.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaxAppStoreServiceTest {

    @Test
    public void storeBindsByActionAndReachesTheCallbackOnlyAfterInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(PaxAppStoreDefine.getServiceAction(context.getPackageName()))
                .setPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
        // Null here means no service in the manifest declares this action.
        assertNotNull(resolved);
        assertEquals(PaxAppStoreService.class.getName(), resolved.serviceInfo.name);

        PaxAppStoreService service = Robolectric.buildService(PaxAppStoreService.class, intent).create().get();
        IPaxAppStoreInterface store = IPaxAppStoreInterface.Stub.asInterface(service.onBind(intent));

        PaxAppStoreTool.callback = null; // as in a fresh process, before init
        // With no callback registered, this call must return without throwing.
        store.enableUpdateAndUninstall();

        RecordingCallback callback = new RecordingCallback();
        PaxAppStoreTool.init(context, callback);
        store.enableUpdateAndUninstall();
        // One, not two: the call made before init was dropped rather than replayed once init
        // registered the callback.
        assertEquals(1, callback.enableCalls);
    }

    /**
     * Counts calls per callback method; PaxAppStoreToolTest reuses it.
     */
    static class RecordingCallback implements PaxAppStoreCallback {
        int paramChanges;
        int enableCalls;

        @Override
        public void onParamChange() {
            paramChanges++;
        }

        @Override
        public void enableUpdateAndUninstall() {
            enableCalls++;
        }
    }
}
