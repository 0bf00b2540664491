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
            // Title and body are only logged here.
            Log.d("!!NEW MEssage-title!!"  , message.getNotification().getTitle());
            Log.d("!!NEW MEssage-body!!"  , message.getNotification().getBody());
        }

        super.onMessageReceived(message);
    }


    @Override
    public void onNewToken(String token) {
        // Only the event is logged, never the token value.
        Log.d("!!onNewToken!!", "Refreshed token");


    }

}
