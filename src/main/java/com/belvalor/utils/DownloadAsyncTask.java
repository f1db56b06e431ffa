/*
 * Runs in one of two modes chosen by the number of parameters. One name installs an APK already
 * stored under apk_2_update on external storage. A URL plus a name downloads that file over HTTP,
 * records progress in GadgetsManager, and installs it on success. Progress flows from
 * doInBackground through publishProgress to onProgressUpdate, and onPostExecute then fires the
 * matching Lua callback through GadgetsManager, shows a toast, and launches the installer.
 * Installation goes through a FileProvider whose authority is the package name followed by
 * .installapk.
 */
package com.belvalor.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belvalor.managers.GadgetsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {

    private int _luaOnDLComplete = 0;
    private int _luaOnDLError = 0;
    private File _localApkFile;
    /**
     * Set by doInBackground to record the mode; onPostExecute reports and installs only when it is
     * true.
     */
    private Boolean _isDownAndInstall;

    private Cocos2dxActivity _cocosActivity;

    /**
     * Running total for this task instance; an AsyncTask executes once, so it always starts from
     * 0.
     */
    private int downloadedBytes = 0;

    public DownloadAsyncTask(Cocos2dxActivity activity, int luaOnDLComplete, int luaOnDLError) {
        _cocosActivity = activity;
        _luaOnDLComplete = luaOnDLComplete;
        _luaOnDLError = luaOnDLError;
    }

    protected Boolean doInBackground(String... params) {
        // Install-only path: no network access and no Lua callback, and installApkFile is called
        // from the background thread.
        if (params.length == 1) {
            _isDownAndInstall = false;

            String apkFileName = params[0];
            File baseFile = new File(Environment.getExternalStorageDirectory(), "apk_2_update");
            _localApkFile = new File(baseFile, apkFileName);
            //安装
            this.installApkFile();
            return true;
        }

        _isDownAndInstall = true;

        String urlStr = params[0];
        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // 10 000 ms connect timeout; a timeout raises an IOException, which ends in false.
            urlConnection.setConnectTimeout(1000 * 10);
            urlConnection.connect();//连接
            // Any status other than 200 returns false, which onPostExecute turns into the error
            // callback and a failure toast.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                GadgetsManager.getInstance().setApkDownloadTotal(urlConnection.getContentLength());

                String apkFileName = params[1];
                //文件夹
                File baseFile = new File(Environment.getExternalStorageDirectory(), "apk_2_update");
                _localApkFile = new File(baseFile, apkFileName);
                // Replaces any file left by an earlier download, and creates the folder if it is
                // missing, before the new empty file is created.
                if (_localApkFile.exists() == true) {
                    _localApkFile.delete();
                }
                if (!baseFile.exists()) {
                    baseFile.mkdirs();
                }
                _localApkFile.createNewFile();

                //流在结束或出错时都会关闭
                try (InputStream is = urlConnection.getInputStream();
                     FileOutputStream fos = new FileOutputStream(_localApkFile)) {
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    // Reads up to 1024 bytes at a time until the stream ends; if each read fills
                    // the buffer, a 3000-byte body publishes 1024, 2048, then 3000.
                    while ((len = is.read(bytes)) > 0) {
                        this.downloadedBytes += len;
                        this.publishProgress(this.downloadedBytes);
                        fos.write(bytes, 0, len);
                    }
                }

                return true;
            } else {
                return false;
            }
        } catch (IOException e) {

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Reached after an IOException or a SecurityException, such as a missing permission, so
        // both end in the error callback.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Only the download mode reports here; each Lua callback is queued to the GL thread before
        // the toast, and both ids are zeroed afterwards.
        if (_isDownAndInstall) {
            if (result) {
                //执行回调
                GadgetsManager.getInstance().executeLuaCallback(_luaOnDLComplete);

                _luaOnDLComplete = 0;
                _luaOnDLError = 0;
                Toast.makeText(_cocosActivity, "下载完成", Toast.LENGTH_SHORT).show();
                this.installApkFile();
            } else {
                //执行回调
                GadgetsManager.getInstance().executeLuaCallback(_luaOnDLError);

                _luaOnDLComplete = 0;
                _luaOnDLError = 0;
                Toast.makeText(_cocosActivity, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call carries one cumulative count, which is stored as the
        // already-downloaded figure.
        GadgetsManager.getInstance().setApkDownloadAlready(values[0]);
    }

    public void installApkFile() {
        Intent installInfo = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI; the authority must match a
        // FileProvider declared in the manifest whose paths cover the file, otherwise
        // getUriForFile throws IllegalArgumentException.
        installInfo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String packageName = _cocosActivity.getApplicationContext().getPackageName();
        String authority = packageName + ".installapk";
        Uri localApkURI = FileProvider.getUriForFile(_cocosActivity, authority, _localApkFile);
        installInfo.setDataAndType(localApkURI, "application/vnd.android.package-archive");
        _cocosActivity.startActivity(installInfo);
    }
}
