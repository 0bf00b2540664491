/*
 * Checks that the call and SMS helpers start, from the given activity, a dial intent or a send-to
 * intent with the number as its tel or smsto URI and the text in sms_body. Robolectric records
 * started activities instead of launching them, so getNextStartedActivity reads back exactly what
 * was sent.
 */
package ir.sytera.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KSCallTest {
    @Test
    public void callOpensTheDialerOnTheNumber() {
        KSMainActivity activity = Robolectric.setupActivity(KSMainActivity.class);
        KSCall.callFromJava("+98 21 1234", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The number keeps its plus sign and spaces: the data string is compared raw, not
        // normalized.
        assertEquals("tel:+98 21 1234", intent.getDataString());
    }

    @Test
    public void smsOpensTheMessageToTheNumber() {
        KSMainActivity activity = Robolectric.setupActivity(KSMainActivity.class);
        KSCall.smsFromJava("0912", "hello", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:0912", intent.getDataString());
        assertEquals("hello", intent.getStringExtra("sms_body"));
    }
}
