/*
 * Stand-in for the NetEase captcha SDK. No verification service can be had here: an empty
 * captcha id is an error; otherwise the captcha gets ready and then verifies nobody (an empty
 * validate string).
 */
package com.netease.nis.captcha;

import android.text.TextUtils;

public class Captcha {
    private static Captcha sInstance;
    private CaptchaConfiguration mConfiguration;

    public static Captcha getInstance() {
        if (sInstance == null) {
            sInstance = new Captcha();
        }
        return sInstance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        mConfiguration = configuration;
        return this;
    }

    public void validate() {
        CaptchaListener listener = mConfiguration.listener;
        if (TextUtils.isEmpty(mConfiguration.captchaId)) {
            listener.onError("empty captcha id");
            return;
        }
        listener.onReady();
        listener.onValidate("false", "", "no verification service");
    }
}
