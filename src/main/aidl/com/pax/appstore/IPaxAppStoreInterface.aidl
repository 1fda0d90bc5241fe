package com.pax.appstore;

/**
 * What the app store calls on the app over binder, through PaxAppStoreService.
 */
interface IPaxAppStoreInterface {
    void enableUpdateAndUninstall();
}
