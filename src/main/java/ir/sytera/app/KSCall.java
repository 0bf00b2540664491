/*
 * Opens the dialer with the number filled in, or an SMS composer with number and body, through
 * implicit intents. Neither method places the call or sends the message itself.
 */
package ir.sytera.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KSCall {
    public static void callFromJava(String number, Context context) {
        Uri callUri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
        context.startActivity(intent);
    }

    public static void smsFromJava(String number, String message, Context context) {
        Uri smsUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }
}
