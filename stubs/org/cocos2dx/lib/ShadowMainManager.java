/*
 * Stand-in for the engine's native code behind MainManager.onNativeHttpProgress: a Robolectric
 * shadow (registered in robolectric.properties) that logs the call under the bridge's tag.
 */
package org.cocos2dx.lib;

import android.util.Log;

import com.belvalor.MainManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MainManager.class)
public class ShadowMainManager {
    @Implementation
    protected static void onNativeHttpProgress(int requestId, int current, int max) {
        Log.i(Cocos2dxLuaJavaBridge.TAG, "native onNativeHttpProgress " + requestId + " " + current + " " + max);
    }
}
