// Stand-in for the Umeng SDK's set-up (com.umeng.commonsdk.UMConfigure): records the settings in
// the log; there is no Umeng service here.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        // Umeng's init starts its SDK; this only logs, dropping pushSecret.
        Log.i("UMConfigure", "init " + context.getPackageName() + " deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i("UMConfigure", "logEnabled=" + enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        Log.i("UMConfigure", "encryptEnabled=" + enabled);
    }
}
