package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belvalor.MainManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    static List<String> luaLog() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startRegistersReceiversOnResumeAndDropsThemOnPause() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SwtestApp);
        assertEquals("[BatteryReceiver, WifiChangeBroadcastReceiver]", ourReceivers().toString());
        controller.pause();
        assertEquals("[]", ourReceivers().toString());
        controller.stop().destroy();
    }

    static List<String> ourReceivers() {
        List<String> names = new ArrayList<>();
        for (ShadowInstrumentation.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver.getClass().getName().startsWith("com.belvalor")) {
                names.add(wrapper.broadcastReceiver.getClass().getSimpleName());
            }
        }
        java.util.Collections.sort(names);
        return names;
    }
}
