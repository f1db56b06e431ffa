/*
 * Robolectric tests of MainManager's device, network and app queries and of the broadcasts and
 * listeners that feed its stored state: progress throttling, build and identity fields, network
 * type and operator codes, channel id, manifest meta-data, orientation, battery, Wi-Fi and cell
 * signal, network-change callbacks, vibration and the clipboard. assertJson compares JSON by
 * content and not by key order, and the other test classes in this package use it too.
 */
package com.belvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.belvalor.utils.YiniuSystemUtil;

import org.cocos2dx.lua.AppHarness;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MainManagerTest extends AppHarness {

    /**
     * A negative type means no active network; any other value installs a connected NetworkInfo of
     * that ConnectivityManager type.
     */
    private void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void assertJson(String expected, String actual) {
        assertEquals(sorted(expected), sorted(actual));
    }

    /**
     * JSONObject keys have no set order, so they go into a TreeMap, with nested objects sorted the
     * same way; Android's lenient parser also accepts the single-quoted expected strings these
     * tests use.
     */
    private static Map<String, Object> sorted(String json) {
        Map<String, Object> map = new TreeMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                map.put(key, value instanceof JSONObject ? sorted(value.toString()) : value);
            }
        } catch (JSONException e) {
            // Text that cannot be parsed fails the test, with that text as the message.
            throw new AssertionError(json, e);
        }
        return map;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void httpProgressReachesNativeAtMostOncePer250ms() {
        // Only the first report in each 250 ms window reaches native: 10/100 goes out, 20/100 at
        // the same instant is dropped, 30/100 at exactly +250 ms is dropped, and 40/100 one ms
        // later goes out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        MainManager.getInstance().onHttpProgress(10, 100, 7);
        MainManager.getInstance().onHttpProgress(20, 100, 7);
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        MainManager.getInstance().onHttpProgress(30, 100, 8);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        MainManager.getInstance().onHttpProgress(40, 100, 8);
        assertEquals(List.of("native onNativeHttpProgress 7 10 100", "native onNativeHttpProgress 8 40 100"), lua());
    }

    @Test
    public void deviceAndAppQueriesAnswer() {
        assertEquals(Build.HARDWARE, MainManager.getHardwareVersion());
        assertTrue(MainManager.getCPUArch().contains("cpu arch: " + System.getProperty("os.arch")));
        assertEquals(Build.MODEL, MainManager.getPhoneModel());
        assertEquals(Build.VERSION.RELEASE, MainManager.getPhoneOSVer());
        // Without READ_PHONE_STATE the serial reads "unknown"; once it is granted it matches
        // Build.getSerial().
        assertEquals("unknown", MainManager.getSerial());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Build.getSerial(), MainManager.getSerial());
        assertEquals("", MainManager.getWebviewVersion());
        assertEquals(34, MainManager.getTargetSdkVersion());
        assertEquals(240524, MainManager.base_version());
        // A bitwise AND of the support flags is 1 only if every flag is 1.
        assertEquals(1, MainManager.isSupportWebviewList() & MainManager.isInstallPotato() & MainManager.isSupportAlipayAnd()
                & MainManager.isSupportLocalNotification() & MainManager.isSupportOnion() & MainManager.isSupportOnionV5()
                & MainManager.isSupportWaliGameAnd());
        connect(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi gives net type "1"; the operator code is "4", as it is below for a foreign or
        // empty operator.
        assertEquals("1", MainManager.getPhoneNettype());
        assertEquals("4", MainManager.getPhoneOperator());
    }

    @Test
    public void networkTypeAndOperatorMapping() {
        connect(ConnectivityManager.TYPE_MOBILE);
        // Mobile data types map to a generation: EDGE 2, HSPAP 3, LTE 4, NR 5, unknown -1; no
        // active network also gives -1.
        int[][] types = {{TelephonyManager.NETWORK_TYPE_EDGE, 2}, {TelephonyManager.NETWORK_TYPE_HSPAP, 3},
                {TelephonyManager.NETWORK_TYPE_LTE, 4}, {TelephonyManager.NETWORK_TYPE_NR, 5},
                {TelephonyManager.NETWORK_TYPE_UNKNOWN, -1}};
        for (int[] type : types) {
            shadowOf(telephony()).setDataNetworkType(type[0]);
            assertEquals(type[1], YiniuSystemUtil.getNetWorkType(activity));
        }
        connect(-1);
        assertEquals(-1, YiniuSystemUtil.getNetWorkType(activity));

        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        // 46002 gives 1, 46006 gives 2 and 46011 gives 3, while the foreign and empty codes tried
        // here give 4.
        String[][] operators = {{"46002", "1"}, {"46006", "2"}, {"46011", "3"}, {"31026", "4"}, {"", "4"}};
        for (String[] operator : operators) {
            shadowOf(telephony()).setSimOperator(operator[0]);
            assertEquals(operator[1], MainManager.getPhoneOperator());
        }
    }

    @Test
    public void deviceIdentifiersAnswer() {
        // The IMEI is empty until READ_PHONE_STATE is granted, because the SecurityException is
        // caught.
        assertEquals("", MainManager.getPhoneIMEI());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony()).setImei("867530912345678");
        assertEquals("867530912345678", MainManager.getPhoneIMEI());

        String pseudo = MainManager.getPhonePseudoUniqueID();
        // 36 is the length of a UUID string, and two equal results show the Build-based id does
        // not change between calls.
        assertEquals(36, pseudo.length());
        assertEquals(pseudo, MainManager.getPhonePseudoUniqueID());

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("a4:50:46:01:02:03");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        assertEquals("a4:50:46:01:02:03", MainManager.getPhoneMacAddr());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        assertEquals("00:11:22:33:44:55", MainManager.getPhoneBTMacAddr());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", MainManager.getPhoneAndroidID());

        // The install UUID is read back from the preferences file, so repeated calls return the
        // stored value.
        String uuid = MainManager.getPhoneUUId();
        assertEquals(36, uuid.length());
        assertEquals(uuid, MainManager.getPhoneUUId());
        assertEquals(uuid, app.getSharedPreferences("FREE_HAND_SYSTEM_UTIL", Context.MODE_PRIVATE).getString("safe_uuid", ""));
    }

    @Test
    public void channelIdFromMetaDataIsOverriddenByAnApkEntry() throws Exception {
        // Meta-data gives 77, but the APK entry META-INF/app_channel_123 takes precedence and its
        // trailing 123 is returned.
        Bundle meta = new Bundle();
        meta.putInt("CHANNELID", 77);
        putMetaData(meta);
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.putNextEntry(new ZipEntry("META-INF/app_channel_123"));
        }
        // sourceDir is pointed at the fake APK, so this zip is the one scanned.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("123", MainManager.getPhoneChanId());
    }

    @Test
    public void manifestMetaDataIsReadAndDecoded() {
        Bundle meta = new Bundle();
        // SERVER is stored Base64-encoded and read back decoded; an empty value and a missing key
        // both give "".
        meta.putString("SERVER", Base64.encodeToString("https://game.example/api".getBytes(), Base64.DEFAULT));
        meta.putString("PLAIN", "");
        putMetaData(meta);
        assertEquals("https://game.example/api", MainManager.getManifestMetaData("SERVER"));
        assertEquals("", MainManager.getManifestMetaData("PLAIN"));
        assertEquals("", MainManager.getValueInManifest("PLAIN"));
        assertEquals("", MainManager.getValueInManifest("ABSENT"));
    }

    @Test
    public void orientationAndAutorotate() {
        // setStatusBarOrientation(false) asks for portrait; autorotate off keeps portrait, and
        // autorotate on switches to sensor landscape.
        MainManager.setStatusBarOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        MainManager.setAutorotate(false);
        assertEquals(false, MainManager.getAutorotate());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        MainManager.setAutorotate(true);
        assertEquals(true, MainManager.getAutorotate());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void batteryBroadcastGivesTheBatteryInfo() {
        // Level 45 of scale 100 is reported as the ratio 0.45, held as a string inside the JSON.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        lua();
        assertEquals("{\"batteryPercent\":\"0.45\"}", MainManager.getBatteryInfo());
    }

    @Test
    public void wifiBroadcastAndSignalStrengthGiveTheNetInfo() {
        connect(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The expected level comes from the same WifiManager.calculateSignalLevel call on RSSI
        // -50, so the check holds whatever level count the platform uses.
        shadowOf(wifiInfo).setBSSID("02:1a:11:f0:00:01");
        shadowOf(wifiInfo).setRssi(-50);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        lua();
        assertJson("{'type':'1','typeName':'WIFI','signalLevel':'" + wifiManager.calculateSignalLevel(-50) + "'}", MainManager.getNetInfo());

        // On mobile, LTE is reported as type 4 with name "4G", and the level comes from the
        // SignalStrength given to the registered listener.
        connect(ConnectivityManager.TYPE_MOBILE);
        shadowOf(telephony()).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        MainManager.registerSignalStrengthListener();
        shadowOf(telephony()).setSignalStrength(new LevelTwo());
        lua();
        assertJson("{'type':'4','typeName':'4G','signalLevel':'2'}", MainManager.getNetInfo());
    }

    /**
     * A SignalStrength whose getLevel always returns 2.
     */
    public static class LevelTwo extends SignalStrength {
        @Override
        public int getLevel() {
            return 2;
        }
    }

    @Test
    public void networkChangeReachesTheLuaListener() {
        // Callback 9 is retained once, then gets 1 for Wi-Fi, 2 for mobile and 0 when there is no
        // network.
        MainManager.addNetworkChangedListener(9);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1};
        for (int type : types) {
            connect(type);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            lua();
        }
        assertEquals(List.of("retain 9", "call 9 1", "call 9 2", "call 9 0"), lua());
        MainManager.addNetworkChangedListener(0);
    }

    @Test
    public void vibrateAndClipboard() {
        MainManager.vibra();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // vibra asks the Vibrator for 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // The copied text is trimmed of its spaces and newline, and the empty copy after it does
        // not replace it, so "AB12-CODE" is read back.
        MainManager.copy2ClipBoard("  AB12-CODE \n");
        MainManager.copy2ClipBoard("");
        lua();
        assertEquals("AB12-CODE", com.belvalor.managers.GadgetsManager.getInstance().readClipBoard());
    }
}
