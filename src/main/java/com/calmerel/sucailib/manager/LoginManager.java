/*
 * Lazily created process-wide singleton that holds the application context and reports login state
 * from stored preferences.
 */
package com.calmerel.sucailib.manager;

import android.content.Context;

import com.calmerel.base.global.AppContext;
import com.calmerel.base.utils.SPutils;
import com.calmerel.base.utils.StringUtil;

public class LoginManager {
    private static LoginManager instance;

    Context context;

    private LoginManager(Context context) {
        this.context = context;
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager(AppContext.getContext());
        }
        return instance;
    }

    /**
     * Logged in means the preference stored under "token" is neither null nor empty; no other
     * check is made.
     */
    public boolean isLogin() {
        return !StringUtil.isNullOrEmpty(SPutils.getString("token"));
    }
}
