package ir.sytera.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Starts the activity for a picker or camera job, with the media store and QML played by the tests. */
public abstract class MediaJobTest {
    protected KSMainActivity activity;

    @Before
    public void startActivity() throws Exception {
        FileProviderRoots.forget();
        ShadowKSMainActivity.sent.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.setupActivity(KSMainActivity.class);
    }

    /** Answers the activity that the app started last for a result, as the gallery or camera would. */
    protected void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /** The gallery's answer with one ClipData item per entry: a content URI whose rows hold those paths. */
    protected static Intent clipOf(String[]... rows) {
        ClipData clip = null;
        for (int i = 0; i < rows.length; i++) {
            Uri item = Uri.parse("content://media/external/clip/" + i);
            MediaStoreProvider.paths.put(item, rows[i]);
            if (clip == null)
                clip = ClipData.newRawUri("media", item);
            else
                clip.addItem(new ClipData.Item(item));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }
}
