package com.mobile.auth.gatewayauth;

/** STAND-IN for the Aliyun one-key login SDK (see PhoneNumberAuthHelper): its log reporter. */
public class PnsReporter {
    /**
     * Does nothing here, while the SDK's reporter turns its own logging on or off.
     */
    public void setLoggerEnable(boolean enable) {
    }
}
