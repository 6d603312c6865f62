package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the Aliyun phone-number verification SDK (one-key login, com.mobile.auth.gatewayauth),
 * which is not available here. It has only the members OneKeyLoginService calls. The carrier's part
 * is a setting: setOfferedNumber(phone) says which number the device offers (none by default, so
 * checkEnvAvailable() is false and the app falls back to SMS login). getLoginToken answers through
 * the listener on the main thread: "600001" (page shown), then "600000" with the token
 * "onekey:PHONE" that the server stand-in turns into that number, or "700001" when the user
 * cancels (setUserCancels(true), or quitLoginPage() before the token).
 */
public class PhoneNumberAuthHelper {
    private static volatile String offeredNumber;
    private static volatile boolean userCancels;

    private final PnsReporter reporter = new PnsReporter();
    private volatile TokenResultListener listener;
    private volatile boolean pageOpen;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    /** The number the device's SIM offers, or null for none. */
    public static void setOfferedNumber(String phone) {
        offeredNumber = phone;
    }

    /** When true, the user closes the authorization page instead of confirming. */
    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public boolean checkEnvAvailable() {
        return offeredNumber != null;
    }

    public void userControlAuthPageCancel() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean full) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * timeoutMillis is ignored, unlike in the SDK. Both answers are main-looper posts, so
     * quitLoginPage() before the second post runs turns it into "700001".
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        Handler main = new Handler(Looper.getMainLooper());
        String phone = offeredNumber;
        if (phone == null) {
            main.post(() -> fail("600024", "终端环境检查失败，无可用号码"));
            return;
        }
        pageOpen = true;
        main.post(() -> {
            TokenResultListener l = listener;
            if (l != null) l.onTokenSuccess(json("600001", "唤起授权页成功", null));
        });
        main.post(() -> {
            if (userCancels || !pageOpen) {
                fail("700001", "用户取消操作");
            } else {
                TokenResultListener l = listener;
                if (l != null) l.onTokenSuccess(json("600000", "获取token成功", "onekey:" + phone));
            }
            pageOpen = false;
        });
    }

    public void quitLoginPage() {
        pageOpen = false;
    }

    public void hideLoginLoading() {
    }

    private void fail(String code, String msg) {
        TokenResultListener l = listener;
        if (l != null) l.onTokenFailed(json(code, msg, null));
    }

    private static String json(String code, String msg, String token) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (token != null) m.put("token", token);
        return new Gson().toJson(m);
    }
}
