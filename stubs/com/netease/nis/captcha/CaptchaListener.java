/*
 * Stand-in for the NetEase captcha SDK's listener, with the members the project calls.
 */
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    void onValidate(String result, String validate, String message);

    void onError(String message);

    void onCancel();
}
