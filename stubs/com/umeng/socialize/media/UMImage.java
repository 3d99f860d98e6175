// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (share-core 7.1.x, not served):
// the image of a share, from a file or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private final File file;
    private final int resId;

    public UMImage(Context context, File file) {
        this.file = file;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.file = null;
        this.resId = resId;
    }

    public File getFile() {
        return file;
    }

    public int getResId() {
        return resId;
    }
}
