/*
 * Handles a broadcast by passing the application context to MainManager.checkAllLocalNotification.
 * Any exception is printed rather than thrown out of onReceive.
 */
package com.belvalor.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalor.MainManager;

public class LocalPushBootEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MainManager.checkAllLocalNotification(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
