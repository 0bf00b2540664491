package ir.sytera.app;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase Cloud Messaging messages and token refreshes.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // data-only messages carry no notification
        if (message.getNotification() != null) {
            // Title and body are only logged here; a missing one logs as "null".
            Log.d("!!NEW MEssage-title!!"  , String.valueOf(message.getNotification().getTitle()));
            Log.d("!!NEW MEssage-body!!"  , String.valueOf(message.getNotification().getBody()));
        }

        super.onMessageReceived(message);
    }


    @Override
    public void onNewToken(String token) {
        // Only the event is logged, never the token value.
        Log.d("!!onNewToken!!", "Refreshed token");


    }

}
