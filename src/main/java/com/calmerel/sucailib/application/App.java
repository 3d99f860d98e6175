package com.calmerel.sucailib.application;

import android.app.Application;

import com.calmerel.base.global.AppContext;
import com.calmerel.lightidlib.engine.QuicmoManager;

/**
 * The program's start: the application context for the base layer, the scanning SDK and the
 * fore/background tracking.
 */
public class App extends Application {

    /**
     * Set when a tag is added, edited or deleted; the library screens rebuild their tag tabs on the
     * next resume and clear it.
     */
    public static boolean freshTag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        registerActivityLifecycleCallbacks(new AppForeBackStatusCallback());
        // A failed init (no network, for one) is reported again through QuicmoManager.start.
        QuicmoManager.initQuicmo(this);
    }
}
