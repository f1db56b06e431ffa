/*
 * Stand-in for the engine's native code behind GadgetsManager.onLuaCallback: a Robolectric
 * shadow (registered in robolectric.properties) that logs the call under the bridge's tag.
 */
package org.cocos2dx.lib;

import android.util.Log;

import com.belvalor.managers.GadgetsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GadgetsManager.class)
public class ShadowGadgetsManager {
    @Implementation
    protected static void onLuaCallback(int luaCallback) {
        Log.i(Cocos2dxLuaJavaBridge.TAG, "native onLuaCallback " + luaCallback);
    }
}
