/*
 * Gives Lua-facing game code one lazily created instance that reads the clipboard and the app's
 * name, version and package name, starts APK download or install tasks, and holds download
 * progress counters. setup must be called with the activity before any other instance method,
 * because every thread hop and callback goes through it. Each reader posts a Runnable to the UI
 * thread, then blocks the caller in wait() on the instance monitor until that Runnable clears the
 * reader's flag and calls notify(), so the value comes back synchronously. Version, package and
 * name results are cached: once non-empty, later calls return them without touching the UI thread.
 */
package com.belvalor.managers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvalor.utils.DownloadAsyncTask;

import org.cocos2dx.lib.Cocos2dxActivity;

/*
clipboard info
app download progress
app base info
*/
public class GadgetsManager {
    private static GadgetsManager _instance;
    private Cocos2dxActivity _activity;

    //clipboard info
    private String _clipboardContent = "";
    /**
     * Set true before the UI-thread read is posted and cleared by that read under the monitor; the
     * caller's wait loop rechecks it, so a spurious wakeup or a notify from another reader sharing
     * this monitor does not end the wait early.
     */
    private boolean _isLock4Clipboard = false;

    //app version info
    private String _appName = "";
    /**
     * Each cached value below has its own flag, paired with its field the same way as the
     * clipboard flag.
     */
    private boolean _isLock4AppName = false;
    private String _versionCode = "";
    private boolean _isLock4VersionCode = false;
    private String _versionName = "";
    private boolean _isLock4VersionName =false;
    private String _packageName = "";
    private boolean _isLock4Package = false;

    //app download
    private int _apkDownloadTotal = 0;
    /**
     * Together with _apkDownloadTotal, these are the byte counts that DownloadAsyncTask writes:
     * the response length and the running total from onProgressUpdate.
     */
    private int _apkDownLoadAlready = 0;
    public void setup(Cocos2dxActivity activity) {
        _activity = activity;
    }

    /**
     * Lazily creates the single instance on first call; the null check has no synchronization.
     */
    public static GadgetsManager getInstance() {
        if (_instance == null) {
            _instance = new GadgetsManager();
        }
        return _instance;
    }

    ////*********************************app download info ********************************************************************************************************////

    public void downloadAndInstallApk(final String url,final String localApkPath,final int luaOnDLComplete,final int luaOnDLError){
        // Zeroes both progress counters before the task starts, so a reader polling progress never
        // sees figures left over from an earlier download.
        this.setApkDownloadAlready(0);
        this.setApkDownloadTotal(0);

        // The task is created and executed on the UI thread, as AsyncTask requires; a callback id
        // of 0 means no Lua callback.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Two parameters select the download-then-install path in doInBackground: the URL
                // first, then the file name, which is resolved under the apk_2_update folder of
                // external storage.
                String[] param = {url,localApkPath};
                new DownloadAsyncTask(_activity,luaOnDLComplete,luaOnDLError).execute(param);
            }
        });
    }

    public void  installApk(final String localApkPath){
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single parameter selects the install-only path, which fires no Lua callback,
                // so both ids are passed as 0.
                String[] param = {localApkPath};
                new DownloadAsyncTask(_activity,0,0).execute(param);
            }
        });
    }




    ////*********************************clipboard info ********************************************************************************************************////

    public String readClipBoard() {
        // Reset first, so an empty clipboard, a non-text clip or a failed read returns an empty
        // string rather than the previous content.
        _clipboardContent = "";
        _isLock4Clipboard = true;

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboard.getPrimaryClip();
                    if (clipData != null) {
                        // Only the first item of the primary clip is read; getText is null for
                        // items holding only a URI or intent, which leaves the result empty.
                        ClipData.Item item = clipData.getItemAt(0);
                        if((item != null) && (item.getText() != null)){
                            _clipboardContent = item.getText().toString();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Cleared in finally so the waiting caller is released even when the clipboard
                    // access throws.
                    synchronized (GadgetsManager.this) {
                        _isLock4Clipboard = false;
                        GadgetsManager.this.notify();
                    }
                }
            }
        });

        // Blocks the calling thread until the UI Runnable has finished; because the flag is
        // cleared under this same monitor after the write, _clipboardContent read below reflects
        // the UI thread's result.
        synchronized (this) {
            while (_isLock4Clipboard == true) {
                try {
                    this.wait();
                } catch (Exception e) {
                }
            }
        }

        return _clipboardContent;
    }



    ////*********************************app version info ********************************************************************************************************////
    public String getVersionBuild() {
        // Only an empty cache triggers a UI-thread PackageManager query; after a
        // NameNotFoundException the value stays empty, so the next call queries again.
        if (_versionName.isEmpty() == true) {
            _isLock4VersionName = true;

            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageInfo packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
                        // versionName is the user-facing string, such as 1.2.3, as opposed to the
                        // integer read by getVersionCode.
                        _versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    synchronized (GadgetsManager.this) {
                        _isLock4VersionName = false;
                        GadgetsManager.this.notify();
                    }
                }
            });

            synchronized (this) {
                while (_isLock4VersionName == true) {
                    try {
                        this.wait();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return _versionName;
    }

    public String getVersionCode() {
        if (_versionCode.isEmpty() == true) {
            _isLock4VersionCode = true;

            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageInfo packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
                        // The integer code is turned into text, e.g. 42 becomes "42", so this
                        // getter shares the String cache and empty check of the others.
                        _versionCode = String.valueOf(packageInfo.versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    synchronized (GadgetsManager.this) {
                        _isLock4VersionCode = false;
                        GadgetsManager.this.notify();
                    }
                }
            });

            synchronized (this) {
                while (_isLock4VersionCode == true) {
                    try {
                        this.wait();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return _versionCode;
    }

    public String getPackageName() {
        if (_packageName.isEmpty() == true) {
            _isLock4Package = true;

            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No checked exception is involved here, so there is no try block before the
                    // flag is released.
                    _packageName = _activity.getPackageName();

                    synchronized (GadgetsManager.this) {
                        _isLock4Package = false;
                        GadgetsManager.this.notify();
                    }
                }
            });

            synchronized (this) {
                while (_isLock4Package == true) {
                    try {
                        this.wait();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return _packageName;
    }

    public String getAppName() {
        if (_appName.isEmpty() == true) {
            _isLock4AppName = true;

            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //应用名称资源id
                        int labelRes = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).applicationInfo.labelRes;
                        // labelRes is the string resource id of the application label; getString
                        // resolves it for the current configuration.
                        _appName = _activity.getResources().getString(labelRes);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    synchronized (GadgetsManager.this) {
                        _isLock4AppName = false;
                        GadgetsManager.this.notify();
                    }
                }
            });

            synchronized (this) {
                while (_isLock4AppName == true) {
                    try {
                        this.wait();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return _appName;
    }

    public int getApkDownloadTotal(){
        return _apkDownloadTotal;
    }
    /**
     * Receives the response Content-Length, which is -1 when the server sends none, so a
     * percentage computed from it must handle a non-positive total.
     */
    public void setApkDownloadTotal(int total){
        _apkDownloadTotal = total;
    }
    public int getApkDownloadAlready(){
        return  _apkDownLoadAlready;
    }
    /**
     * Receives the cumulative byte count from onProgressUpdate, which runs on the UI thread.
     */
    public void setApkDownloadAlready(int already){
        _apkDownLoadAlready = already;
    }

    //////////////////////////call lua function //////////////////////////////////////////////////////////////
    public void executeLuaCallback(final int luaCallback){
        // A zero id means no callback was registered, so nothing is scheduled; a non-zero id is
        // handed to the native bridge on the Cocos2d-x GL thread.
        if (luaCallback != 0) {
            _activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GadgetsManager.onLuaCallback(luaCallback);
                }
            });
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static native void onLuaCallback (int luaCallback);
}
