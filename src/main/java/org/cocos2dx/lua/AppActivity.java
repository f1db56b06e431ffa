/*
 * Joins the Cocos2d-x activity to MainManager and Imh5SDKNew. onCreate sets up MainManager with
 * this activity, then hands Imh5SDKNew this activity and mFrameLayout, then starts SDKHelper.
 * Resume, pause and activity results are passed on in turn.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.belvalor.Imh5SDKNew;
import com.belvalor.MainManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The program's start: joins the managers to the engine's activity.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainManager.getInstance().setup(this);
        Imh5SDKNew.getInstance().init(this, mFrameLayout);
        SDKHelper.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainManager.getInstance().onResume(this);
        Imh5SDKNew.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainManager.getInstance().onPause(this);
        Imh5SDKNew.getInstance().onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The next resume hands a new wakeup link to MainManager.onGeneralOpen.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Imh5SDKNew.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Lua decides what back does.
        MainManager.getInstance().onBackKeyClick();
    }
}
