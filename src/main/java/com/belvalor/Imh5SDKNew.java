/*
 * Creates and manages Android WebViews over a Cocos2d-x activity, each identified by a string key,
 * and relays what happens in each page to Lua callbacks. Lua calls createWebViewByKey after init,
 * and later calls such as loadUrl, sendMessageByKey and show/hide post to the UI thread and look
 * the view up in mWvMap by key. Pages reach Lua three ways: the GameBridge JavaScript interface,
 * navigations to a registered URL scheme, and page, console and error events passed through
 * reportDebug. Every Lua call is posted to the GL thread. Static maps keyed by the same string
 * hold each view's state, and onRenderProcessGone clears most of them, while file-chooser requests
 * go through chooseOptions and come back in onActivityResult.
 */
package com.belvalor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.im.h5.AndroidBug5497Workaround;
import com.android.im.h5.Imh5WebChromeClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * All state is static; the instance returned by getInstance only carries the lifecycle and
 * activity-result entry points, and these act on the same shared static maps.
 */
public class Imh5SDKNew {

    /**
     * Request code passed by openPhotoAlbum; onActivityResult does not check the request code, so
     * any result forwarded to it is treated as a file-chooser answer.
     */
    public static final int FILE_SELECT_CODE = 0;
    /**
     * Pending file-chooser callback per webview key, stored by setUploadMessage and consumed and
     * removed by onActivityResult.
     */
    public static HashMap<String, ValueCallback<Uri[]>> mUploadMessages = new HashMap<String, ValueCallback<Uri[]>>();
    /**
     * Set by init; loadUrl, reload, sendMessageByKey and show/hide use it without a null check, so
     * init must come first.
     */
    private static Cocos2dxActivity mActivity;
    private static Imh5SDKNew mInstance;

    /**
     * Key to live WebView, filled by createWebViewByKey and emptied by onRenderProcessGone.
     * Creating twice with one key replaces the entry; the earlier view stays in mParentView but
     * can no longer be reached by key.
     */
    private static HashMap<String, WebView> mWvMap = new HashMap<String, WebView>();
    /**
     * Visibility flag per key; a new view starts as false because createWebViewByKey hides it. It
     * drives isHasWebViewVisiable and onActivityResult's choice of key.
     */
    private static HashMap<String, Boolean> mIsWebviewVisibleMp = new HashMap<String, Boolean>();
    // Also read by the page's bridge thread.
    private static Map<String, Integer> mCallbackMp = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * URL scheme per key; navigations whose scheme equals it exactly (case-sensitive
     * String.equals) go to Lua instead of loading.
     */
    private static HashMap<String, String> mJSSchemeMp = new HashMap<String, String>();
    /**
     * Optional Lua function id per key, called with the raw URL at every page start.
     */
    private static HashMap<String, Integer> mOnStartCallbackMp = new HashMap<String, Integer>();
    /** Last known page state per webview key, for on-demand diagnostics. */
    private static HashMap<String, String> mLastUrlMp = new HashMap<String, String>();
    /**
     * Reset to 0 at each page start and updated by onProgressChanged, so diagnostics show progress
     * of the current load only.
     */
    private static HashMap<String, Integer> mLastProgressMp = new HashMap<String, Integer>();

    /**
     * Container that every created WebView is added to; set by init.
     */
    public static FrameLayout mParentView;
    /**
     * Absolute path of the camera's target file before Android Q, set by createImageFile and
     * cleared by onActivityResult.
     */
    private static String currentPhotoPath;

    /**
     * MediaStore entry inserted on Android Q and later each time the chooser is built, before the
     * user picks anything; onActivityResult deletes it unless it is the returned result.
     */
    private static Uri photoUri;

    /**
     * Lazily creates the single instance on first call.
     */
    public static Imh5SDKNew getInstance() {
        if (mInstance == null) {
            mInstance = new Imh5SDKNew();
        }
        return mInstance;
    }

    /**
     * Both fields are static, so a second init replaces the activity and parent for every webview.
     */
    public void init(Cocos2dxActivity activity, FrameLayout parentView) {
        mActivity = activity;
        mParentView = parentView;
    }

    /**
     * Iterates a copy of the values so changes to mWvMap cannot disturb the loop; a throw from one
     * view is caught and the rest are still paused.
     */
    public void onPause() {
        if (mWvMap.isEmpty()) {
            return;
        }

        boolean hasPauseTimers = false;
        for (WebView wb : new ArrayList<WebView>(mWvMap.values())) {
            if (wb == null) continue;
            try {
                wb.onPause();
                // If a view throws before pauseTimers is reached, the flag stays false and the
                // next view tries again.
                if (!hasPauseTimers) {
                    // WebView.pauseTimers() is process-wide, so call it only once.
                    wb.pauseTimers();
                    hasPauseTimers = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors onPause: every stored view is resumed, and a failure on one view does not stop the
     * others.
     */
    public void onResume() {
        if (mWvMap.isEmpty()) {
            return;
        }

        boolean hasResumeTimers = false;
        for (WebView wb : new ArrayList<WebView>(mWvMap.values())) {
            if (wb == null) continue;
            try {
                wb.onResume();
                if (!hasResumeTimers) {
                    // Resume the process-wide JS timers once, then let each WebView
                    // resume its own rendering state.
                    wb.resumeTimers();
                    hasResumeTimers = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null scheme removes the entry; the map is read on every navigation, so this can be called
     * before or after the view exists.
     */
    public static void setJavascriptInterfaceScheme(String key,String scheme){
        if(scheme!=null){
            mJSSchemeMp.put(key,scheme);
        }else{
            mJSSchemeMp.remove(key);
        }
    }

    /**
     * 0 removes the entry, matching the use of 0 as "no Lua function" elsewhere in this class.
     */
    public static void setOnStartCallBack(String key,int callBack){
        if(callBack!=0){
            mOnStartCallbackMp.put(key,callBack);
        }else{
            mOnStartCallbackMp.remove(key);
        }
    }

    /**
     * Reports "package/version" of the active WebView provider on Android O and later; older
     * systems or any throw give "unknown".
     */
    private static String getWebViewVersionSafe() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo info = WebView.getCurrentWebViewPackage();
                if (info != null) {
                    return info.packageName + "/" + info.versionName;
                }
            }
        } catch (Throwable ignored) {
        }
        return "unknown";
    }

    /**
     * Snapshots device, WebView and memory state for one key. Byte counts become MiB by integer
     * division by 1048576, so 3221225472 bytes gives 3072. A throw stops filling but returns the
     * fields already put. JSONObject.put with a null value stores nothing, so lastUrl and
     * lastProgress are absent for a key with no page start.
     */
    private static JSONObject buildDiagnostics(String key) {
        JSONObject detail = new JSONObject();
        try {
            detail.put("key", key);
            detail.put("sdkInt", Build.VERSION.SDK_INT);
            detail.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            detail.put("webviewCore", getWebViewVersionSafe());
            detail.put("lastUrl", mLastUrlMp.get(key));
            detail.put("lastProgress", mLastProgressMp.get(key));
            detail.put("aliveWebviewCount", mWvMap.size());
            if (mActivity != null) {
                ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(memoryInfo);
                    detail.put("sysAvailMemMB", memoryInfo.availMem / 1048576L);
                    detail.put("sysTotalMemMB", memoryInfo.totalMem / 1048576L);
                    detail.put("sysLowMemory", memoryInfo.lowMemory);
                    detail.put("sysLmkThresholdMB", memoryInfo.threshold / 1048576L);
                }
            }
            detail.put("nativeHeapAllocMB", Debug.getNativeHeapAllocatedSize() / 1048576L);
            Runtime runtime = Runtime.getRuntime();
            // Used heap is allocated minus free, e.g. total 64 MiB with 16 MiB free gives 48.
            detail.put("javaUsedMB", (runtime.totalMemory() - runtime.freeMemory()) / 1048576L);
            detail.put("javaMaxMB", runtime.maxMemory() / 1048576L);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Wraps one name/value pair; a null value yields an empty object by the same put rule.
     */
    private static JSONObject singleField(String name, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(name, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Every event is logged at error level. Only events with highlight set are also sent to the
     * key's Lua callback as {"action":"webviewDebugLog","params":{"event":...,"detail":...}}; with
     * no callback, a 0 id or no activity, the log line is all that happens.
     */
    private static void reportDebug(final String key, String event, JSONObject detail, boolean highlight) {
        Log.e("IMH5", "[webdbg] " + event + " key=" + key + " " + (detail == null ? "" : detail.toString()));
        if (!highlight) {
            return;
        }
        // A missing or null entry becomes 0, the "no listener" value.
        final int callback = mCallbackMp.containsKey(key) && mCallbackMp.get(key) != null
                ? mCallbackMp.get(key) : 0;
        if (callback == 0 || mActivity == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("event", event);
            params.put("detail", detail == null ? new JSONObject() : detail);
            JSONObject wrap = new JSONObject();
            wrap.put("action", "webviewDebugLog");
            wrap.put("params", params);
            final String message = wrap.toString();
            // The message is built on the calling thread; like every Lua call here, the call
            // itself is posted to the GL thread.
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, message);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently before init. On the UI thread it builds and configures the view, adds it,
     * starts loading, then registers callback and view before hiding it. Called from the UI
     * thread, hideWKWebViewByKey's runOnUiThread runs at once, so the mWvMap entry must already
     * exist or the hide finds nothing.
     */
    public static void createWebViewByKey(final String key,final String url,final int callback) {
        if (mParentView == null || mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WebView webView = new WebView(mActivity);
                    setDefaultWebSettings(key, webView);
                    mParentView.addView(webView);
                    webView.loadUrl(url);
                    mCallbackMp.put(key,callback);
                    mWvMap.put(key, webView);
                    hideWKWebViewByKey(key);
                } catch (Throwable e) {
                    // Failure goes to the same Lua callback as
                    // {"action":"uploadAndroidException","params":"..."}, where params is the
                    // error object as a string, not a nested object. A throw after addView leaves
                    // the view in mParentView but not in mWvMap.
                    Map<String, Object> error = new HashMap<String, Object>();
                    error.put("error", e.toString());
                    JSONObject errJsonObj = new JSONObject(error);
                    Map<String, Object> wrap = new HashMap<String, Object>();
                    wrap.put("action", "uploadAndroidException");
                    wrap.put("params", errJsonObj.toString());
                    final JSONObject json = new JSONObject(wrap);
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, json.toString());
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every client and bridge installed here captures key, so all page events are routed through
     * the per-key maps; the view is added to the layout only after this returns.
     */
    public static void setDefaultWebSettings(final String key,WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // 允许HTTPS页面加载HTTP资源
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        /**
         * 设置支持JS API
         */
        webSettings.setDomStorageEnabled(true);
        /**
         * 开启本地DOM存储
         */
        webSettings.setDatabaseEnabled(true);
        /**
         * 设置开启数据库
         */
        webSettings.setDisplayZoomControls(false);
        /**
         * 不显示缩放按钮
         */
        webSettings.setBuiltInZoomControls(false);
        /**
         * 禁止用户缩放
         */
        webSettings.setTextZoom(100);
        /**
         * 设置不对web页面的字体进行缩放
         */
        webSettings.setAllowFileAccess(true);
        /**
         * 允许webview对文件的操作
         */
        webSettings.setAllowContentAccess(true);
        /**
         * 允许webview对文件的操作
         */
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent);
        webSettings.setLoadsImagesAutomatically(true);

        // The setting is process-wide and follows the app's debuggable flag, so each configured
        // view sets it to the same value.
        try {
            // 调试版打开 WebView 远程调试，可在 PC Chrome 的 chrome://inspect 中调试。
            WebView.setWebContentsDebuggingEnabled(
                    (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLastUrlMp.put(key, url);
                mLastProgressMp.put(key, 0);
                reportDebug(key, "onPageStarted", singleField("url", url), false);
                final Integer onStart = mOnStartCallbackMp.get(key);
                if (onStart != null) {
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onStart, url);
                        }
                    });
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A URL with this key's scheme is the page's message to Lua, not a page to load.
                final Integer callback = mCallbackMp.get(key);
                final String scheme = mJSSchemeMp.get(key);
                if (callback == null || scheme == null || !scheme.equals(request.getUrl().getScheme())) {
                    return false;
                }
                final String url = request.getUrl().toString();
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, url);
                    }
                });
                return true;
            }

            // Highlighted, so each finished page is also reported to Lua.
            @Override
            public void onPageFinished(WebView view, String url) {
                reportDebug(key, "onPageFinished", singleField("url", url), true);
                super.onPageFinished(view, url);
            }

            // Error code, description and failing URL are reported to Lua as a highlighted event.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                JSONObject detail = new JSONObject();
                try {
                    detail.put("errorCode", errorCode);
                    detail.put("description", description);
                    detail.put("failingUrl", failingUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                reportDebug(key, "onReceivedError", detail, true);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                JSONObject detail = new JSONObject();
                try {
                    if (request != null && request.getUrl() != null) {
                        detail.put("url", request.getUrl().toString());
                        detail.put("isMainFrame", request.isForMainFrame());
                    }
                    if (errorResponse != null) {
                        detail.put("statusCode", errorResponse.getStatusCode());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Only logged locally, not reported to Lua.
                reportDebug(key, "onReceivedHttpError", detail, false);
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Reported to Lua, then the handler is cancelled, so the load with the certificate
            // error does not go on.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                reportDebug(key, "onReceivedSslError", singleField("error", error == null ? "" : error.toString()), true);
                if (handler != null) {
                    handler.cancel();
                }
            }

            // Builds diagnostics and logs them locally, tears down the dead view, drops its map
            // entries, sends the full report to Lua as
            // {"action":"renderProcessGone","params":report}, and removes the callback last. The
            // scheme, start callback and upload entries for the key stay. Afterwards loadUrl and
            // the other key-based calls find no view and do nothing.
            @Override
            public boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail) {
                boolean didCrash = false;
                // didCrash stays false when detail is null or below Android O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail != null) {
                    didCrash = detail.didCrash();
                }
                // Runtime stats are sampled at callback time, after the render process is gone.
                JSONObject report = buildDiagnostics(key);
                try {
                    report.put("didCrash", didCrash);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                reportDebug(key, "onRenderProcessGone", report, false);

                // Tear down the dead WebView and forget its state.
                if (view != null) {
                    try {
                        // Failures here are ignored so detaching and destroy still run; the
                        // interface name must match the one used in addJavascriptInterface.
                        view.stopLoading();
                        view.setWebChromeClient(null);
                        view.removeJavascriptInterface("GameBridge");
                    } catch (Exception ignored) {}
                    try {
                        // Removes from whatever parent holds the view, falling back to mParentView
                        // when the parent is not a ViewGroup.
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        } else if (mParentView != null) {
                            mParentView.removeView(view);
                        }
                        view.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mWvMap.remove(key);
                // With its flag gone, a crashed view that was visible no longer counts in
                // isHasWebViewVisiable or onActivityResult.
                mIsWebviewVisibleMp.remove(key);
                mLastUrlMp.remove(key);
                mLastProgressMp.remove(key);

                // Notify Lua that the render process is gone
                final int callback = mCallbackMp.containsKey(key) && mCallbackMp.get(key) != null
                        ? mCallbackMp.get(key) : 0;
                if (callback != 0) {
                    String message;
                    try {
                        JSONObject wrap = new JSONObject();
                        wrap.put("action", "renderProcessGone");
                        wrap.put("params", report);
                        message = wrap.toString();
                    } catch (Throwable e) {
                        // Fallback when the report cannot be wrapped, e.g.
                        // {"action":"renderProcessGone","params":{"didCrash":true}}.
                        message = "{\"action\":\"renderProcessGone\",\"params\":{\"didCrash\":" + didCrash + "}}";
                    }
                    final String finalMessage = message;
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, finalMessage);
                        }
                    });
                }
                // From here on, bridge messages and highlighted events for this key are dropped
                // until a new callback is registered by createWebViewByKey.
                mCallbackMp.remove(key);
                // true = We handled it, the app process will not crash
                return true;
            }
        });

        // The subclass routes upload callbacks into the per-key map and file-chooser requests into
        // chooseOptions.
        webView.setWebChromeClient(new Imh5WebChromeClient(mActivity) {
            //扩展浏览器上传文件
            @Override
            public void setUploadMessage(ValueCallback<Uri[]> uploadMsg) {
                // A second request before a result replaces the stored callback for this key.
                mUploadMessages.put(key, uploadMsg);
            }

            @Override
            public void openImageChooserActivity(FileChooserParams fileChooserParams) {
                chooseOptions(fileChooserParams);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mLastProgressMp.put(key, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            // Every console line is logged locally; ERROR-level lines are also sent to Lua. The
            // level is stored as the enum's name, e.g. "ERROR".
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Guard against a null message.
                if (consoleMessage != null) {
                    JSONObject detail = new JSONObject();
                    try {
                        detail.put("level", String.valueOf(consoleMessage.messageLevel()));
                        detail.put("message", consoleMessage.message());
                        detail.put("source", consoleMessage.sourceId());
                        detail.put("line", consoleMessage.lineNumber());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    boolean isError = consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR;
                    reportDebug(key, "console", detail, isError);
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Pages call window.GameBridge.sendMessage(string); each view gets its own instance bound
        // to its key.
        webView.addJavascriptInterface(new Imh5JsInterface(key),"GameBridge");
    }

    /**
     * Does nothing if the key has no live view, e.g. after its render process is gone.
     */
    public static void loadUrl(final String key,final String url) {
        Log.v("loadUrl", url);
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // get() may be null if the page already crashed/destroyed; guard it.
                WebView view = mWvMap.get(key);
                if (view != null) {
                    view.loadUrl(url);
                }
            }
        });
    }

    public static void reload(final String key) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView view = mWvMap.get(key);
                if (view != null) {
                    view.reload();
                }
            }
        });
    }

    /**
     * jsonStr is run as JavaScript source, not passed as data, so the caller must send a full
     * expression such as a function call wrapping the JSON; the result is discarded.
     */
    public static void sendMessageByKey(final String key,final String jsonStr){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView view = mWvMap.get(key);
                if (view != null) {
                    view.evaluateJavascript(jsonStr, null);
                }
            }
        });
    }

    /**
     * Orientation becomes portrait when asked, otherwise sensor or fixed landscape depending on
     * MainManager.getAutorotate(). The visible flag is set before showing, and bringToFront puts
     * the view above its siblings in the parent.
     */
    public static void showWKWebViewByKey(final String key,final boolean isPortrait){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView view = mWvMap.get(key);
                if (view == null) {
                    return;
                }
                mActivity.setRequestedOrientation(
                        isPortrait
                                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : (MainManager.getAutorotate()
                                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                AndroidBug5497Workaround.getInstance().assistActivity(mActivity);
                mIsWebviewVisibleMp.put(key,true);
                view.setVisibility(View.VISIBLE);
                view.bringToFront();
                view.requestLayout();
            }
        });
    }

    /**
     * Marks the view hidden, and only when no other view is flagged visible restores landscape,
     * undoes the workaround and resets the activity layout. With A and B shown, hiding A keeps B's
     * state, and hiding B then restores.
     */
    public static void hideWKWebViewByKey(final String key){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView view = mWvMap.get(key);
                if(view==null) {
                    return;
                }

                mIsWebviewVisibleMp.put(key, false);
                view.setVisibility(View.GONE);

                if(!isHasWebViewVisiable()) {
                    mActivity.setRequestedOrientation(
                            MainManager.getAutorotate()
                                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    AndroidBug5497Workaround.getInstance().unassistActivity();
                    // 所有webview都隐藏后 还原mActivity的布局
                    mActivity.resetFrameLayout();
                }
            }
        });
    }

    /**
     * False for an empty map; true as soon as any flag is true.
     */
    public static boolean isHasWebViewVisiable() {
        for(Boolean bVisible:mIsWebviewVisibleMp.values()){
            if(bVisible){
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first visible key in map order and stops there, even if that key has no pending
     * callback, in which case nothing is delivered or cleaned up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String key = "";
        ValueCallback<Uri[]> uploadMessage = null;
        for(String k:mIsWebviewVisibleMp.keySet()){
            boolean v = mIsWebviewVisibleMp.get(k);
            if(v){
                key = k;
                uploadMessage = mUploadMessages.get(k);
                break;
            }
        }
        if (uploadMessage == null) return;

        // Data from the result Intent counts only on RESULT_OK, and an album pick or camcorder
        // recording arrives this way.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        Uri[] uris = null;
        if (result != null) {
            uris = new Uri[]{result};
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && currentPhotoPath != null) {
            File file = new File(currentPhotoPath);
            if (file.length() > 0L) {
                Uri uri = Uri.fromFile(file);
                uris = new Uri[]{uri};

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(uri);
                mActivity.sendBroadcast(mediaScanIntent);
            } else {
                file.delete();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && photoUri != null && resultCode == Activity.RESULT_OK) {
            uris = new Uri[]{photoUri};
        }
        // The camera's entry made up front stays only when it is what the page receives.
        if (photoUri != null && (uris == null || !photoUri.equals(uris[0]))) {
            mActivity.getContentResolver().delete(photoUri, null, null);
        }

        // A null array tells the page the selection was cancelled; the callback is used once and
        // then removed.
        uploadMessage.onReceiveValue(uris);
        mUploadMessages.remove(key);

        // Cleared so the next chooser starts with no leftover camera target.
        currentPhotoPath = null;
        photoUri = null;
    }

    //打开相册
    private static void openPhotoAlbum() {
        // Offers any openable content, narrowed by EXTRA_MIME_TYPES to images and videos.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        String[] mimeTypes = new String[2];
        mimeTypes[0] = "video/*";
        mimeTypes[1] = "image/*";
        i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        mActivity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_SELECT_CODE);
    }

    //照相
    private final static int PHOTO_REQUEST = 100;
    private static void takePhoto() {
        Intent capture = new Intent();
        capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        capture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        mActivity.startActivityForResult(capture, PHOTO_REQUEST);
    }


    /**
     * Opens a chooser offering camera, camcorder and the photo album.
     */

    private static void chooseOptions(WebChromeClient.FileChooserParams fileChooserParams) {
        // Building the capture intents already sets photoUri or currentPhotoPath, before the user
        // has chosen anything. The page's accept types do not narrow the choices.
        Intent[] intentArray = createCaptureIntent(fileChooserParams);

        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        intent.putExtra(Intent.EXTRA_INTENT, createPhotoAlbum());
        mActivity.startActivityForResult(intent, 4);
    }

    //录像
    private final static int VIDEO_REQUEST = 120;
    private static void recordVideo() {
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        mActivity.startActivityForResult(capture, VIDEO_REQUEST);
    }


    /**
     * Camera first, then camcorder; only the camera intent has side effects on the shared photo
     * fields.
     */
    public static Intent[] createCaptureIntent(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent cameraIntent = createCameraIntent();
        Intent camcorderIntent = createCamcorderIntent();

        return new Intent[]{cameraIntent, camcorderIntent};
    }

    private static Intent createPhotoAlbum() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        String[] mimeTypes = new String[2];
        mimeTypes[0] = "video/*";
        mimeTypes[1] = "image/*";
        i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return i;
    }

    /**
     * On Q and later, passes a new MediaStore URI as output; before Q, a temp file's file URI. If
     * the file cannot be created, the intent has no output extra and currentPhotoPath stays null.
     */
    private static Intent createCameraIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            photoUri = createImageUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                // Error occurred while creating the File
                e.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri uri = Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        return intent;
    }

    /**
     * With no output extra, the camcorder returns the recorded video's Uri in the result Intent's
     * data, which onActivityResult takes first.
     */
    private static Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private static Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_", and createTempFile adds a
     * unique part and ".jpg". mkdir creates only the last directory level and its result is not
     * checked.
     */
    private static File createImageFile() throws IOException {
        // Create an image file name
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timestamp + "_";
        String path = Environment.getExternalStorageDirectory().toString();
        File imageStorageDir = new File(path+"/Pictures");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdir();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                imageStorageDir      /* directory */
        );

        // Remember the file path for onActivityResult
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Inserts an empty row on the external volume when storage is mounted, otherwise on the
     * internal one; the returned URI becomes the camera's output target.
     */
    private static Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
            return mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return mActivity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    //JS接口类
    public static class Imh5JsInterface {
        /**
         * Key this bridge instance reports for, fixed at construction.
         */
        private String key;
        public Imh5JsInterface(String key){
            this.key = key;
        }

        /**
         * Called on the WebView's bridge thread, not the UI thread; a missing or 0 callback drops
         * the message, otherwise the string goes to Lua unchanged on the GL thread.
         */
        @JavascriptInterface
        public void sendMessage(final String jsonStr) {
            final Integer callback = mCallbackMp.get(key);
            if(callback==null || callback==0) return;

            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, jsonStr);
                }
            });
        }
    }

}
