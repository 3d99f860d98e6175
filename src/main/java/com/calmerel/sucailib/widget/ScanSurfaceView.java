package com.calmerel.sucailib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The transparent overlay above the camera preview on which QuickmoUtils draws the recognised
 * codes.
 */
public class ScanSurfaceView extends SurfaceView {
    public ScanSurfaceView(Context context) {
        super(context);
    }

    public ScanSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
