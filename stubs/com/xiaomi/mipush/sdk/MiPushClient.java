// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): the app's
// client of the device's push service. Registering hands the app's push receiver the register
// result as the service would, by broadcast, with a registration id made from the app id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, 1L, Collections.emptyList());
        } else {
            String regId = UUID.nameUUIDFromBytes(
                    (appId + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
            result = new MiPushCommandMessage(COMMAND_REGISTER, 0L, Collections.singletonList(regId));
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, result));
    }
}
