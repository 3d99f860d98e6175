// Stand-in for GSYVideoPlayer 7.1.x's com.shuyu.gsyvideoplayer.GSYVideoManager (not served): leaves
// window full screen.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    /** Closes the full-screen player shown over this activity, if any; true when there was one. */
    public static boolean backFromWindowFull(Context context) {
        if (!(context instanceof Activity)) return false;
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof StandardGSYVideoPlayer) {
                StandardGSYVideoPlayer player = (StandardGSYVideoPlayer) content.getChildAt(i);
                if (player.isIfCurrentIsFullscreen()) {
                    player.quitFullscreen();
                    return true;
                }
            }
        }
        return false;
    }
}
