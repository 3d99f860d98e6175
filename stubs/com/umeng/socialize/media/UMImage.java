// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (share-core 7.1.x, not served): the
// image of a share, from a file or a drawable resource. The stand-in share sends a file image only.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    /** The image's file; null for a drawable resource. */
    public File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public UMImage(Context context, int resId) {
    }
}
