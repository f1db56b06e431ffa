/*
 * Tracks cellular signal strength. registerSignalStrengthListener subscribes to telephony updates,
 * and every update's level is passed to MainManager.setSignalLevel. On API S and above it
 * registers a TelephonyCallback delivered on the context's main executor; below that it uses
 * PhoneStateListener with LISTEN_SIGNAL_STRENGTHS. getLevel reads the level by reflection and
 * returns -1 when the lookup or the call fails.
 */
package com.belvalor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.belvalor.MainManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
* 记录信号强度
* */
public class SignalStrengthUtil {

    private static SignalStrengthUtil mInstance;

    /**
     * 获取信号强度等级
     * @param signalStrength 信号强度对象
     * @return 信号强度等级，获取失败返回 -1
     */
    public static int getLevel(SignalStrength signalStrength) {
        try {
            @SuppressLint("PrivateApi")
            Method getLevel;
            // Looks up the public no-argument getLevel on the object's runtime class, so an
            // override in a subclass is used.
            getLevel = Class.forName(signalStrength.getClass().getName()).getMethod("getLevel");

            // The boxed result goes through its string form, e.g. Integer 3 becomes "3" and then
            // 3.
            return Integer.parseInt(String.valueOf(getLevel.invoke(signalStrength)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // -1 marks failure; platform levels run from 0 to 4.
        return -1; // 未知
    }

    /**
     * Lazily creates the shared instance with an unsynchronized null check.
     */
    public static SignalStrengthUtil getInstance() {
        if(mInstance == null)
            mInstance = new SignalStrengthUtil();
        return mInstance;
    }

    /**
     * Creates and registers a new listener on every call, so repeated calls add further
     * subscriptions that each report the same level.
     */
    public void registerSignalStrengthListener(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The main executor delivers callbacks on the main thread, so setSignalLevel is called
            // there.
            telephonyManager.registerTelephonyCallback(context.getMainExecutor(),
                    new myTelephonyCallback());
        } else {
            @SuppressLint("MissingPermission") int mEvents = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            telephonyManager.listen(new myPhoneStateListener(), mEvents);
        }
    }

    /**
     * Used only on API S and above, which matches the version check in
     * registerSignalStrengthListener.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    class myTelephonyCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            MainManager.getInstance().setSignalLevel(SignalStrengthUtil.getLevel(signalStrength));
        }
    }

    // 监听信号
    class myPhoneStateListener extends PhoneStateListener {

        /**
         * Pre-S counterpart that reports the level the same way as the TelephonyCallback variant.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            MainManager.getInstance().setSignalLevel(SignalStrengthUtil.getLevel(signalStrength));
        }

    }

}
