/*
 * Checks that the app declares a single service for the push action, and that this service,
 * started with a title and a message, shows one notification with that text and the launcher icon
 * and logs the notification's id under the OneSignalExample tag.
 */
package com.drasatix.sos;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.notification.StatusBarNotification;

import com.onesignal.z;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneSignalNotificationRecieverTest {

    @Test
    public void pushIsShownWithItsTextAndTheLauncherIconUnderTheLoggedId() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(z.ACTION).setPackage(app.getPackageName())
                .putExtra(z.EXTRA_TITLE, "Invitation").putExtra(z.EXTRA_MESSAGE, "Ann wants to play");
        // Resolving the push intent against the package's manifest must find exactly one service,
        // OneSignalNotificationReciever.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(push, 0);
        assertEquals(1, services.size());
        assertEquals(OneSignalNotificationReciever.class.getName(), services.get(0).serviceInfo.name);

        // Creates the service and delivers the push intent to it once.
        Robolectric.buildService(OneSignalNotificationReciever.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        assertEquals(1, shown.length);
        Notification notification = shown[0].getNotification();
        assertEquals("Invitation", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann wants to play", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OneSignalExample");
        assertEquals(1, logs.size());
        // The logged id must equal the id the notification was posted under.
        assertEquals("Notification displayed with id: " + shown[0].getId(), logs.get(0).msg);
    }
}
