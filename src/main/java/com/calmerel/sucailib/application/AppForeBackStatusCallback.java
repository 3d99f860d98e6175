/*
 * Counts the started activities and remembers which one was resumed last. When the app comes back
 * to the foreground on the AR scene, it opens the scan screen and closes the AR scene.
 */
package com.calmerel.sucailib.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calmerel.sucailib.ui.activity.ARSceneActivity;
import com.calmerel.sucailib.ui.activity.ScanActivity;
import com.calmerel.sucailib.ui.activity.SplashActivity;

public class AppForeBackStatusCallback implements Application.ActivityLifecycleCallbacks {
    private long lastTime;
    private static final long MAX_UNLOCK_DURATION = 1000 * 60;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so 0 means no
     * activity of the app is started.
     */
    private int activityCount = 0;
    private Activity lastVisibleActivity;


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning to the app directly on the AR scene restarts from the scan screen
        if (lastVisibleActivity == activity && activityCount == 1 && activity instanceof ARSceneActivity) {
            // Example: leaving the app stops the AR scene (count 1 to 0), and returning restarts
            // it (0 to 1) and resumes the same object, so all three tests pass. A pause with no
            // stop, such as a dialog from another app, leaves the count at 1 and passes too.
            Log.d("steven", "ARSceneActivity 跳转到ScanActivity");
            Intent intent = new Intent(activity, ScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
        // Updated after the check, so the comparison above sees the activity that was resumed
        // before this one.
        lastVisibleActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        lastTime = System.currentTimeMillis();
        boolean isSplash = activity instanceof SplashActivity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
