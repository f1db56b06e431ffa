/*
 * Wraps the Kiwi SDK for Lua. initEx stores the activity and app key and runs the SDK's Init on
 * the UI thread. getProxyTcpByDomain asks the SDK for a local ip and port through which a named
 * server can be reached. Each call does its SDK work on the UI thread, then moves to the GL thread
 * to pass Lua a JSON string built by MainManager.makeMapParamsJsonStr. initEx must run before
 * getProxyTcpByDomain, because the latter relies on the context that initEx stores.
 */
package com.belvalor.onion;

import android.content.Context;

import com.kiwi.sdk.Kiwi;
import com.belvalor.MainManager;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class OnionManager {
    private static OnionManager _instance;
    private static int _onYCInitCallback;
    private static int _onYCInitFailCallback;
    private static int _onYCGetIpCallback;
    private static int _onYCGetIpFailCallback;

    //context
    private Context context = null;
    //appkey
    private String mAppKey = "";

    /*
    * 单一实例
    * 
    * */
    public static OnionManager getInstance() {
        if (_instance == null) {
            _instance = new OnionManager();
        }
        return _instance;
    }


    /**
     * The outcome of Init is reported only through initCallback, as its return code in string form
     * under retCode, e.g. {"retCode":"0"}.
     */
    public void initEx(final Cocos2dxActivity activity, final String appKey,final int initCallback,final int initFailCallback) {
        context = activity;
        mAppKey = appKey;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Init runs on the UI thread, and its result is captured in a final local so the
                // nested GL-thread Runnable can read it.
                final int ret = Kiwi.Init(appKey);
                activity.runOnGLThread(new Runnable(){
                    @Override
                    public void run(){
                        HashMap<String, String> params = new HashMap<>();
                        params.put("retCode",ret + "");
                        String paramsStr = MainManager.makeMapParamsJsonStr(params);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallback,paramsStr);
                    }
                });
            }
        });
    }

    //异步调用，通过域名获取代理通信通道
    public void getProxyTcpByDomain(final String name,final int getIpCallback, final int getIpFailCallback) {
        // Requires a prior initEx: before it, context is null and the runOnUiThread call below
        // would throw.
        final Cocos2dxActivity _activity = (Cocos2dxActivity)context;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final StringBuffer ipBuffer = new StringBuffer();
                final StringBuffer portBuffer = new StringBuffer();
                // ServerToLocal returns a result code and writes the ip and port into the
                // caller-supplied buffers, which the GL-thread Runnable reads afterwards.
                final int ret = Kiwi.ServerToLocal(name, ipBuffer, portBuffer);

                _activity.runOnGLThread(new Runnable(){
                    @Override
                    public void run(){
                        //fail
                        if(ret != 0){
                            // A non-zero code also goes to getIpCallback, with ip and port forced
                            // to empty strings whatever the buffers hold, so Lua must test
                            // retCode.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("retCode",ret + "");
                            params.put("ip","");
                            params.put("port","");
                            String paramsStr = MainManager.makeMapParamsJsonStr(params);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getIpCallback,paramsStr);
                            return;
                        }else{
                            HashMap<String, String> params = new HashMap<>();
                            params.put("retCode",ret + "");
                            params.put("ip",ipBuffer.toString());
                            params.put("port",portBuffer.toString());
                            String paramsStr = MainManager.makeMapParamsJsonStr(params);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getIpCallback,paramsStr);
                        }
                    }
                });
            }
        });

    }


}
