/*
 * Posts status-bar notifications, mainly a determinate progress bar that is updated by calling
 * again with the same id. Each call builds a new builder through getNotificationBuilder, which on
 * Android 8.0 or later first creates the channel, named after the package. The NotificationManager
 * is fetched once and cached in a static field. The download variant and cancleNotification share
 * one fixed id, the launcher icon's resource id, so the cancel removes exactly that notification.
 */
package com.calmerel.sucailib.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calmerel.sucailib.R;

public class MyNotificationUtils {
    /**
     * Filled from the first Context passed in and reused for every later call, whatever Context
     * they pass.
     */
    private static NotificationManager manager;

    private static NotificationManager getManager(Context context) {
        if (manager == null) {
            manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private static NotificationCompat.Builder getNotificationBuilder(Context context, String title, String content, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getPackageName();
            // Creating a channel whose id already exists is allowed, so this runs on every update;
            // the importance, sound, lights and vibration set here take effect only when that id
            // is first created.
            NotificationChannel channel = new NotificationChannel(channelId,
                    name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.canBypassDnd();//可否绕过，请勿打扰模式
            channel.enableLights(true);//闪光
            channel.setLightColor(Color.RED);//指定闪光是的灯光颜色
            channel.canShowBadge();//桌面launcher消息角标
            channel.enableVibration(true);//是否允许振动
            // A null sound makes the channel silent, so progress updates do not ring.
            channel.setSound(null, null);  // 关闭提示音
            channel.getGroup();//获取通知渠道组
            channel.setBypassDnd(true); //设置可以绕过，请勿扰模式
            // Pattern in ms: wait 100, vibrate 100, pause 200.
            channel.setVibrationPattern(new long[]{100, 100, 200});
            channel.shouldShowLights();//是否会闪光
            getManager(context).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true) //点击通知后自动清除
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher);//设置状态栏图片
    }

    /**
     * 显示进度条的通知
     * @param context
     * @param title
     * @param content
     * @param notificationId
     * @param channelId
     * @param cur  当前值
     * @param max  最大值
     */
    public static void showNotificationProgress(Context context, String title, String content, int notificationId, String channelId, int cur, int max) {
        NotificationCompat.Builder builder = getNotificationBuilder(context, title, content, channelId);
        builder.setOnlyAlertOnce(true);//只有第一次才通知，相当于每次调用setProgress只显示1次
        builder.setDefaults(NotificationCompat.FLAG_ONLY_ALERT_ONCE);//设置adb shell dumpsys notification 中的 defaults=0x8
        // Determinate bar: cur 30 of max 200 shows 15 percent.
        builder.setProgress(max, cur, false);
        // The timestamp is refreshed on every update, so it shows the time of the latest progress.
        builder.setWhen(System.currentTimeMillis());
        // Reusing notificationId replaces the previous notification instead of adding another one.
        getManager(context).notify(notificationId, builder.build());
    }

    /**
     * 显示apk下载的进度通知
     * @param context
     */
    public static void showNotificationProgressApkDown(Context context, int cur) {
        NotificationCompat.Builder builder = getNotificationBuilder(context, "正在下载", "Google_Play_Services_for_AR_1.23.0", "zhedie-arcore");
        builder.setOnlyAlertOnce(true);//只有第一次才通知，相当于每次调用setProgress只显示1次
        builder.setDefaults(NotificationCompat.FLAG_ONLY_ALERT_ONCE);//设置adb shell dumpsys notification 中的 defaults=0x8
        // cur is taken as a percentage, 0 to 100.
        builder.setProgress(100, cur, false);
        builder.setWhen(System.currentTimeMillis());
        // The id is the launcher icon's resource id, the same id that cancleNotification removes.
        getManager(context).notify(R.mipmap.ic_launcher, builder.build());
    }

    public static void cancleNotification(Context context) {
        // Only the notification under this fixed id is removed; ones posted by
        // showNotificationProgress under other ids stay.
        getManager(context).cancel(R.mipmap.ic_launcher);
    }
}
