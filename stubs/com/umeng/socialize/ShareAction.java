// Stand-in for Umeng share's com.umeng.socialize.ShareAction (share-core 7.1.x, not served; a share
// service cannot be had here): hands the text, with a file image as its stream through the app's
// FileProvider, to the platform's app with Android's ACTION_SEND when that app is installed, and
// reports start and then result or error to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    /** A drawable-resource image is not sent: the stand-in share carries files only. */
    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) callback.onStart(platform);
        if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
            if (callback != null) callback.onError(platform, new Throwable(platform + " is not installed"));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(platform.getAppPackage()).setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (media != null && media.file != null) {
            send.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", media.file));
        }
        try {
            activity.startActivity(send);
            if (callback != null) callback.onResult(platform);
        } catch (RuntimeException e) {
            if (callback != null) callback.onError(platform, e);
        }
    }
}
