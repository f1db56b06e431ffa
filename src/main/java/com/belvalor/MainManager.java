/*
 * Connects a Cocos2d-x Lua game to Android through a single shared instance and a static activity
 * reference that most methods use to reach system services, package data and the UI or GL thread.
 * Lua hands over function handles, which are retained and released through Cocos2dxLuaJavaBridge.
 * Java events such as the back key, network changes, deep-link codes, auth results and image saves
 * are posted to the GL thread before Lua is called. Battery and Wi-Fi receivers are registered in
 * onResume and removed in onPause, and they cache small JSON strings that Lua reads through
 * getBatteryInfo and getNetInfo. Local notifications are scheduled through AlarmManagerHelper and
 * mirrored as JSON records in SharedPreferences, so that checkAllLocalNotification can deliver or
 * re-arm them later.
 */
package com.belvalor;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.belvalor.VerifyCode.VerifyCodeManager;
import com.belvalor.localpush.AlarmManagerHelper;
import com.belvalor.localpush.NotificationManagerHelper;
import com.belvalor.managers.GadgetsManager;
import com.belvalor.net.NetworkChangeReceiver;
import com.belvalor.onion.OnionManager;
import com.belvalor.utils.FreeHandSystemUtil;
import com.belvalor.utils.NetWorkType;
import com.belvalor.utils.SignalStrengthUtil;
import com.belvalor.utils.YiniuSystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class MainManager
{
    /**
     * Name of the SharedPreferences file that holds one JSON record per scheduled local
     * notification, keyed by noticeType followed directly by noticeId.
     */
    public static final String localPushSharedPreferencesKey = "LOCAL_PUSH_RECORD";
	private static MainManager _instance;
	public static boolean _needCheckGeneral = true;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; static
	 * methods reach instance state such as the cached JSON and the receivers through it.
	 */
	public static MainManager getInstance()  //单例模式
	{
		if (null == _instance) {
			_instance = new MainManager();
		}
		return _instance;
	}

	public MainManager()
	{
	}

	/**
	 * Activity used by nearly every method here. setup, onResume and onPause replace it, and it
	 * stays null until one of them runs.
	 */
	private static Cocos2dxActivity _cocosActivity;

	public void setup(Cocos2dxActivity cocosActivity)
	{
		_cocosActivity = cocosActivity;
        GadgetsManager.getInstance().setup(cocosActivity);

        // val becomes "" when the lookup throws, for example when the manifest has no meta-data
        // bundle, so hasFyKey is set only for a present, non-empty FY_KEY.
        String val = null;
        try {
            ApplicationInfo appInfo = _cocosActivity.getPackageManager()
                    .getApplicationInfo(_cocosActivity.getPackageName(), PackageManager.GET_META_DATA);
            val = appInfo.metaData.getString("FY_KEY");
        } catch (Exception e) {
            e.printStackTrace();
            val = "";
        }
        if(val != null && !val.isEmpty()){
            hasFyKey = true;
        }
	}

	/**
	 * Registers all receivers again on each resume, matched by onPause. The launch intent is also
	 * re-read, so the same wakeup link sends its code to Lua again on every resume until the
	 * activity's intent is replaced.
	 */
	public void onResume(Cocos2dxActivity a)
	{
		_cocosActivity = a;

		registerWiFiBroadcastReceiver();
		registerBatteryReceiver();
		registerNetWorkChangedListener();
		onGeneralOpen(a.getIntent());


	}

	public void onPause(Cocos2dxActivity a)
	{
		_cocosActivity = a;

		unregisterWiFiBroadcastReceiver();
		unregisterBatteryReceiver();

		unregisterNetWorkChangedListener();

	}

	public void onGeneralOpen(Intent intent)
	{
		if(intent == null){
			return;
		}

		Uri data = intent.getData();

		if(data == null){
			return;
		}

		if("wakeup".equals(data.getHost())){
			String schema = intent.getScheme();
			String code = "";
			Set<String> params = data.getQueryParameterNames();
			if (params.contains("code")) {
				code = data.getQueryParameter("code");
			}
			_cacheRedeemCode = "code=" + code;

            // Lua state is touched only on the GL thread. The runnable reads the static field when
            // it runs, so it passes whatever code is cached at that moment.
            _cocosActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("General", "General_call_cpp_lua_onRedeemCode");
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("cpp_lua_onRedeemCode", _cacheRedeemCode);
                }
            });
			Log.d("General", "General_Params,"+schema+","+code);
		}
	}

	public static String _cacheRedeemCode = "";
	public static  String getRedeemCode()
	{
		return _cacheRedeemCode;
	}


	/**
	 * Time of the last progress update that was forwarded. It starts at 0, so the first call
	 * always gets through.
	 */
	private long _lastUpdateProgressTimeMs = 0;

	/**
	 * Implemented in native code. Note the argument order: requestId comes first here but last in
	 * onHttpProgress.
	 */
	public static native void onNativeHttpProgress(int requestId,int current, int max);
	/**
	 * Forwards at most one update per 250 ms. For calls at t=1000, 1100 and 1300 ms, the first and
	 * third pass and the 1100 call is dropped because only 100 ms have passed. A dropped call is
	 * not re-sent later, even when current equals max.
	 */
	public void onHttpProgress(int current, int max, int requestId)
	{
		long now = System.currentTimeMillis();

		if(now - _lastUpdateProgressTimeMs > 250){
			_lastUpdateProgressTimeMs = now;

			onNativeHttpProgress(requestId, current, max);
		}
	}

    public static String getHardwareVersion()
    {
        return android.os.Build.HARDWARE;
    }


	/**
	 * The activity's view is changed on the UI thread; the flag is passed through unchanged.
	 */
	public static void setStatusBarOrientation(final boolean $isLandscapeOrPortrait)
	{
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_cocosActivity.setStatusBarOrientation($isLandscapeOrPortrait);
			}
		});
	}


	private static boolean _isAutorotate = true;

	/**
	 * Turning autorotate on also forces setStatusBarOrientation(true). Turning it off only records
	 * the flag.
	 */
	public static void  setAutorotate(boolean $isAutorotate)
	{
		_isAutorotate = $isAutorotate;

		if($isAutorotate){
			setStatusBarOrientation(true);
		}
	}
	public static boolean getAutorotate()
	{
		return _isAutorotate;
	}

	/**
	 * Lua function handle for back-key events. 0 means none is registered.
	 */
	private static int _mainCallback;
	/**
	 * The previous handle is released before it is replaced and the new one is retained, so Lua
	 * keeps the function alive. Passing 0 clears the callback without retaining anything.
	 */
	public static void addMainCallback(int $callback)
	{
		if( _mainCallback != 0 ){
			Cocos2dxLuaJavaBridge.releaseLuaFunction( _mainCallback );
		}

		_mainCallback = $callback;
		if( $callback != 0 ) {
			Cocos2dxLuaJavaBridge.retainLuaFunction( _mainCallback );
		}
	}

	/**
	 * Sends the string "back" to the main Lua callback. If none was registered, handle 0 is passed
	 * to the bridge.
	 */
	public void onBackKeyClick()
	{
		_cocosActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_mainCallback, "back");
			}
		});
	}


	//监听电池状态
	private BatteryReceiver _batteryReceiver;

	/**
	 * The null check prevents a second registration. ACTION_BATTERY_CHANGED is a sticky broadcast,
	 * so the receiver gets the current level right after it registers.
	 */
	public void registerBatteryReceiver()
	{
		if( _batteryReceiver == null ){

			_batteryReceiver = new BatteryReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			_cocosActivity.registerReceiver(_batteryReceiver, filter);
		}

	}
	public void unregisterBatteryReceiver()
	{
		if( _batteryReceiver != null ){

			_cocosActivity.unregisterReceiver(_batteryReceiver);
			_batteryReceiver = null;
		}
	}

	class BatteryReceiver extends BroadcastReceiver {

		public BatteryReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

				// If the extras are missing, the defaults 0 and 100 give a battery fraction of 0.
				int level = intent.getIntExtra("level", 0 );
				int scale = intent.getIntExtra("scale", 100 );

				MainManager.this.setBatteryInfo(level, scale);
			}
		}
	}


	//监听wifi状态
	private WifiChangeBroadcastReceiver _wifiChangeBroadcastReceiver;

	/**
	 * Unlike the battery receiver, this creates and registers a new receiver on every call and
	 * overwrites the field. It relies on onPause unregistering the previous receiver between
	 * resumes.
	 */
	public void registerWiFiBroadcastReceiver()
	{
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		_wifiChangeBroadcastReceiver=new WifiChangeBroadcastReceiver();
		_cocosActivity.registerReceiver(_wifiChangeBroadcastReceiver, intentFilter);
	}

	public void unregisterWiFiBroadcastReceiver()
	{
		if( _wifiChangeBroadcastReceiver != null ) {
			_cocosActivity.unregisterReceiver(_wifiChangeBroadcastReceiver);
			_wifiChangeBroadcastReceiver = null;
		}
	}


	/**
	 * Delegates to SignalStrengthUtil using the stored activity.
	 */
	public static void registerSignalStrengthListener() {

		SignalStrengthUtil.getInstance().registerSignalStrengthListener(_cocosActivity);

	}

	public class WifiChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every listed action leads to the same step: re-read the current connection and
			// refresh the cached network JSON.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			String connectedWifiName = wifiInfo.getBSSID();
			// A null BSSID means no access point is associated, and the previous network JSON is
			// then kept.
			if( connectedWifiName != null ) {
				// The static five-level form gives 0..4. On API 30 and later, the instance form
				// uses the system's own level count, so the top value Lua sees can differ between
				// devices.
				int signalLevel = wifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    signalLevel = wifiManager.calculateSignalLevel(wifiInfo.getRssi());
                }

				setSignalLevel(signalLevel);
			}
		}
	}

	/**
	 * Lua handle for network-change events. 0 means none.
	 */
	private static int _onNetworkCallback;
	/**
	 * Swaps the handle the same way addMainCallback does, then turns on the flag that lets
	 * registerNetWorkChangedListener register. Because the flag stays true, each onResume
	 * registers the receiver again.
	 */
	public static void addNetworkChangedListener(int $onNetworkCallback)
	{
		if (_onNetworkCallback != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_onNetworkCallback);
		}
		_onNetworkCallback = $onNetworkCallback;
		if (_onNetworkCallback != 0) {
			Cocos2dxLuaJavaBridge.retainLuaFunction(_onNetworkCallback);
		}


		getInstance().isListenerNetChange = true;
		getInstance().registerNetWorkChangedListener();
	}

	private boolean isListenerNetChange = false;
	private NetworkChangeReceiver _networkChangeReceive = null;
	/**
	 * Does nothing until Lua has asked for network events, and does nothing while a receiver is
	 * already registered, so repeated calls are harmless.
	 */
	private void registerNetWorkChangedListener() {
		if (!isListenerNetChange || _networkChangeReceive != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		_networkChangeReceive = new NetworkChangeReceiver();
		_cocosActivity.registerReceiver(_networkChangeReceive, intentFilter);
	}

	private void unregisterNetWorkChangedListener() {
		if (_networkChangeReceive != null) {
			_cocosActivity.unregisterReceiver(_networkChangeReceive);
			_networkChangeReceive = null;
		}
	}

	/**
	 * The network type is passed to Lua as a decimal string, for example 4 becomes "4".
	 */
	public void onNetworkChanged(int $type) {
		final String resultStr = String.valueOf($type);
		_cocosActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_onNetworkCallback, resultStr);
			}
		});
	}

	/**
	 * Builds a multi-line device report and returns "" if anything throws. The ABI entries are
	 * appended as index,name with no separator, so two ABIs read like "0,arm64-v8a1,armeabi-v7a".
	 */
	public static String getCPUArch()
	{
		try {
			StringBuilder sb = new StringBuilder();
			String systemVersion = Build.VERSION.RELEASE;
			String phoneModel = Build.MODEL;
			String phoneBrand = Build.BRAND;
			String arch = System.getProperty("os.arch");

			sb.append("system version: ").append(systemVersion).append("\n");
			sb.append("phone version: ").append(phoneModel).append("\n");
			sb.append("brnad version: ").append(phoneBrand).append("\n");
			sb.append("cpu arch: ").append(arch).append("\n");
			sb.append("cpu instruction set: ");
			String[] supportAbis = android.os.Build.SUPPORTED_ABIS;
			for (int i = 0; i < supportAbis.length; ++i) {
				sb.append(i).append(",").append(supportAbis[i]);
			}
			sb.append("\n");

			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";

	}

	private static boolean hasFyKey;
	public static String getPhoneIMEI()
	{
		return FreeHandSystemUtil.getIMEI(_cocosActivity);
	}


	public static String getPhonePseudoUniqueID()
	{
		return FreeHandSystemUtil.getPseudoUniqueID();
	}

	public static String getPhoneModel()
	{
		return android.os.Build.MODEL;
	}

	public static String getPhoneMacAddr()
	{
        return FreeHandSystemUtil.getWlanMacAddress(_cocosActivity);
	}

	public static String getPhoneBTMacAddr()
	{
		return FreeHandSystemUtil.getBTMacAddress();
	}
	public static String getPhoneAndroidID()
	{
		return FreeHandSystemUtil.getAndroidID(_cocosActivity);
	}
	/**
	 * Vibrates once for 300 ms using the long-duration Vibrator API.
	 */
	public static void vibra()
	{
		Vibrator vib=(Vibrator) _cocosActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(300);
	}

	public static String getPhoneOSVer()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getPhoneOperator()
	{
		// Appending "" turns the helper's result into the String that the Lua bridge returns.
		return YiniuSystemUtil.getOperatorsType(_cocosActivity)+"";
	}
	public static String getPhoneNettype()
	{
		return YiniuSystemUtil.getNetWorkType(_cocosActivity)+"";
	}
	/**
	 * Posted to the UI thread. Null or empty text is ignored, and other text is trimmed before it
	 * is placed on the clipboard with no label.
	 */
	public static void copy2ClipBoard(final String txt){
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!TextUtils.isEmpty(txt)){
					ClipboardManager cm = (ClipboardManager) _cocosActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText(null, txt.trim());
					cm.setPrimaryClip(mClipData);
				}
			}
		});
	}
	private static String _safeUUid = "";

	/**
	 * Caches the first non-empty result for the life of the process. An empty result is looked up
	 * again on the next call.
	 */
	public static String getPhoneUUId()
	{
		if(TextUtils.isEmpty(_safeUUid)){
			_safeUUid = FreeHandSystemUtil.getSafeUUID(_cocosActivity);
		}
		return _safeUUid;
	}

	public static String getPhoneChanId()
	{
		return YiniuSystemUtil.getChannelID(_cocosActivity);
	}

	public static String getNetInfo()
	{
		return getInstance()._networkJson;
	}

	public static String getBatteryInfo()
	{
		return getInstance()._batteryJson;
	}

	/**
	 * Both caches start as "{}" and stay that way until the first battery or Wi-Fi broadcast fills
	 * them.
	 */
	private String _batteryJson = "{}";
	private String _networkJson = "{}";

	/**
	 * Rebuilds the whole network JSON with every value as a string. For example, level 3 gives
	 * "signalLevel":"3" together with the current type code and type name.
	 */
	public void setSignalLevel(int level)
	{
		HashMap<String, String> params = new HashMap<>();

		NetWorkType type = YiniuSystemUtil.getNetWorkType5G(_cocosActivity);

		params.put("type", type.typecode + "");
		params.put("typeName", type.typename);
		params.put("signalLevel", level + "");

		_networkJson = makeMapParamsJsonStr(params);
	}

	public void setBatteryInfo(float level, float scale)
	{
		HashMap<String, String> params = new HashMap<>();

		// level and scale arrive as floats, so there is no integer division. Level 57 of scale 100
		// gives "0.57", which is a fraction from 0 to 1, not a percentage.
		params.put("batteryPercent", (level / scale) + "");

		_batteryJson = makeMapParamsJsonStr(params);
	}

	/**
	 * Returns "{}" for a null or empty map, and also when building the JSON throws, so callers
	 * always get a JSON object string.
	 */
	public static String makeMapParamsJsonStr(Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return "{}";
		}

		String info = "{}";
		try {
			JSONObject object = new JSONObject(map);
			info = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
			info = "{}";
		}

		return info;
	}


	/**
	 * Opens this app's details page in system settings. NEW_TASK lets it start as a separate task.
	 */
	public static void gotoLocationSetting(){
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		localIntent.setData(Uri.fromParts("package", _cocosActivity.getPackageName(), null));
		_cocosActivity.startActivity(localIntent);
	}

	/**
	 * Starts the given launcher component explicitly on the UI thread. Only
	 * ActivityNotFoundException is caught, and then the error callback is called with "", but only
	 * when its handle is positive.
	 */
	public static void jump2App(final String $bundleId, final String $componentBundle,final int $onErrorCallback){
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					ComponentName cn = new ComponentName($bundleId, $componentBundle);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cn);
					_cocosActivity.startActivity(intent);
				}catch (ActivityNotFoundException e){
					if ($onErrorCallback>0){
						_cocosActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString($onErrorCallback, "");
							}
						});
					}
				}
			}
		});
	}
	/**
	 * Copies or re-encodes an image into the shared album on the UI thread, then reports to one of
	 * two Lua handles on the GL thread. A handle of 0 or less is not called.
	 */
	public static void saveFileToAlbum(final String $path,final int $onLuaSuccess,final int $onLuaError){
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					//适配Android10
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// On Android 10 and later, the file's bytes are copied unchanged into DCIM
						// under its own name, and the entry is labelled image/jpeg whatever the
						// source format is.
						File src = new File($path);

						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DISPLAY_NAME, src.getName());
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
						ContentResolver resolver = _cocosActivity.getContentResolver();
						// The source is opened first, so a missing file makes no album entry, and a
						// failed copy removes the entry it made.
						try (InputStream in = new FileInputStream(src)) {
							Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							try (OutputStream out = resolver.openOutputStream(uri)) {
								FileUtils.copy(in, out);
							} catch (IOException e) {
								resolver.delete(uri, null, null);
								throw e;
							}
						}
					} else {
						//旧版本Android保存方法
						//使用系统方法获取SD卡图片路径
						if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
							String picPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
							Bitmap bitmap = BitmapFactory.decodeFile($path);
							if (bitmap == null) {
								throw new IOException("cannot decode " + $path);
							}
							File src = new File($path);
							String fileName = src.getName();
							// The extension is replaced with .jpg, so "shot.png" becomes
							// Pictures/shot.jpg. A name with no dot makes lastIndexOf return -1,
							// substring then throws, and the outer catch reports an error.
							File appDir = new File(picPath + "/" + fileName.substring(0,fileName.lastIndexOf("."))+".jpg");
							try {
								//删除旧文件
								if (appDir.exists()) {
									appDir.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							FileOutputStream fos = new FileOutputStream(appDir);
							// The file is decoded and re-encoded as JPEG at quality 90, so the
							// saved copy is always JPEG.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.flush();
							fos.close();
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DISPLAY_NAME, appDir.getName());
							values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
							//发送广播通知相册更新
							_cocosActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							// The media-scan broadcast asks the system to index the new file so it
							// shows up in the gallery.
							_cocosActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir.getAbsolutePath())));
						}else {
							return;
						}
					}
					if ($onLuaSuccess > 0) {
						_cocosActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString($onLuaSuccess, "");
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
					if ($onLuaError > 0) {
						_cocosActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString($onLuaError, "");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Decodes the file, optionally rescales it, and overwrites the same path with a JPEG at the
	 * given quality. This runs on the UI thread. Unlike the other methods, it calls the callback
	 * without checking that the handle is positive.
	 */
	public static void compressImg(final String filePath, final int targetWidth, final int targetHeight,final int quality,final int callback){
		_cocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				if (bitmap == null) {
					// A missing or undecodable file is left alone and, as for a failed write, Lua is
					// not told.
					return;
				}
				// A non-positive target keeps that dimension. For example, 0x600 on a 1200x900
				// image gives 1200x600, and the aspect ratio is not preserved.
				int width = targetWidth;
				if (width <= 0){
					width = bitmap.getWidth();
				}
				int height = targetHeight;
				if (height <= 0){
					height = bitmap.getHeight();
				}
				// Scaling happens only when the size changes. The original bitmap is recycled once
				// the scaled copy exists, because only the copy is used from then on.
				if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					bitmap.recycle(); // 释放原始 Bitmap 的内存
					bitmap = resizedBitmap;
				}
				// The output always goes back to filePath, so a PNG input ends up as JPEG data
				// under its old name.
				File file = new File(filePath);
				try {
					//删除旧文件
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
					outputStream.flush();
					outputStream.close();
					_cocosActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// Success is reported with the JSON text {"isCommpress":true}, and the
							// key is spelled exactly this way.
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "{\"isCommpress\":true}");
						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * PNG is lossless, so Android ignores the quality value 30. The bitmap is recycled only after
	 * compress has read its pixels.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {  //当needRecycle为true时，表示需要回收该bitmap对象
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 30, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Returns 1 when some activity can handle this URI scheme, and 0 otherwise.
	 */
	public static int isInstallAli() {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (it.resolveActivity(_cocosActivity.getPackageManager()) != null) {
			return 1;
		}
		return 0;
	}

	public static int isInstallWeChat() {
		return isInstallAppByPackage("com.tencent.mm");
	}

	public static int isInstallQQ() {
		return isInstallAppByPackage("com.tencent.mobileqq");
	}

	/**
	 * Returns 1 if any activity resolves a VIEW intent for the URL, and 0 otherwise. No activity
	 * is started.
	 */
	public static int canOpenURL(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (it.resolveActivity(_cocosActivity.getPackageManager()) != null) {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 1 only if the package manager finds the package. A null activity, a null name or
	 * NameNotFoundException all give 0.
	 */
	public static int isInstallAppByPackage(String packageName)
	{
		boolean isInstallApp = false;
		if (_cocosActivity == null || packageName == null) {
			return 0;
		} else {
			PackageInfo packageInfo = null;
			try {
				packageInfo = _cocosActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
			} catch (PackageManager.NameNotFoundException e) {
			}
			isInstallApp = packageInfo != null;
		}

		return isInstallApp ? 1 : 0;
	}

	private static int _onPotatoAuthSuccessCallback;
	private static int _onPotatoAuthFailedCallback;
	/**
	 * Swaps both auth handles: each old one is released and each new non-zero one is retained, the
	 * same as the single-handle setters.
	 */
	public static void addPotatoAuthCallback(int $onSuccessCallback, int $onFailedCallback)
	{
		if (_onPotatoAuthSuccessCallback != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_onPotatoAuthSuccessCallback);
		}
		if (_onPotatoAuthFailedCallback != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_onPotatoAuthFailedCallback);
		}
		_onPotatoAuthSuccessCallback = $onSuccessCallback;
		_onPotatoAuthFailedCallback = $onFailedCallback;
		if (_onPotatoAuthSuccessCallback != 0) {
			Cocos2dxLuaJavaBridge.retainLuaFunction(_onPotatoAuthSuccessCallback);
		}
		if (_onPotatoAuthFailedCallback != 0) {
			Cocos2dxLuaJavaBridge.retainLuaFunction(_onPotatoAuthFailedCallback);
		}
	}

	/**
	 * The failure payload is the code and message joined by "|||". For example, 401 and "denied"
	 * become "401|||denied".
	 */
	public static void onPotatoLoginFailed(final int $errorCode,final String  $msg){
		_cocosActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_onPotatoAuthFailedCallback, $errorCode + "|||" + $msg);
			}
		});
	}

	/**
	 * The success payload is the token and expiry joined by "|||", so Lua must split on that exact
	 * separator.
	 */
	public static void onPotatoLoginSuccess(final String  $accessToken, final String $expiresIn){
		_cocosActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_onPotatoAuthSuccessCallback, $accessToken + "|||" + $expiresIn);
			}
		});
	}


	/**
	 * This always returns 1 and does not check the device.
	 */
	public static int isSupportWebviewList()
	{
		return 1;
	}

	/**
	 * Returns 0 if this package's own info cannot be read.
	 */
	public static int getTargetSdkVersion()
	{
        int targetSDKVersion = 0;
		try {
			final PackageInfo info = _cocosActivity.getPackageManager().getPackageInfo(
					_cocosActivity.getPackageName(), 0);
			targetSDKVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        return targetSDKVersion;
	}

    /**
     * Returns 0 only when both checks grant the permission, and -1 otherwise. PermissionChecker
     * also takes app-op state into account, which ContextCompat does not.
     */
    public static int hasPermission(String $permission)
    {
		if (ContextCompat.checkSelfPermission(_cocosActivity, $permission) == PackageManager.PERMISSION_GRANTED
				&& PermissionChecker.checkSelfPermission(_cocosActivity, $permission) == PackageManager.PERMISSION_GRANTED) {
			return 0;
		}

		return -1;
    }

	public static void requestPermissionsV2(final String $permissions, final int callback, final int useCase)
	{
		// The list is separated by "|" and the pipe is escaped because split takes a regex. For
		// example, "android.permission.CAMERA|android.permission.RECORD_AUDIO" gives two entries.
		// An empty string gives one empty entry.
		String[] permissionArray = $permissions.split("\\|");

		// The Lua callback is stored on the activity before the request, so the result handler can
		// find it. useCase becomes the request code.
		Cocos2dxActivity.setRequestPermissionsCallback(callback);
		_cocosActivity.requestPermissions(permissionArray, useCase);
	}

	public static String getRegisterPushResult()
	{
		return _cocosActivity.getRegisterPushResult();
	}

	private VerifyCodeManager _verifyCodeManager;

	/**
	 * The verify-code manager is created on the first call and reused for later ones.
	 */
	public static void openVerifyCodeView(final int $onSuccessCallback,final int $verifyCodeType,final String $captchaId) {

		MainManager instance = MainManager.getInstance();
		if (instance._verifyCodeManager == null) {
			instance._verifyCodeManager = new VerifyCodeManager(_cocosActivity);
		}
		instance._verifyCodeManager.openVerifyCodeView($onSuccessCallback,$verifyCodeType,$captchaId);
	}

    /**
     * On API 26 and later, Build.getSerial throws SecurityException without phone-state
     * permission, and "unknown" is returned instead. Older releases read the static field.
     */
    public static String getSerial() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (Exception e) {
                e.printStackTrace();
                return "unknown";
            }
        } else {
            return Build.SERIAL;
        }
    }

	/**
	 * Reports the version name of the active WebView provider package. Below API 26, or when no
	 * provider is found, it returns "".
	 */
	public static String getWebviewVersion() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PackageInfo info = WebView.getCurrentWebViewPackage();
			if (info != null) {
				return info.versionName;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}


	/**
	 * Passes the config and both timeouts through to OnionManager along with the stored activity.
	 */
	public static void initOnion(String $config, int $first_timeout, int $second_timeout)
	{
		OnionManager.getInstance().initEx(_cocosActivity, $config, $first_timeout, $second_timeout);
	}

	public static void getProxyTcpByDomainOnion(String $domain, int $mode, int $id)
	{
		OnionManager.getInstance().getProxyTcpByDomain($domain, $mode, $id);
	}

	/**
	 * Returns the meta-data value decoded from Base64 and converted with the platform charset. A
	 * missing key makes meta null, isEmpty then throws, and null is returned. Invalid Base64
	 * throws after meta was set, so the encoded text is returned unchanged.
	 */
	public static String getManifestMetaData(final String key){
		String meta = "";
		try {
			ApplicationInfo appInfo = _cocosActivity.getPackageManager()
					.getApplicationInfo(_cocosActivity.getPackageName(), PackageManager.GET_META_DATA);
			meta = appInfo.metaData.getString(key);
			if(!meta.isEmpty()){
				byte[] bytes = Base64.decode(meta, Base64.DEFAULT);
				meta = new String(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return meta;
	}

	/**
	 * Returns the raw meta-data string, or "" when the key or the whole meta-data bundle is
	 * missing.
	 */
	public static String getValueInManifest(final String key) {
    	String value = "";
    	try {
			ApplicationInfo appInfo = _cocosActivity.getPackageManager().
					getApplicationInfo(_cocosActivity.getPackageName(), PackageManager.GET_META_DATA);
			String result = appInfo.metaData.getString(key);
			if (result != null) {
				value = result;
			}
		} catch (Exception e) {
    		e.printStackTrace();
		}
		return value;
	}

	////////////////////////////////////  local push start /////////////////////////////////////

    public static void addLocalNotification(final String title,final String content,final String noticeType,final int noticeId,final int after) {
        // after is in milliseconds from now, so 60000 fires one minute later. The record key is
        // type plus id, so "daily" with id 3 becomes "daily3", and scheduling the same pair again
        // overwrites its record.
        try{
            Log.i(LOG_TAG, "add " + noticeType + noticeId + " " + after);
            long fireTime = System.currentTimeMillis() + after;
            Bundle bundle = new Bundle();
            bundle.putString("noticeType", noticeType);
            bundle.putInt("noticeId", noticeId);
            // Stored as a double. Millisecond epoch times are far below 2^53, so converting back
            // to long in checkAllLocalNotification loses nothing.
            bundle.putDouble("fireTime", fireTime);
            bundle.putString("title", title);
            bundle.putString("content", content);
            AlarmManagerHelper.setAlarmTimer(_cocosActivity, noticeType, noticeId, fireTime, bundle);
            saveLocalPushRecord(noticeType + noticeId, bundle);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Cancels the alarm and deletes the record. If no record exists, the SharedPreferences step
     * does nothing.
     */
    public static void removeLocalNotificationWithId(final String noticeType,final int noticeId) {
        try {
            Log.i(LOG_TAG, "remove " + noticeType + noticeId);
            AlarmManagerHelper.cancelAlarmTimer(_cocosActivity, noticeType, noticeId);
            removeLocalPushRecordWithId(_cocosActivity, noticeType + noticeId);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void removeLocalNotificationWithType(final String noticeType) {
        try {
            boolean isRemove = false;
            // Every stored record of noticeType is cancelled and removed in one batch, applied only
            // if something matched.
            SharedPreferences sharedPreferences = _cocosActivity.getSharedPreferences(localPushSharedPreferencesKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Map<String, ?> all = sharedPreferences.getAll();
            Set<String> allKeys = all.keySet();
            Iterator<String> iterator = allKeys.iterator();
            while(iterator.hasNext()) {
                String key = iterator.next();
                if(key.startsWith(noticeType)){
                    // Record keys are noticeType followed directly by noticeId, so "daily27" may
                    // belong to type "daily2"; the stored record names its own type and id.
                    JSONObject record = new JSONObject(sharedPreferences.getString(key, "{}"));
                    if (!noticeType.equals(record.optString("noticeType"))) {
                        continue;
                    }
                    isRemove = true;
                    // A record without noticeId throws here, and the outer catch then drops the
                    // whole batch before apply, so no record is removed.
                    int noticeId = record.getInt("noticeId");
                    AlarmManagerHelper.cancelAlarmTimer(_cocosActivity, noticeType, noticeId);
                    edit.remove(key);
                }
            }
            if(isRemove){
                edit.apply();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each delivery gets a random notification id, so separate notifications do not replace each
     * other. The record is deleted only after posting, and the Context parameter lets this run
     * without the stored activity.
     */
    public static void notifyMsg(Context context, Bundle bundle)
    {
        try {
            String noticeType = bundle.getString("noticeType");
            int noticeId = bundle.getInt("noticeId");
            String title = bundle.getString("title");
            String content = bundle.getString("content");
            Log.i(LOG_TAG, "receiver noticeType " + noticeType);
            Log.i(LOG_TAG, "receiver noticeId " + noticeId);
            Log.i(LOG_TAG, "receiver title " + title);
            Log.i(LOG_TAG, "receiver content " + content);

            NotificationManagerHelper.notifyMsg(context, noticeType, new SecureRandom().nextInt(), title, content);
            removeLocalPushRecordWithId(context, noticeType + noticeId);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Goes through every stored record. Records whose fire time has passed are shown and removed,
     * and future ones get their alarm set again. For example, with now=1000, a record at 900 is
     * delivered and one at 2000 is re-armed.
     */
    public static void checkAllLocalNotification(Context context)
    {
        Log.i(LOG_TAG, "checkAllLocalNotification");
        try {
            boolean isRemove = false;
            SharedPreferences sharedPreferences = context.getSharedPreferences(localPushSharedPreferencesKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Map<String, ?> all = sharedPreferences.getAll();
            Set<String> allKeys = all.keySet();
            long now = System.currentTimeMillis();

            for (String key : allKeys) {
                String json = sharedPreferences.getString(key, null);
                if (json != null) {
                    JSONObject object = new JSONObject(json);
                    Bundle bundle = jsonToBundle(object);
                    // If jsonToBundle stopped early, fireTime may be missing and reads as 0.0.
                    // Such a record counts as due and is delivered at once.
                    long fireTime = (long) bundle.getDouble("fireTime");
                    if (fireTime <= now) {
                        isRemove = true;
                        // notifyMsg also removes the same key with its own apply, so the batched
                        // remove below repeats that step without harm.
                        notifyMsg(context, bundle);
                        edit.remove(key);
                    } else {
                        // 重新设置
                        String noticeType = bundle.getString("noticeType");
                        int noticeId = bundle.getInt("noticeId");
                        AlarmManagerHelper.setAlarmTimer(context, noticeType, noticeId, fireTime, bundle);
                    }
                }
            }
            if (isRemove) {
                edit.apply();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes through the stored activity, unlike the remove path, which takes an explicit Context.
     */
    private static void saveLocalPushRecord(String key, Bundle bundle)
    {
        SharedPreferences sharedPreferences = _cocosActivity.getSharedPreferences(localPushSharedPreferencesKey, Context.MODE_PRIVATE);
        JSONObject jsonObject = bundleToJson(bundle);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, jsonObject.toString());
        edit.apply();
    }

    private static void removeLocalPushRecordWithId(Context context, String key)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(localPushSharedPreferencesKey, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(key);
            edit.apply();
        }
    }

    /**
     * A null title or content makes JSONObject.put drop that key. jsonToBundle then throws on
     * getString and leaves every later field unset.
     */
    private static JSONObject bundleToJson(Bundle bundle)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("noticeType", bundle.getString("noticeType"));
            obj.put("noticeId", bundle.getInt("noticeId"));
            obj.put("fireTime", bundle.getDouble("fireTime"));
            obj.put("title", bundle.getString("title"));
            obj.put("content", bundle.getString("content"));
        }catch(Exception e){
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Fields are copied in a fixed order, and the first missing or mistyped field ends the copy.
     * The bundle then holds only the fields read before it.
     */
    private static Bundle jsonToBundle(JSONObject obj)
    {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("noticeType", obj.getString("noticeType"));
            bundle.putInt("noticeId", obj.getInt("noticeId"));
            bundle.putDouble("fireTime", obj.getDouble("fireTime"));
            bundle.putString("title", obj.getString("title"));
            bundle.putString("content", obj.getString("content"));
        }catch(Exception e){
            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * Tag for every local-push log line.
     */
    public static final String LOG_TAG = "localpush";
    ///////////////////////////////  local push  end //////////////////////////////

	public static int base_version()
	{
		// A fixed number returned to Lua. Changing it changes what the Lua side receives.
		return 240524;
	}

	/**
	 * This and the isSupport methods below always return 1 and inspect nothing on the device.
	 */
	public static int isInstallPotato()
	{
		return 1;
	}

	public static int isSupportAlipayAnd()
	{
		return 1;
	}

	public static int isSupportLocalNotification()
	{
		return 1;
	}

	public static int isSupportOnion()
	{
		return 1;
	}

	public static int isSupportOnionV5()
	{
		return 1;
	}

	public static int isSupportWaliGameAnd()
	{
		return 1;
	}

}
