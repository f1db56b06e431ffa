/*
 * Reads device identifiers through static methods that return strings: IMEI, a hash of Build
 * fields, the Wi-Fi MAC, the Bluetooth MAC, the Android ID and a random per-install UUID. The
 * methods share no state apart from the SharedPreferences file that getSafeUUID reads and writes.
 */
package com.belvalor.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device identifiers for MainManager. A denied permission or a missing value gives "".
 */
public class FreeHandSystemUtil {

	private static final String UUID_PREFERENCES = "FREE_HAND_SYSTEM_UTIL";
	private static final String UUID_KEY = "safe_uuid";
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without READ_PHONE_STATE either call throws a SecurityException, which is caught
			// below and gives "".
			String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tel.getImei() : tel.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Made from Build fields alone, so it needs no permission and stays the same on a device.
	 */
	public static String getPseudoUniqueID() {
		String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
		// nameUUIDFromBytes builds an MD5-based version-3 UUID, so the same Build strings always
		// give the same 36-character result.
		return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
	}

	/**
	 * WifiInfo hides the address from Android M on; the wlan0 interface is read then.
	 */
	public static String getWlanMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			// HIDDEN_MAC is the fixed value Android reports in place of the real address; it and
			// an empty value both fall through to the interface lookup.
			if (!TextUtils.isEmpty(mac) && !HIDDEN_MAC.equals(mac)) {
				return mac;
			}
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] address = wlan == null ? null : wlan.getHardwareAddress();
			if (address != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : address) {
					// Each byte becomes two lowercase hex digits, with colons between them; for a
					// Byte, %02x prints the unsigned low byte, so -1 gives "ff" and 0xA4, 0x50
					// give "a4:50".
					sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getBTMacAddress() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// A device without Bluetooth has no default adapter and gets "".
			String address = adapter == null ? null : adapter.getAddress();
			return address == null ? "" : address;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Made once for this install and kept in the app's SharedPreferences.
	 */
	public static String getSafeUUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(UUID_PREFERENCES, Context.MODE_PRIVATE);
		String uuid = preferences.getString(UUID_KEY, "");
		// An absent or empty value makes a new random UUID; apply updates the in-memory
		// preferences at once, so a second call in the same process returns the same value.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(UUID_KEY, uuid).apply();
		}
		return uuid;
	}
}
