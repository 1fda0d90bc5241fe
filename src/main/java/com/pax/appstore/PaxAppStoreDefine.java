/*
 * Derives the provider authority, content URIs and service action for a package from its package
 * name, and names the table names, broadcast action and config keys shared by the tool, service
 * and database helper. PaxAppStoreTool passes its own context's package, so each app addresses the
 * provider declared under its own name.
 */
package com.pax.appstore;

import android.net.Uri;

class PaxAppStoreDefine {
    public static final String TABLE_PARAMS_IN = "pax_params_in";
    public static final String TABLE_PARAMS_OUT = "pax_params_out";

    public static final String OtherAppReceiverAction = "com.pax.appstore.otherappreceiver";
    public static final String OtherAppReceiverKey_Package = "package";

    public static final class ConfigKey {
        /**
         * Stored as the text "true" or "false".
         */
        public static final String Uninstallable = "uninstallable";//是否启用向应用商店发送升级或者卸载请求，false表示不可以升级或者卸载，其他默认为可以
        public static final String UninstalldisableReason = "uninstalldisablereason";//不可以卸载时提供的理由
    }

    public static final String TABLE_CONFIGS = "pax_configs";

    /**
     * Example: package "com.example.app" gives the authority
     * "com.example.app.paxappstoreprovider".
     */
    public static String getAuthority(String packageName) {
        return packageName + ".paxappstoreprovider";
    }

    public static Uri getContentUri(String tableName, String packageName) {
        return Uri.parse("content://" + getAuthority(packageName) + "/" + tableName);
    }

    public static Uri getContentUri(String tableName, long id, String packageName) {
        // Adds the row id as the last path segment, for example ".../pax_configs/5".
        return Uri.parse("content://" + getAuthority(packageName) + "/" + tableName + "/" + id);
    }

    public static String getServiceAction(String packageName) {
        return packageName + ".paxappstoreservice";
    }
}
