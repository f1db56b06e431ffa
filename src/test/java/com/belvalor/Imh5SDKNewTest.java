/*
 * Robolectric tests of Imh5SDKNew's keyed WebViews as Lua drives them: creating and loading a
 * page, showing and hiding it, passing on the activity lifecycle, sending page events back to a
 * Lua callback, and the file chooser's camera, video and gallery intent with its result. Calls
 * bound for Lua are read through lua() as strings such as "call <callback> <payload>".
 */
package com.belvalor;

import static com.belvalor.MainManagerTest.assertJson;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.cocos2dx.lua.AppHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

public class Imh5SDKNewTest extends AppHarness {

    /**
     * A main-frame GET with a gesture; shouldOverrideUrlLoading needs little more than the URL
     * from it.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * The new WebView is taken as the last child of mParentView, where createWebViewByKey has just
     * added it.
     */
    private WebView create(String key, int callback) {
        Imh5SDKNew.createWebViewByKey(key, "https://h5.example/" + key, callback);
        ViewGroup frame = Imh5SDKNew.mParentView;
        return (WebView) frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void webViewIsDrivenByLuaAndTalksBack() {
        WebView view = create("shop", 71);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("https://h5.example/shop", shadow.getLastLoadedUrl());
        // A new page starts hidden until showWKWebViewByKey is called.
        assertEquals(View.GONE, view.getVisibility());

        Imh5SDKNew.loadUrl("shop", "https://h5.example/cart");
        Imh5SDKNew.reload("shop");
        Imh5SDKNew.sendMessageByKey("shop", "onLuaMessage({\"gold\":5})");
        assertEquals("https://h5.example/cart", shadow.getLastLoadedUrl());
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals("onLuaMessage({\"gold\":5})", shadow.getLastEvaluatedJavascript());

        // With autorotate on, showing the page forces portrait and hiding it returns to sensor
        // landscape; the height of 300 set before hiding shows that hiding resets the parent to
        // MATCH_PARENT.
        MainManager.setAutorotate(true);
        Imh5SDKNew.showWKWebViewByKey("shop", true);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Imh5SDKNew.mParentView.getLayoutParams().height = 300;
        Imh5SDKNew.hideWKWebViewByKey("shop");
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, Imh5SDKNew.mParentView.getLayoutParams().height);

        // Pausing and resuming the activity must reach the WebView's own onPause and onResume.
        controller.pause().resume();
        assertTrue(shadow.wasOnPauseCalled() && shadow.wasOnResumeCalled());

        WebViewClient client = shadow.getWebViewClient();
        // Callback 72 now gets page-start URLs, and the gamebridge scheme makes such links go to
        // callback 71 and be handled instead of loaded, while https links still load.
        Imh5SDKNew.setOnStartCallBack("shop", 72);
        Imh5SDKNew.setJavascriptInterfaceScheme("shop", "gamebridge");
        ((Imh5SDKNew.Imh5JsInterface) shadow.getJavascriptInterface("GameBridge")).sendMessage("{\"buy\":1}");
        client.onPageStarted(view, "https://h5.example/pay", null);
        client.onPageFinished(view, "https://h5.example/pay");
        assertTrue(client.shouldOverrideUrlLoading(view, request("gamebridge://buy?id=1")));
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://h5.example/next")));
        List<String> calls = lua();
        // Expected order: the bridge message, the page start on 72, a debug-log JSON for the
        // finished page on 71, then the intercepted link.
        assertEquals(List.of("call 71 {\"buy\":1}", "call 72 https://h5.example/pay"), calls.subList(0, 2));
        assertJson("{'action':'webviewDebugLog','params':{'event':'onPageFinished','detail':{'url':'https://h5.example/pay'}}}",
                calls.get(2).substring("call 71 ".length()));
        assertEquals("call 71 gamebridge://buy?id=1", calls.get(3));

        // Returning true tells WebView that the app handled the lost renderer; the loss is
        // reported to 71 and the view leaves its parent.
        assertTrue(client.onRenderProcessGone(view, null));
        calls = lua();
        // lua() still holds the four earlier calls, so the new one sits at index 4.
        assertTrue(calls.get(4).startsWith("call 71 {\"action\":\"renderProcessGone\""));
        assertNull(view.getParent());
        // The start callback and scheme are reset so that later tests run without them.
        Imh5SDKNew.setOnStartCallBack("shop", 0);
        Imh5SDKNew.setJavascriptInterfaceScheme("shop", null);
    }

    @Test
    public void fileChooserHandsThePickedUriToThePage() {
        WebView view = create("upload", 81);
        Imh5SDKNew.showWKWebViewByKey("upload", false);
        // A one-slot array lets the lambda keep what the page is handed.
        Uri[][] received = new Uri[1][];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> received[0] = uris, null);

        // The chooser offers image and video capture as extra choices and GET_CONTENT as its main
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent[] capture = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture[0].getAction());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture[1].getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picked = Uri.parse("content://media/external/images/media/42");
        // On RESULT_OK the picked Uri reaches the page as a one-element array, and the camera's
        // unused output Uri is deleted.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received[0]);
        Uri blank = capture[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().contains(blank));

        // On a cancel the page gets null instead of a Uri array.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> received[0] = uris, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
        Imh5SDKNew.hideWKWebViewByKey("upload");
    }
}
