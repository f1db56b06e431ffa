/*
 * Stand-in for the cocos2d-x engine's activity. It lays out the engine's frame (no GL view),
 * runs "GL thread" work on the UI thread and hands permission results to Lua through the bridge.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Cocos2dxActivity extends Activity {
    private static int sRequestPermissionsCallback;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());
    protected ResizeLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new ResizeLayout(this);
        setContentView(mFrameLayout);
    }

    /**
     * The posted runnable runs only when the test idles the main looper, as AppHarness.lua() does;
     * the engine's activity queues it on its GL surface view's render thread instead.
     */
    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }

    public void setStatusBarOrientation(boolean isLandscape) {
        setRequestedOrientation(isLandscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setRequestPermissionsCallback(int callback) {
        sRequestPermissionsCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final int callback = sRequestPermissionsCallback;
        final JSONObject result = new JSONObject();
        try {
            result.put("requestCode", requestCode);
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                result.put(permissions[i], grantResults[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result.toString());
            }
        });
    }

    public String getRegisterPushResult() {
        return "";
    }

    public void resetFrameLayout() {
        ViewGroup.LayoutParams params = mFrameLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mFrameLayout.setLayoutParams(params);
    }
}
