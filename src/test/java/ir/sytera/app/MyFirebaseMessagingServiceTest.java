/*
 * Checks how MyFirebaseMessagingService handles pushes. A notification's title and body are each
 * logged under their own tag, a data-only message logs nothing, and a new token is logged as fixed
 * text without its value. pushService first confirms through the package manager that the manifest
 * sends the messaging event action to this service, then builds it with Robolectric. RemoteMessage
 * builds its notification from the gcm.notification keys of a plain Bundle.
 */
package ir.sytera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /** Starts the service that the manifest registers for push messages, as the push service would. */
    private static MyFirebaseMessagingService pushService() {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT"), 0);
        // Only the first match is checked, so another service listed first for the same action
        // would fail this.
        assertEquals(MyFirebaseMessagingService.class.getName(), found.get(0).serviceInfo.name);
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void notificationTitleAndBodyAreLogged() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Sale");
        bundle.putString("gcm.notification.body", "Today only");
        pushService().onMessageReceived(new RemoteMessage(bundle));

        assertEquals("Sale", ShadowLog.getLogsForTag("!!NEW MEssage-title!!").get(0).msg);
        assertEquals("Today only", ShadowLog.getLogsForTag("!!NEW MEssage-body!!").get(0).msg);

        // Android's log throws on a null message, which Robolectric's accepts
        bundle.remove("gcm.notification.body");
        pushService().onMessageReceived(new RemoteMessage(bundle));
        // The title is still set, so a notification exists with a null body; logs collect across
        // both calls, so this second body entry is index 1.
        assertNotNull(ShadowLog.getLogsForTag("!!NEW MEssage-body!!").get(1).msg);
    }

    @Test
    public void dataOnlyMessageLogsNothing() {
        Bundle bundle = new Bundle();
        bundle.putString("pid", "42");
        // No gcm.notification key is set, so getNotification returns null and neither tag may be
        // written.
        pushService().onMessageReceived(new RemoteMessage(bundle));

        assertTrue(ShadowLog.getLogsForTag("!!NEW MEssage-title!!").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("!!NEW MEssage-body!!").isEmpty());
    }

    @Test
    public void newTokenIsLoggedWithoutItsValue() {
        pushService().onNewToken("secret-token");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("!!onNewToken!!");
        assertEquals(1, logs.size());
        // The one entry under the tag must be exactly the fixed text, so the token's value appears
        // nowhere in it.
        assertEquals("Refreshed token", logs.get(0).msg);
    }
}
