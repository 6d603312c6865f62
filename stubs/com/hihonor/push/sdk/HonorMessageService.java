package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * STAND-IN for Honor Push's HonorMessageService (com.hihonor.mcs:push, not available here): the
 * service the push SDK calls with a new token or a data message. Nothing pushes here; a test hands
 * a token to a running service by calling onNewToken directly.
 */
public abstract class HonorMessageService extends Service {
    public HonorMessageService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
