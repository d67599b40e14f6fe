// Stand-in for the OneSignal SDK (com.onesignal, not available here): the notification extender
// service. A push arrives as an Intent to the app's subclass (action ACTION, extras EXTRA_TITLE and
// EXTRA_MESSAGE); the service hands it to a(z0), shows it through NotificationManager when a(z.a) is
// called (or itself if a(z0) returned false without showing it), then stops.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public abstract class z extends Service {

    /** The action the app's manifest registers its subclass under. */
    public static final String ACTION = "com.onesignal.NotificationExtender";
    /** Intent extras carrying the pushed notification. */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    /** Channel the notifications are posted on (API 26+). */
    public static final String CHANNEL_ID = "onesignal_default";
    static final String CHANNEL_NAME = "Notifications";

    /** Last id given out; each shown notification gets the next one. */
    private static int lastId;

    /** Settings for showing a notification. */
    public static class a {
        public NotificationCompat.Extender a;
    }

    /** Result of showing a notification. */
    public static final class b {
        /** The id the notification was posted under. */
        public final int a;

        b(int a) {
            this.a = a;
        }
    }

    /** The notification being handled, and whether it has been shown. */
    private z0 current;
    private boolean shown;

    /** Called with each received notification; returns true if the subclass handled it. */
    protected abstract boolean a(z0 notification);

    /** Shows the current notification with the given settings and returns its new id. */
    protected b a(a settings) {
        Context context = getApplicationContext() != null ? getApplicationContext() : this;
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(current == null ? null : current.title)
                .setContentText(current == null ? null : current.message);
        if (settings != null && settings.a != null) {
            NotificationCompat.Builder extended = settings.a.extend(builder);
            if (extended != null) {
                builder = extended;
            }
        }
        Notification notification = builder.build();
        int id = nextId();
        manager.notify(id, notification);
        shown = true;
        return new b(id);
    }

    private static synchronized int nextId() {
        return ++lastId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            current = new z0(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE));
            shown = false;
            boolean handled = a(current);
            if (!handled && !shown) {
                a(new a());
            }
            current = null;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
