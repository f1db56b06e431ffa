/*
 * Base for the app tests. Before each test it fetches the application, drives a fresh AppActivity
 * through setup and clears the log, so lua() sees only calls made after startup. After each test
 * it pauses, stops and destroys that activity.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts AppActivity as the program does and reads what Lua receives from the bridge's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    protected Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so receivers registered on
        // resume already exist.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Clearing after setup drops the calls logged during startup.
        ShadowLog.clear();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    /** Runs what is posted to the GL (UI) thread, then returns each bridge call since the start. */
    public static List<String> lua() {
        // Idles the main looper first, where the stub activity's runOnGLThread posts, so posted
        // Lua calls are logged before reading.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Replaces the application's meta-data in the shadow package manager, letting a test vary
     * manifest settings.
     */
    protected void putMetaData(Bundle metaData) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }
}
