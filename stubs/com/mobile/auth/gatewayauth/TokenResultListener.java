package com.mobile.auth.gatewayauth;

/** STAND-IN for the Aliyun one-key login SDK (see PhoneNumberAuthHelper): result callback. */
public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
