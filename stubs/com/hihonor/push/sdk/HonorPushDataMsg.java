package com.hihonor.push.sdk;

/** STAND-IN for Honor Push's data message (see HonorMessageService). */
public class HonorPushDataMsg {
    private final int type;
    private final long msgId;
    private final String data;

    public HonorPushDataMsg(int type, long msgId, String data) {
        this.type = type;
        this.msgId = msgId;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getData() {
        return data;
    }
}
