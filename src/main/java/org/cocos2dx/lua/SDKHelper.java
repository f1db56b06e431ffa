/*
 * Lazily created singleton that stores the game activity for SDK calls; getSDKType always returns
 * an empty string.
 */
package org.cocos2dx.lua;

import android.app.Activity;

public class SDKHelper {
    private static SDKHelper _instance = null;
    private static AppActivity mActivity;

    private SDKHelper() {}

    public static SDKHelper getInstance() {
        if (_instance == null) {
            _instance = new SDKHelper();
        }
        return _instance;
    }

    public void init(Activity activity) {
		// Throws ClassCastException unless the activity is an AppActivity.
		mActivity = (AppActivity)activity;
	}

	public static String getSDKType() {
		return "";
	}
}
