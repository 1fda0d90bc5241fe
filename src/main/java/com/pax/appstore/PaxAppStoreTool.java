/*
 * Reads and writes the key/value tables through the app's own content provider and watches the
 * incoming-params table for changes. enableUpdateAndUninstall and setParam replace rows with one
 * batch that deletes and then inserts. getParam reads pax_params_in into a map. init stores the
 * callback that both the content observer and PaxAppStoreService forward to, so it must run before
 * changes can be reported; calling it again replaces the earlier observer and callback.
 */
package com.pax.appstore;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 该工具类用于管理应用与应用商店之间的交互
 */
public class PaxAppStoreTool {

    private static final String TAG = "PaxAppStoreTool";

    //该监听特定用于监听应用商店开放参数发生了变化时作出的行为
    static ContentObserver contentObserver;

    //该回调监听主要用于应用商店相关的回调
    static PaxAppStoreCallback callback;

    /**
     * 该方法适用于应用商店应用，应用商店的进程调用该方法设置自身是否可升级与可卸载
     *
     * @param uninstallable 是否可卸载、升级
     * @param disablereason 不可卸载、升级的理由
     */
    public static void enableUpdateAndUninstall(final Context context, final boolean uninstallable, String disablereason) {
        String packageName = context.getPackageName();
        String authority = PaxAppStoreDefine.getAuthority(packageName);
        Uri uri = PaxAppStoreDefine.getContentUri(PaxAppStoreDefine.TABLE_CONFIGS, packageName);

        ContentResolver resolver = context.getContentResolver();

        // Both config keys are deleted before they are reinserted because the table has no unique
        // key; without the deletes, each call would add another pair of rows.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(uri).withSelection("key=?", new String[]{PaxAppStoreDefine.ConfigKey.Uninstallable}).build());
        operations.add(ContentProviderOperation.newDelete(uri).withSelection("key=?", new String[]{PaxAppStoreDefine.ConfigKey.UninstalldisableReason}).build());
        // The boolean is stored as the text "true" or "false".
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValue("key", PaxAppStoreDefine.ConfigKey.Uninstallable)
                .withValue("value", Boolean.toString(uninstallable))
                .build());
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValue("key", PaxAppStoreDefine.ConfigKey.UninstalldisableReason)
                .withValue("value", disablereason)
                .build());

        // Failures are only printed, so the caller gets no signal. Whether a partial batch is kept
        // depends on the provider's applyBatch.
        try {
            resolver.applyBatch(authority, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 该方法用于获取 开放参数 的值
     *
     * @param context 环境
     * @return 开放参数，Map<String,String>表格类型
     */
    public static Map<String, String> getParam(Context context) {
        String packageName = context.getPackageName();

        Uri uri = PaxAppStoreDefine.getContentUri(PaxAppStoreDefine.TABLE_PARAMS_IN, packageName);

        ContentResolver resolver = context.getContentResolver();

        Map<String, String> map = new HashMap<>();
        // A null projection asks for all columns. The code expects columns named key and value.
        Cursor cursor = resolver.query(uri, null, null, null, null);

        // With no cursor, an empty map is returned rather than null.
        if (cursor == null) return map;

        int keyIndex = cursor.getColumnIndex("key");
        int valueIndex = cursor.getColumnIndex("value");

        // If two rows share a key, the later row overwrites the earlier one in the map.
        while (cursor.moveToNext()) {
            map.put(cursor.getString(keyIndex), cursor.getString(valueIndex));
        }
        cursor.close();

        Log.i(TAG, "读取参数如下 : " + map);
        return map;
    }

    /**
     * 该方法用于设置开放参数，本方法调用后，其他应用会收到广播数据
     *
     * @param context 环境
     * @param map     开放参数
     */
    public static void setParam(final Context context, final Map<String, String> map) {

        String packageName = context.getPackageName();
        String authority = PaxAppStoreDefine.getAuthority(packageName);
        Uri uri = PaxAppStoreDefine.getContentUri(PaxAppStoreDefine.TABLE_PARAMS_OUT, packageName);

        ContentResolver resolver = context.getContentResolver();

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // This delete has no selection, so it clears the whole outgoing table. The map
            // therefore fully replaces the old params, and an empty map leaves the table empty.
            operations.add(ContentProviderOperation.newDelete(uri).build());
            for (String key : map.keySet()) {
                operations.add(ContentProviderOperation.newInsert(uri)
                        .withValue("key", key)
                        .withValue("value", map.get(key))
                        .build());
            }
            // The broadcast is only sent after applyBatch returns, because any exception skips
            // straight to the catch.
            resolver.applyBatch(authority, operations);

            // 发送广播，以方便监听
            Intent intent = new Intent(PaxAppStoreDefine.OtherAppReceiverAction);
            // Receivers get the sender's package name under the key "package", which getContentUri
            // can turn into that package's URI.
            intent.putExtra(PaxAppStoreDefine.OtherAppReceiverKey_Package, packageName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化注册监听
     *
     * @param context  环境
     * @param callback 回调
     */
    public static void init(final Context context, final PaxAppStoreCallback callback) {

        // The callback is stored before the observer exists, so the observer and
        // PaxAppStoreService both use the newest callback.
        PaxAppStoreTool.callback = callback;

        String packageName = context.getPackageName();

        Uri paramUri = PaxAppStoreDefine.getContentUri(PaxAppStoreDefine.TABLE_PARAMS_IN, packageName);
        ContentResolver resolver = context.getContentResolver();

        // Removing the earlier observer stops repeated init calls from leaving several observers
        // that each fire onParamChange.
        if (contentObserver != null) resolver.unregisterContentObserver(contentObserver);

        // The main-looper handler makes onChange run on the main thread.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                PaxAppStoreTool.callback.onParamChange();
            }
        };

        // Passing true also reports changes to row URIs below the table, such as
        // ".../pax_params_in/5".
        resolver.registerContentObserver(paramUri, true, contentObserver);
    }
}
