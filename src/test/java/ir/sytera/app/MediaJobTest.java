package ir.sytera.app;

import org.junit.Before;
import org.robolectric.Robolectric;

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
}
