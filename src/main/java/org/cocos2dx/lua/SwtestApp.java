/*
 * Application subclass whose onCreate only delegates to the framework.
 */
package org.cocos2dx.lua;

import android.app.Application;

public class SwtestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
