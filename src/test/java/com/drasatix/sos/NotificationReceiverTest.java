/*
 * Checks that the NotificationReceiver service started at sign-in posts a notification when
 * another player invites the signed-in user, titled Invitation, on channel 10001 and opening
 * SearchActivity when tapped.
 */
package com.drasatix.sos;

import static com.drasatix.sos.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void anInvitationPostsANotificationThatOpensThePlayerList() {
        writeUser("kim6", "Kim", 0);
        HomeActivity home = signedIn("lee@x.org", "Lee");
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(NotificationReceiver.class.getName(), start.getComponent().getClassName());
        // The service is built from the exact intent the home screen started and run once, then
        // the main looper is idled before the invitation so the service's listener is in place.
        Robolectric.buildService(NotificationReceiver.class, start).create().startCommand(0, 1);
        idle();
        // The first argument is the invited user and the second the inviter, so the text names
        // Kim.
        invite(FirebaseAuth.getInstance().getUid(), "kim6");
        Notification notification = shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("10001", notification.getChannelId());
        assertEquals("Invitation", shadowOf(notification).getContentTitle());
        assertEquals("Kim has invited you to play", shadowOf(notification).getContentText());
        assertEquals(SearchActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
