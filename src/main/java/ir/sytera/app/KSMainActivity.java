/*
 * Qt activity that, on creation, asks for storage and camera permissions, sets up analytics and
 * push messaging, and keeps the push token in a static field for getGoogleToken. Activity results
 * are routed by request code to KSImage and KSVideo, whose handlers report back to QML through the
 * native javaShareTextToQML. The static helpers use the current Qt activity or the analytics
 * instance set in onCreate, so onCreate must have run before they are called.
 */
package ir.sytera.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.qtproject.qt5.android.QtNative;
import org.qtproject.qt5.android.bindings.QtActivity;

public class KSMainActivity extends QtActivity
{

    public KSMainActivity() {
        QT_ANDROID_THEMES = new String[]{""};
        QT_ANDROID_DEFAULT_THEME = "";
    }

     // Qt Related
    public static native void javaShareTextToQML(String chooser,
                                                 String message);

    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Uses request code 1. The call does not block, so the setup below runs while the
        // permission dialog is still showing.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FirebaseMessaging.getInstance().subscribeToTopic("web_app")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("!!getToken!!", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("!!getToken!!", "FCM registration token received");
                        // The token arrives asynchronously. Until this succeeds getGoogleToken
                        // returns "", and it stays "" when the fetch fails.
                        googleStaticToken = token;

                    }
                });
    }

    /**
     * The request codes that KSImage and KSVideo pass to startActivityForResult.
     */
    public static final int PICK_IMAGE_ACTION = KSImage.PICK_IMAGE_ACTION;
    public static final int TAKE_PHOTO_ACTION = KSImage.TAKE_PHOTO_ACTION;
    public static final int PICK_VIDEO_ACTION = KSVideo.PICK_VIDEO_ACTION;
    public static final int TAKE_VIDEO_ACTION = KSVideo.TAKE_VIDEO_ACTION;

    /**
     * Picks are dispatched whatever the resultCode is; a cancelled pick ends when
     * activityResultPickImage gets null data and returns. Codes handled by none of these branches
     * are left to super.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode picks the handler; a capture is handled only when it succeeded (RESULT_OK).
        if (requestCode == PICK_IMAGE_ACTION)
            KSImage.activityResultPickImage(data);
        else if (requestCode == TAKE_PHOTO_ACTION && resultCode == RESULT_OK)
            KSImage.activityResultTakePhoto(data);
        else if (requestCode == PICK_VIDEO_ACTION)
            KSVideo.activityResultPickVideo(data);
        else if (requestCode == TAKE_VIDEO_ACTION && resultCode == RESULT_OK)
            KSVideo.activityResultTakeVideo(data);

    }

    /**
     * Only a successful fetch in onCreate changes this; onNewToken in the messaging service only
     * logs.
     */
    public static String googleStaticToken = "";

    public static String getGoogleToken(){
        return googleStaticToken;
    }

    /**
     * The bundle holds one entry keyed by type. For example, ("view", "product", "42") logs event
     * "view" with product = "42". Before onCreate has run, mFirebaseAnalytics is null and this
     * throws NullPointerException.
     */
    public static void addToGoogleAnalytics(String cat, String type, String pid){
        Bundle bundle = new Bundle();
        bundle.putString(type, pid);
        mFirebaseAnalytics.logEvent(cat, bundle);
    }


    /**
     * The version is put into the file name as given, so "2.1" gives "app-2.1.apk". ACTION_VIEW
     * passes the URL to whichever app handles it, and startActivity throws
     * ActivityNotFoundException if there is none.
     */
    public static void updateApk(String version) {
        final Activity context = QtNative.activity();

        String url = "https://downloads.example/mobileApp/app-"+version+".apk";

        // Create an intent with VIEW action.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        context.startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
