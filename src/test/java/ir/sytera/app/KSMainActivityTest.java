/*
 * Checks KSMainActivity's start-up and static helpers against the Firebase and Qt classes it links
 * with. Launching should register the activity with QtNative, request storage and camera
 * permissions, subscribe to the web_app topic and fetch a push token that getGoogleToken then
 * returns. The token comes from a Task completed on the messaging executor's thread, so tests poll
 * the task and drain the main looper before reading it. The stored token is static and outlives
 * each activity, so setUp resets it to empty.
 */
package ir.sytera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KSMainActivityTest {
    @Before
    public void setUp() {
        KSMainActivity.googleStaticToken = "";
    }

    @Test
    public void startAsksPermissionsSubscribesAndGetsToken() throws Exception {
        // Resolving the launch intent through the package manager checks that the manifest's
        // launcher entry names KSMainActivity; the activity is then built from that same intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.sytera.app");
        assertEquals(KSMainActivity.class.getName(), launch.getComponent().getClassName());
        KSMainActivity activity = Robolectric.buildActivity(KSMainActivity.class, launch).setup().get();

        assertSame(activity, QtNative.activity());
        // containsAll lets the same request carry further permissions; only the last request made
        // is inspected.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        String token = awaitToken();
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(log -> log.msg.equals("Subscribed to topic web_app")));
        assertEquals(token, KSMainActivity.getGoogleToken());
    }

    @Test
    public void tokenIsEmptyUntilItArrives() throws Exception {
        // With the main looper paused, work posted to it stays queued, so the token must still
        // read as empty right after create.
        shadowOf(Looper.getMainLooper()).pause();
        Robolectric.buildActivity(KSMainActivity.class).create();
        assertEquals("", KSMainActivity.getGoogleToken());

        String token = awaitToken();
        assertNotEquals("", token);
        assertEquals(token, KSMainActivity.getGoogleToken());
    }

    /** Waits, off the push service's thread, for the token, then runs what it posted to the main thread. */
    private static String awaitToken() throws InterruptedException {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        // Busy-waits in 5 ms steps until the executor thread finishes the task; there is no time
        // limit, so a task that never completes blocks the test.
        while (!task.isComplete())
            Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    @Test
    public void analyticsEventLogsItsParameter() {
        Robolectric.setupActivity(KSMainActivity.class);
        KSMainActivity.addToGoogleAnalytics("view", "pid", "42");
        // The analytics log line is "event", the name, then key=value pairs, so one parameter
        // gives exactly "event view pid=42".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("event view pid=42")));
    }

    @Test
    public void updateApkViewsTheVersionsDownload() {
        KSMainActivity activity = Robolectric.setupActivity(KSMainActivity.class);
        KSMainActivity.updateApk("3.1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the end is checked: version 3.1 must appear as app-3.1.apk at the end of the viewed
        // URL, whatever its host.
        assertTrue(intent.getDataString().endsWith("/app-3.1.apk"));
    }
}
