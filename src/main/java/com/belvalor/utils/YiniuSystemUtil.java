/*
 * Reads device state for the app: the active network class, SIM presence, a carrier group number,
 * and a channel ID. getNetWorkType is a thin wrapper that returns the typecode of the NetWorkType
 * that getNetWorkType5G resolves. getOperatorsType calls hasSimCard first and only reads the SIM
 * operator when a card is reported. getChannelID keeps its result in the static channelId, so the
 * manifest and APK are read only until a non-empty value is stored.
 */
package com.belvalor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class YiniuSystemUtil {

	/**
	 * Cache for getChannelID; null until the first lookup.
	 */
	private static String channelId = null;

	public static int getNetWorkType(Context ctx) {
		return getNetWorkType5G(ctx).typecode;
	}

	/**
	 * Any failure or missing service yields UNKNOWN instead of throwing, and Wi-Fi is reported
	 * before the cellular type is checked.
	 */
	public static NetWorkType getNetWorkType5G(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager)
				ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			return NetWorkType.UNKNOWN;
		}

		NetworkInfo info = null;
		try {
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return NetWorkType.UNKNOWN;
		}
		if (info == null) {
			return NetWorkType.UNKNOWN;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetWorkType.WIFI;
		}
		// Starts at 0 so a null TelephonyManager or a failed read falls through the switch to
		// UNKNOWN.
		int typelevel = 0;
		TelephonyManager tel = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			typelevel = tel.getDataNetworkType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Radio types are grouped into generations; IWLAN is counted as 4G, and any type not
		// listed maps to UNKNOWN.
		switch (typelevel) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return NetWorkType.NET_2G;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return NetWorkType.NET_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return NetWorkType.NET_4G;
			case TelephonyManager.NETWORK_TYPE_NR:
				return NetWorkType.NET_5G;
		}
		return NetWorkType.UNKNOWN;
	}

	public static boolean hasSimCard(Context ctx) {
		try {
			TelephonyManager tel = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// getSimState is read twice, so both reads may not see the same state.
			return !(TelephonyManager.SIM_STATE_UNKNOWN == tel.getSimState()
					|| TelephonyManager.SIM_STATE_ABSENT == tel.getSimState());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the lookup threw, so an error counts as having a SIM.
		return true;
	}

	/**
	 * Maps the SIM operator code to group 1, 2 or 3 by exact string match; no SIM, an empty code,
	 * an unlisted code or an error gives 4.
	 */
	public static int getOperatorsType(Context context) {
		if (!hasSimCard(context)) {
			return 4;
		}
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imsi = manager.getSimOperator();
			if (!TextUtils.isEmpty(imsi)) {
				switch (imsi) {
					case "46000":
					case "46002":
					case "46004":
					case "46007":
						return 1;
					case "46003":
					case "46005":
					case "46011":
						return 3;
					case "46001":
					case "46006":
					case "46009":
						return 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 4;
	}

	/**
	 * 获取渠道号：先取 meta-data 中的 CHANNELID，APK 内若有 META-INF/app_channel_ 条目则以其为准
	 */
	public static String getChannelID(Context context) {
		// The lookup repeats while the cache is empty, which happens if a channel entry name is
		// exactly the prefix.
		if (TextUtils.isEmpty(channelId)) {
			String sourceDir = context.getApplicationInfo().sourceDir;
			// Bundle.getInt returns 0 when CHANNELID is absent, so the default and a missing key
			// both give "0".
			String chanId = "0";
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(
				        context.getPackageName(), PackageManager.GET_META_DATA);
				if (info != null && info.metaData != null) {
					chanId = info.metaData.getInt("CHANNELID") + "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ZipFile zipfile = null;
			try {
				// sourceDir is the installed APK, which is opened as a zip to scan its entry
				// names.
				zipfile = new ZipFile(sourceDir);
				Enumeration<? extends ZipEntry> entries = zipfile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String entryName = entry.getName();
					// The first matching entry wins and overrides the meta-data value; for example
					// "META-INF/app_channel_123" yields "123".
					if (entryName.startsWith("META-INF/app_channel_")) {
						chanId = entryName.replace("META-INF/app_channel_", "");
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (zipfile != null) {
						zipfile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			channelId = chanId;
		}
		return channelId;
	}
}
