// Stand-in for GSYVideoPlayer 7.1.x's com.shuyu.gsyvideoplayer.listener.LockClickListener (not served):
// told when the full-screen lock button locks or unlocks the controls.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
