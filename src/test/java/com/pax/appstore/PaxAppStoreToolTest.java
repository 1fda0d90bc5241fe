/*
 * Exercises PaxAppStoreTool end to end against the provider: the test inserts incoming parameters
 * into TABLE_PARAMS_IN, reads TABLE_PARAMS_OUT and TABLE_CONFIGS back, and checks callbacks,
 * broadcasts and change notifications. Callbacks are observed through the main looper, so
 * assertions made before idling it see only what ran synchronously. Rows are read back sorted by
 * key, which makes list comparisons independent of insert order.
 */
package com.pax.appstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The test's own ContentResolver plays the app store, through the provider that the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class PaxAppStoreToolTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver store = context.getContentResolver();
    private final String packageName = context.getPackageName();

    @Test
    public void initDeliversIncomingParamChangesOnTheMainLooperOnce() {
        PaxAppStoreServiceTest.RecordingCallback first = new PaxAppStoreServiceTest.RecordingCallback();
        PaxAppStoreServiceTest.RecordingCallback second = new PaxAppStoreServiceTest.RecordingCallback();
        PaxAppStoreTool.init(context, first);
        // The second init replaces the first callback; only the second should count from here on.
        PaxAppStoreTool.init(context, second);

        Uri row = storeWrites("host", "a");
        // Delivery is posted to the main looper, so nothing has run before the looper idles.
        assertEquals(0, second.paramChanges);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, second.paramChanges);

        store.update(row, values("host", "b"), null, null);
        PaxAppStoreTool.setParam(context, Collections.singletonMap("k", "v"));
        shadowOf(Looper.getMainLooper()).idle();
        // Two in all after an incoming update and an outgoing setParam: together these add exactly
        // one delivery.
        assertEquals(2, second.paramChanges);
        assertEquals(0, first.paramChanges);
    }

    @Test
    public void getParamReturnsWhatTheStoreWrote() {
        // An empty map, not null, when the store has written nothing.
        assertEquals(Collections.emptyMap(), PaxAppStoreTool.getParam(context));
        storeWrites("host", "a");
        storeWrites("port", "1");
        Map<String, String> expected = new HashMap<>();
        expected.put("host", "a");
        expected.put("port", "1");
        assertEquals(expected, PaxAppStoreTool.getParam(context));
    }

    @Test
    public void setParamReplacesTheOutgoingSetAndTellsTheStore() {
        PaxAppStoreTool.setParam(context, Collections.singletonMap("old", "1"));
        Map<String, String> params = new HashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        PaxAppStoreTool.setParam(context, params);

        // The first call's old=1 row is gone, so setParam replaces the outgoing table rather than
        // adding to it.
        assertEquals(Arrays.asList("a=1", "b=2"), storeReads(PaxAppStoreDefine.TABLE_PARAMS_OUT));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, the one that follows the second setParam.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(PaxAppStoreDefine.OtherAppReceiverAction, last.getAction());
        assertEquals(packageName, last.getStringExtra(PaxAppStoreDefine.OtherAppReceiverKey_Package));
    }

    @Test
    public void enableUpdateAndUninstallKeepsOneRowAKey() {
        PaxAppStoreTool.enableUpdateAndUninstall(context, true, null);
        PaxAppStoreTool.enableUpdateAndUninstall(context, false, "busy");
        // Exactly two rows: the second call's values replaced the first's instead of adding new
        // rows.
        assertEquals(Arrays.asList("uninstallable=false", "uninstalldisablereason=busy"),
                storeReads(PaxAppStoreDefine.TABLE_CONFIGS));
    }

    @Test
    public void providerAddressesOneRowByTheUriThatInsertReturns() {
        Uri first = storeWrites("host", "a");
        storeWrites("port", "1");
        // A fresh database gives the first insert id 1, and insert returns the row URI built from
        // that id.
        assertEquals(PaxAppStoreDefine.getContentUri(PaxAppStoreDefine.TABLE_PARAMS_IN, 1, packageName), first);

        assertEquals(1, store.update(first, values("host", "b"), null, null));
        assertEquals(Arrays.asList("host=b", "port=1"), storeReads(PaxAppStoreDefine.TABLE_PARAMS_IN));
        assertEquals(1, store.delete(first, null, null));
        assertEquals(Collections.singletonList("port=1"), storeReads(PaxAppStoreDefine.TABLE_PARAMS_IN));
        // Four: two inserts, one update and one delete each changed a row, and queries notify
        // nothing.
        assertEquals(4, shadowOf(store).getNotifiedUris().size());
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    private Uri storeWrites(String key, String value) {
        // Inserts through the table URI; the provider returns the new row's URI.
        return store.insert(PaxAppStoreDefine.getContentUri(PaxAppStoreDefine.TABLE_PARAMS_IN, packageName), values(key, value));
    }

    private List<String> storeReads(String table) {
        List<String> rows = new ArrayList<>();
        // Sorting by key fixes the row order that the assertions compare.
        try (Cursor cursor = store.query(PaxAppStoreDefine.getContentUri(table, packageName), null, null, null, "key")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndex("key")) + "=" + cursor.getString(cursor.getColumnIndex("value")));
            }
        }
        return rows;
    }
}
