package com.pax.appstore;

/**
 * 应用商店回调类
 */
public interface PaxAppStoreCallback {

    /**
     * 该方法用于获取并处理 开放参数 的变化情况
     */
    void onParamChange();

    /**
     * 此方法为给应用商店使用时提供的
     */
    void enableUpdateAndUninstall();
}
