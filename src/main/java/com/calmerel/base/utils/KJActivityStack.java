package com.calmerel.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, pushed and removed by BaseActivity, so that all can be finished at
 * once.
 */
public class KJActivityStack {
    private static final KJActivityStack INSTANCE = new KJActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static KJActivityStack create() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** Finishes every activity and ends the process. */
    public void AppExit(Context context) {
        finishAllActivity();
        Process.killProcess(Process.myPid());
    }
}
