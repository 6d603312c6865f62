package com.mobile.auth.gatewayauth.model;

import com.google.gson.Gson;

/**
 * STAND-IN for the Aliyun one-key login SDK (see PhoneNumberAuthHelper): the JSON result the
 * helper hands to TokenResultListener, {"code", "msg", "token"}.
 */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        return new Gson().fromJson(json, TokenRet.class);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
