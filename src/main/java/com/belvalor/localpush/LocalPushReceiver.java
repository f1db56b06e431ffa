/*
 * Receives the alarm broadcasts that AlarmManagerHelper addresses to this class. It hands their
 * extras, the Bundle given to setAlarmTimer, to MainManager.notifyMsg and prints any exception.
 */
package com.belvalor.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalor.MainManager;

public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MainManager.notifyMsg(context.getApplicationContext(), intent.getExtras());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
