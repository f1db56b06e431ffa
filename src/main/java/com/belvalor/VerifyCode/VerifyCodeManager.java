/*
 * Connects Lua to the Captcha library. Lua calls openVerifyCodeView with a callback handle, and
 * the captcha is configured and shown on the UI thread. Each listener event becomes a result code
 * plus a validate string, which is sent back to that handle on the GL thread. A single listener,
 * built in the constructor, serves every request, and only the most recent handle receives
 * results.
 */
package com.belvalor.VerifyCode;

import android.text.TextUtils;
import android.util.Log;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.belvalor.MainManager;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VerifyCodeManager {
    private Cocos2dxActivity context;
    /**
     * Handle of the Lua function that receives results; 0 means none is registered.
     */
    private int _onNTESVerifyCodeCallback = 0;
    private CaptchaListener captchaListener;
    private CaptchaConfiguration.LangType langType = CaptchaConfiguration.LangType.LANG_ZH_CN;

    public VerifyCodeManager(Cocos2dxActivity context) {
        this.context = context;
        initData();
    }

    /**
     * lua侧函数调用的入口
     */
    public void openVerifyCodeView(int handlerID, int verifyCodeType, String captchaid){
        // Releases the previous Lua function before storing the new one. Later events from an
        // earlier request therefore reach the new handle.
        if(_onNTESVerifyCodeCallback != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_onNTESVerifyCodeCallback);
        }
        _onNTESVerifyCodeCallback = handlerID;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 uses the intelligent no-sense mode and type 2 the library's default mode.
                // Any other type shows nothing, but the handle is still replaced.
                if (verifyCodeType==1) {
                    CaptchaConfiguration config = new CaptchaConfiguration.Builder()
                            .captchaId(captchaid)
                            .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                            .listener(captchaListener)
                            .timeout(10000)
                            .languageType(langType)
                            .build(context);
                    Captcha.getInstance().init(config).validate();
                }else if (verifyCodeType==2){
                    CaptchaConfiguration config = new CaptchaConfiguration.Builder()
                            .captchaId(captchaid)
                            .listener(captchaListener)
                            .timeout(10000)
                            .languageType(langType)
                            .build(context);
                    Captcha.getInstance().init(config).validate();
                }
            }
        });

    }

    /**
     * Result codes sent to Lua are 1 ready, 2 error, 3 success with the validate token, 4 failure
     * and 5 cancel. The handle is not released after a result, so one request can deliver several
     * codes, such as 1 and then 3.
     */
    private void initData(){
        captchaListener = new CaptchaListener() {
            @Override
            public void onReady() {
                Log.i("verifyCode", "验证就位");
                onNTESVerifyCodeCallback(1,"");
            }

            @Override
            public void onValidate(String result, String validate, String message) {
                // A null or empty validate string counts as failure.
                if (!TextUtils.isEmpty(validate)) {
                    Log.i("verifyCode", "验证成功 " + validate);
                    onNTESVerifyCodeCallback(3,validate);
                } else {
                    Log.i("verifyCode", "验证失败");
                    onNTESVerifyCodeCallback(4,"");
                }
            }

            @Override
            public void onError(String s) {
                Log.i("verifyCode", "验证出错" + s);
                onNTESVerifyCodeCallback(2,"");
            }

            @Override
            public void onCancel() {
                Log.i("verifyCode", "验证取消");
                onNTESVerifyCodeCallback(5,"");
            }
        };
    }

    private void onNTESVerifyCodeCallback(final int resultCode,final String validate){
        // Posts the result to the GL thread, where the Lua bridge calls are made. The handle is
        // read when the task runs, not when the event fires.
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (_onNTESVerifyCodeCallback != 0) {
                    HashMap<String, String> msgMap = new HashMap<>();
                    msgMap.put("resultCode", resultCode+"");
                    msgMap.put("validate", validate);
                    // Both values are strings, for example resultCode "3" and the token, and
                    // MainManager.makeMapParamsJsonStr serializes them.
                    String msg = MainManager.makeMapParamsJsonStr(msgMap);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_onNTESVerifyCodeCallback, msg);
                }
            }
        });
    }
}
