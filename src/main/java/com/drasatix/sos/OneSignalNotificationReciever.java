package com.drasatix.sos;

import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.z;
import com.onesignal.z0;

public class OneSignalNotificationReciever extends z {
    /**
     * Always returns false after calling a(settings). The extender passes each builder through
     * setSmallIcon with the launcher mipmap.
     */
    @Override
    protected boolean a(z0 notification) {
        z.a settings = new z.a();
        settings.a = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                return builder.setSmallIcon(R.mipmap.ic_launcher);
            }
        };
        Log.d("OneSignalExample", "Notification displayed with id: " + a(settings).a);
        return false;
    }
}
