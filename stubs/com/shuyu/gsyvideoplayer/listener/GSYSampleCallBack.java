// Stand-in for GSYVideoPlayer 7.1.x's com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack (not served):
// the player's callbacks, each doing nothing until overridden.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    /** The video is prepared and starts playing. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The player left window full screen. */
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
