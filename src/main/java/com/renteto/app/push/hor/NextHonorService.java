/*
 * Honor push service that passes new push tokens to an injected PushTokenRepository. onNewToken
 * logs the token and ignores null. For any other token it reads the current device firm from the
 * repository and passes the token and firm to savePushTokenIfChanged. onMessageReceived only logs
 * the message's type, id and data, or logs a note when the message is null.
 */
package com.renteto.app.push.hor;

import androidx.compose.runtime.internal.StabilityInferred;

import com.hihonor.push.sdk.HonorPushDataMsg;
import com.renteto.app.data.repository.PushTokenRepository;
import com.renteto.app.utils.LogUtils;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

@AndroidEntryPoint
@StabilityInferred(parameters = 0)
public
final class NextHonorService extends Hilt_NextHonorService {
    public static final Companion Companion = new Companion();

    @Inject
    public PushTokenRepository pushTokenRepository;

    public final PushTokenRepository getPushTokenRepository() {
        return this.pushTokenRepository;
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {
        super.onMessageReceived(honorPushDataMsg);
        if (honorPushDataMsg != null) {
            LogUtils.INSTANCE.d("NextHonorService", "onMessageReceived -> type : " + honorPushDataMsg.getType() + " , id : " + honorPushDataMsg.getMsgId() + " , data : " + honorPushDataMsg.getData());
        } else {
            LogUtils.INSTANCE.d("NextHonorService", "onMessageReceived -> msg is null !");
        }
    }

    @Override
    public void onNewToken(String pushToken) {
        super.onNewToken(pushToken);
        LogUtils.INSTANCE.d("NextHonorService", "pushToken : " + pushToken);
        // A null token returns before the repository is used, so the repository only ever receives
        // non-null tokens.
        if (pushToken == null) {
            return;
        }
        String currentDeviceFirm = getPushTokenRepository().currentDeviceFirm();
        getPushTokenRepository().savePushTokenIfChanged(pushToken, currentDeviceFirm);

    }

    public static final class Companion {
        public Companion() {
        }
    }
}
