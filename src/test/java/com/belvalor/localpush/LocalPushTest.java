/*
 * Tests the local-notification path under Robolectric. MainManager.addLocalNotification schedules
 * an alarm and saves a record in the local-push shared preferences, keyed by type followed by id.
 * Firing the alarm's PendingIntent posts the notification and deletes that record. A boot
 * broadcast posts the saved records that are already due and rearms alarms for the later ones.
 * Each test reads the shadow AlarmManager, the shadow NotificationManager and that preference file
 * directly, after AppHarness has started the activity.
 */
package com.belvalor.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belvalor.MainManager;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppHarness;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

public class LocalPushTest extends AppHarness {
    private AlarmManager alarms;
    private NotificationManager notifications;
    private SharedPreferences records;

    @Before
    public void allowExactAlarms() {
        // JUnit runs this after AppHarness.startApp, so app is already set; the shadow is told
        // that exact alarms are permitted before any test schedules one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        records = app.getSharedPreferences(MainManager.localPushSharedPreferencesKey, Context.MODE_PRIVATE);
    }

    @Test
    public void alarmFiresTheNotificationAndDropsTheRecord() throws Exception {
        long before = ShadowSystem.currentTimeMillis();
        // The asserts below show the record key joining type and id (daily7) and the trigger time
        // being the shadow clock plus the 60000 ms delay.
        MainManager.addLocalNotification("Energy full", "Come back", "daily", 7, 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(before + 60000, alarm.getTriggerAtMs());
        assertTrue(records.contains("daily7"));

        // Sending the PendingIntent delivers the alarm broadcast; lua() then idles the main looper
        // so work the receiver posted has run before the notifications are read.
        alarm.operation.send();
        lua();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Energy full", shadowOf(posted.get(0)).getContentTitle());
        // Tapping the posted notification must open AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(records.contains("daily7"));

        NotificationManagerHelper.clearAllNotifyMsg(app);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void removeByIdAndByType() {
        MainManager.addLocalNotification("a", "a", "daily", 1, 60000);
        MainManager.addLocalNotification("b", "b", "daily", 2, 60000);
        MainManager.addLocalNotification("c", "c", "daily2", 3, 60000);
        // Removing by type and id cancels one of the three alarms and leaves two.
        MainManager.removeLocalNotificationWithId("daily", 1);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        MainManager.removeLocalNotificationWithType("daily");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Record daily23 survives removing type daily although its key starts with daily, so
        // removal by type is not a plain key-prefix match.
        assertEquals("[daily23]", records.getAll().keySet().toString());

        // A record keyed daily2X with empty JSON also survives removing type daily2, while daily23
        // goes.
        records.edit().putString("daily2X", "{}").apply();
        MainManager.removeLocalNotificationWithType("daily2");
        assertEquals("[daily2X]", records.getAll().keySet().toString());
    }

    /**
     * Writes a record directly, without an alarm; fireTime is stored as a double, and the title is
     * type plus id so a posted notification shows which record it came from.
     */
    private void storeRecord(String type, int id, long fireTime) throws Exception {
        JSONObject record = new JSONObject().put("noticeType", type).put("noticeId", id)
                .put("fireTime", (double) fireTime).put("title", type + id).put("content", "c");
        records.edit().putString(type + id, record.toString()).apply();
    }

    @Test
    public void bootPostsDueRecordsAndRearmsLaterOnes() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        storeRecord("daily", 1, now - 1000);
        storeRecord("daily", 2, now + 3600000);
        // daily1 fell due one second ago, so it is posted and its record dropped; daily2 is an
        // hour ahead, so it stays and its alarm is rearmed at now + 3600000.
        new LocalPushBootEventReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("daily1", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        assertEquals("[daily2]", records.getAll().keySet().toString());
        assertEquals(now + 3600000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // Clearing by the same type and id cancels only that notification, so the daily1 one from
        // boot remains and the count is 1.
        NotificationManagerHelper.notifyMsg(app, "event", 5, "t", "c");
        NotificationManagerHelper.clearNotifyMsg(app, "event", 5);
        assertEquals(1, shadowOf(notifications).size());
    }
}
