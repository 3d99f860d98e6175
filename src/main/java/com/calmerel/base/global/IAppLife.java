/*
 * Callback contract through which a module receives application create, terminate and base-context
 * attach events.
 */
package com.calmerel.base.global;

import android.app.Application;
import android.content.Context;

public interface IAppLife {

    void onCreate(Application application);

    void onTerminate(Application application);

    void attachBaseContext(Context base);


}
