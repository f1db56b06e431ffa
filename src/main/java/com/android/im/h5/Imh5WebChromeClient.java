/*
 * Routes the WebView's file-chooser request into two hooks that do nothing here: the page's result
 * callback is stored first, then the chooser is opened with the page's parameters. Returning true
 * tells WebView that the request is taken and the callback will be answered.
 */
package com.android.im.h5;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file chooser to the two hooks that Imh5SDKNew overrides.
 */
public class Imh5WebChromeClient extends WebChromeClient {
    protected Activity mActivity;

    public Imh5WebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        setUploadMessage(filePathCallback);
        openImageChooserActivity(fileChooserParams);
        return true;
    }

    public void setUploadMessage(ValueCallback<Uri[]> uploadMsg) {
    }

    public void openImageChooserActivity(FileChooserParams fileChooserParams) {
    }
}
