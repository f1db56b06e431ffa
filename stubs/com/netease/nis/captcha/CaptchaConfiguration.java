/*
 * Stand-in for the NetEase captcha SDK's configuration, with the members the project calls.
 */
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    public enum ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    public enum LangType { LANG_ZH_CN }

    final String captchaId;
    final ModeType mode;
    final CaptchaListener listener;
    final long timeout;
    final LangType languageType;
    final Context context;

    private CaptchaConfiguration(Builder builder, Context context) {
        captchaId = builder.captchaId;
        mode = builder.mode;
        listener = builder.listener;
        timeout = builder.timeout;
        languageType = builder.languageType;
        this.context = context;
    }

    public static class Builder {
        private String captchaId;
        private ModeType mode = ModeType.MODE_CAPTCHA;
        private CaptchaListener listener;
        private long timeout;
        private LangType languageType = LangType.LANG_ZH_CN;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder mode(ModeType mode) {
            this.mode = mode;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder languageType(LangType languageType) {
            this.languageType = languageType;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
