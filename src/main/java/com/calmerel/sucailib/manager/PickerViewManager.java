/*
 * Lazily created singleton holding the application context and public size constants for picker
 * views. Apart from creating its single instance, it has no behavior.
 */
package com.calmerel.sucailib.manager;

import android.content.Context;

import com.calmerel.base.global.AppContext;

public class PickerViewManager {
    private static PickerViewManager instance;

    private Context context;

    public static final int CONTENT_SIZE = 15;
    public static final int TITLE_SIZE = 18;
    public static final int BUTTON_SIZE = 14;
    public static final int LINE_SPACE = 2;


    private PickerViewManager(Context context) {
        this.context = context;
    }

    public static synchronized PickerViewManager getInstance() {
        if (instance == null) {
            instance = new PickerViewManager(AppContext.getContext());
        }
        return instance;
    }



}
