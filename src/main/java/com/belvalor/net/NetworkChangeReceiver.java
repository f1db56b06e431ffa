/*
 * Receives connectivity broadcasts and maps the active network to a code: 1 for Wi-Fi, 2 for
 * mobile, and 0 when nothing is connected or the type is neither. It reports that code to
 * MainManager.onNetworkChanged.
 */
package com.belvalor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvalor.MainManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        try {

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            int netType = 0;
            if (info != null && info.isAvailable() && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netType = 2;
                }
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = 1;
                }
            }
            // Reported even when the code is 0, so a lost connection is delivered as well; an
            // exception before this point skips the report.
            MainManager.getInstance().onNetworkChanged(netType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
