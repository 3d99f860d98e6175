/*
 * Lets a module add its app lifecycle listeners and activity lifecycle callbacks to
 * caller-supplied lists.
 */
package com.calmerel.base.global;

import android.app.Application;
import android.content.Context;

import java.util.List;

public interface IModuleConfig {


    void injectAppLifecycle(Context context, List<IAppLife> iApps);

    void injectActivityLifecycle(Context context, List<Application.ActivityLifecycleCallbacks> list);

}
