/*
 * Checks how AppActivity ties Android events to Lua: its own broadcast receivers are registered
 * while it is resumed and dropped on pause. A wakeup deep link's query reaches Lua and
 * MainManager, and the back key calls the registered Lua main callback. Lua calls are read from
 * the bridge log through AppHarness.lua().
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belvalor.MainManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppActivityTest extends AppHarness {

    /**
     * Collects the simple names of the app's own receivers, skipping localpush ones and any from
     * other packages, sorted so the string comparisons are stable.
     */
    private List<String> ourReceivers() {
        List<String> names = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            String name = wrapper.getBroadcastReceiver().getClass().getName();
            if (name.startsWith("com.belvalor") && !name.contains(".localpush.")) {
                names.add(wrapper.getBroadcastReceiver().getClass().getSimpleName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void startRegistersReceiversOnResumeAndDropsThemOnPause() {
        assertTrue(app instanceof SwtestApp);
        assertTrue(ourReceivers().containsAll(List.of("BatteryReceiver", "WifiChangeBroadcastReceiver")));
        // Adding a network listener registers NetworkChangeReceiver next to the two registered at
        // start; pause then drops all three and resume restores them.
        MainManager.addNetworkChangedListener(0);
        assertEquals("[BatteryReceiver, NetworkChangeReceiver, WifiChangeBroadcastReceiver]", ourReceivers().toString());
        controller.pause();
        assertEquals("[]", ourReceivers().toString());
        controller.resume();
        assertEquals(3, ourReceivers().size());
        assertEquals("", SDKHelper.getSDKType());
    }

    /**
     * Builds an ACTION_VIEW intent for the app's wakeup link with the given query string.
     */
    private static Intent wakeup(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("com.belvalor://wakeup" + query));
    }

    @Test
    public void wakeupLinkHandsItsCodeToLua() {
        // The whole query (code=AB12) goes to Lua's global cpp_lua_onRedeemCode and is kept as the
        // redeem code.
        ActivityController<AppActivity> linked = Robolectric.buildActivity(AppActivity.class, wakeup("?code=AB12")).setup();
        assertTrue(lua().contains("global cpp_lua_onRedeemCode code=AB12"));
        assertEquals("code=AB12", MainManager.getRedeemCode());

        // A later link through onNewIntent replaces the code; a link without a code gives "code="
        // rather than keeping CD34.
        linked.pause().newIntent(wakeup("?code=CD34")).resume();
        assertEquals("code=CD34", MainManager.getRedeemCode());
        linked.pause().newIntent(wakeup("?from=mail")).resume();
        assertTrue(lua().contains("global cpp_lua_onRedeemCode code="));
        assertEquals("code=", MainManager.getRedeemCode());
        // This second activity is torn down here, because the harness only destroys its own
        // controller.
        linked.pause().stop().destroy();
    }

    @Test
    public void backKeyReachesTheMainCallbackAndANewHandleReleasesTheOld() {
        // Registering a handle retains it; a back press calls it with "back"; a new handle
        // releases the old one before retaining itself.
        MainManager.addMainCallback(5);
        activity.onBackPressed();
        assertEquals(List.of("retain 5", "call 5 back"), lua());
        MainManager.addMainCallback(6);
        activity.onBackPressed();
        assertEquals(List.of("retain 5", "call 5 back", "release 5", "retain 6", "call 6 back"), lua());
        MainManager.addMainCallback(0);
    }
}
