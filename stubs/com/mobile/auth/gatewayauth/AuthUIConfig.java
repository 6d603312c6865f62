/*
 * Every setter of this builder ignores its argument and returns itself, and create gives an empty
 * config. The Aliyun SDK's builder keeps each setting to draw its authorization page, so nothing
 * set here can be read back or checked in tests.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * STAND-IN for the Aliyun one-key login SDK (see PhoneNumberAuthHelper): the authorization page's
 * look. The stand-in draws no page, so the builder only accepts the settings OneKeyLoginService makes.
 */
public class AuthUIConfig {
    private AuthUIConfig() {
    }

    public static class Builder {
        public Builder setPageBackgroundDrawable(Drawable d) { return this; }
        public Builder setStatusBarColor(int color) { return this; }
        public Builder setLightColor(boolean light) { return this; }
        public Builder setStatusBarUIFlag(int flag) { return this; }
        public Builder setNavHidden(boolean hidden) { return this; }
        public Builder setNavReturnHidden(boolean hidden) { return this; }
        public Builder setDialogBottom(boolean bottom) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setWebNavColor(int color) { return this; }
        public Builder setLogoOffsetY(int y) { return this; }
        public Builder setLogoWidth(int w) { return this; }
        public Builder setLogoHeight(int h) { return this; }
        public Builder setLogoImgPath(String path) { return this; }
        public Builder setNumFieldOffsetY(int y) { return this; }
        public Builder setNumberSizeDp(int size) { return this; }
        public Builder setSloganOffsetY(int y) { return this; }
        public Builder setSloganTextSize(int size) { return this; }
        public Builder setLogBtnOffsetY(int y) { return this; }
        public Builder setLogBtnWidth(int w) { return this; }
        public Builder setLogBtnHeight(int h) { return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable d) { return this; }
        public Builder setLogBtnText(String text) { return this; }
        public Builder setSwitchAccText(String text) { return this; }
        public Builder setSwitchAccTextSizeDp(int size) { return this; }
        public Builder setSwitchOffsetY(int y) { return this; }
        public Builder setPrivacyOffsetY(int y) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setProtocolGravity(int gravity) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder setCheckBoxHeight(int h) { return this; }
        public Builder setCheckBoxWidth(int w) { return this; }
        public Builder setWebHiddeProgress(boolean hidden) { return this; }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
