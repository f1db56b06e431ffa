package com.belvalor.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Schedules and cancels exact local-push broadcasts delivered to LocalPushReceiver.
 */
public class AlarmManagerHelper {
    private static final String ACTION_LOCAL_PUSH = "com.belvalor.intent.action.LOCAL_PUSH";


    public static void setAlarmTimer(Context ctx,String noticeType,int noticeId,long alarmTime,Bundle bundle) {
        if (ctx == null) {
            return;
        }
        //启动定时器
        Intent intent = new Intent(ctx, LocalPushReceiver.class);
        intent.setAction(ACTION_LOCAL_PUSH);
        // The action, the data URI built from noticeType, and noticeId as the request code
        // identify the PendingIntent. Extras do not count. cancelAlarmTimer must build the same
        // three values to match.
        intent.setData(Uri.parse(noticeType));
        intent.putExtras(bundle);
        // Scheduling the same type and id again replaces the stored extras and the trigger time.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, noticeId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pi == null) {
            return;
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        //使用AlarmManager.RTC_WAKEUP,会在系统睡眠状态下，唤醒系统。
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }

    public static void cancelAlarmTimer(Context ctx,String noticeType,int noticeId) {
        if (ctx == null) {
            return;
        }

        //取消定时器
        Intent intent = new Intent(ctx, LocalPushReceiver.class);
        intent.setAction(ACTION_LOCAL_PUSH);
        intent.setData(Uri.parse(noticeType));
        PendingIntent pi = PendingIntent.getBroadcast(ctx, noticeId, intent,
                PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {
            return;
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        am.cancel(pi);
    }

}
