/*
 * Lazily creates and caches Retrofit service proxies, one for each accessor, from the retrofit
 * instances that ApiClient provides. Later calls return the same proxy.
 */
package com.calmerel.sucailib.api;

public class AppApi extends ApiClient {
    /**
     * Volatile, so a thread that sees a non-null value also sees the fully created proxy, which
     * the double-checked locking below needs.
     */
    public static volatile AppService appService = null, appServiceWithoutCache = null;
    public static volatile KtService ktService = null;

    public static AppService getInstance() {
        if (appService == null) {
            // Checked again under the lock so that two threads racing past the first null test
            // create only one proxy; all three accessors share this one lock.
            synchronized (AppService.class) {
                if (appService == null) {
                    appService = getRetrofit().create(AppService.class);
                }
            }
        }
        return appService;
    }

    public static KtService getKtInstance() {
        if (ktService == null) {
            synchronized (AppService.class) {
                if (ktService == null) {
                    ktService = getRetrofit().create(KtService.class);
                }
            }
        }
        return ktService;
    }

    public static AppService getInstanceWithoutCache() {
        if (appServiceWithoutCache == null) {
            synchronized (AppService.class) {
                if (appServiceWithoutCache == null) {
                    appServiceWithoutCache =
                            getRetrofitWithoutCache().create(AppService.class);
                }
            }
        }
        return appServiceWithoutCache;
    }
}
