/*
 * Posts, cancels and clears local notifications. notifyMsg first registers the "main_channel"
 * channel on Android 8.0 and later. It then builds a notification on that channel whose tap
 * reopens the app's launcher activity in a fresh task. Each notification is keyed by the tag
 * mainlabel and the numeric id, and clearNotifyMsg needs the same pair to remove it.
 */
package com.belvalor.localpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationManagerHelper {



    /**
     * 展示通知
     *
     * @param ctx 上下文
     * @param mainlabel 通知标签
     * @param id 数字标示
     * @param title 标题
     * @param content 内容
     */
    public static void notifyMsg(Context ctx, String mainlabel , int id, String title, String content) {
        if (ctx == null) {
            return;
        }

        // Android 8.0 需要先添加渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel id given to the builder below. Creating a channel
            // that already exists keeps its importance, so repeating this on every post is
            // harmless.
            NotificationChannel channel  = new NotificationChannel("main_channel", "notice", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("main notice");
            channel.setShowBadge(false);
            NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // NEW_TASK together with CLEAR_TASK replaces any existing task of the app with a fresh one
        // started at the launcher activity.
        Intent contentIntent = new Intent(ctx, getMainActivityClass(ctx));
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using id as the request code gives each notification id its own PendingIntent; posting
        // the same id again updates it.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx,id,contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "main_channel");
        // The large icon is the drawable named icon, looked up by name in the app's own package.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),ctx.getResources().getIdentifier("icon", "drawable", ctx.getPackageName())))//设置大图标
                .setContentTitle(title)//设置通知标题
                .setContentText(content)//设置通知内容
                .setPriority( NotificationCompat.PRIORITY_DEFAULT )
                .setContentIntent(pendingIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
        if (notificationManager != null) {
            // Posting a tag and id pair that is already shown replaces that notification instead
            // of adding another.
            notificationManager.notify(mainlabel,id, builder.build());
        }
    }


    public static void clearAllNotifyMsg(Context ctx) {
        if (ctx == null) {
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
        if (notificationManager != null) {
            // Removes all of this app's notifications, whatever their tag or id.
            notificationManager.cancelAll();
        }
    }

    public static void clearNotifyMsg(Context ctx,String mainlabel,int id) {
        if (ctx == null) {
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
        if (notificationManager != null) {
            notificationManager.cancel(mainlabel,id);
        }
    }

    private static Class getMainActivityClass(Context ctx) {
        String packageName = ctx.getPackageName();
        PackageManager packageManager = ctx.getPackageManager();
        // Takes the class name of the activity that the package's launch intent starts.
        String mainActivityName = packageManager.getLaunchIntentForPackage(packageName).getComponent().getClassName();
        try {
            return Class.forName(mainActivityName);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        // When that class cannot be loaded, the stack trace is printed and null is returned.
        return null;
    }
}
