/*
 * Checks, under Robolectric, three file helpers. One turns a file in the activity's external
 * noteFiles folder into a content URI of the app's FileProvider authority. One fills an intent's
 * data, type and grant flags from either a File or a ready Uri. One copies one file over another.
 * setUp clears FileProvider's cached roots before starting the activity, since every test gets new
 * folders and a cached root would keep the previous test's path.
 */
package ir.sytera.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProviderUtilsTest {
    private KSMainActivity activity;
    private File file;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        activity = Robolectric.setupActivity(KSMainActivity.class);
        // The file sits in noteFiles under the external files dir, the folder the provider URI
        // must map; mkdirs simply returns false when the folder is already there.
        File filesDir = new File(activity.getExternalFilesDir(null), "noteFiles");
        filesDir.mkdirs();
        // a.jpg is not written here: uriFromFile and setIntentDataAndType are given only its path,
        // and the copy test creates it as a target.
        file = new File(filesDir, "a.jpg");
    }

    @Test
    public void fileIntentGetsProviderUriTypeAndGrants() {
        Uri uri = FileProviderUtils.uriFromFile(activity, file);
        // Scheme and authority are joined and compared instead of the whole URI, so the root name
        // the provider puts in the path does not matter; only the file name is checked below.
        assertEquals("content://ir.sytera.app.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.jpg"));

        Intent readOnly = new Intent(Intent.ACTION_VIEW);
        FileProviderUtils.setIntentDataAndType(activity, readOnly, "image/jpeg", file, false);
        assertEquals(uri, readOnly.getData());
        assertEquals("image/jpeg", readOnly.getType());
        // The whole flag word is compared, not masked, so with writable false no flag other than
        // the read grant may be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, readOnly.getFlags());

        Intent writable = new Intent(Intent.ACTION_EDIT);
        FileProviderUtils.setIntentDataAndType(activity, writable, "image/jpeg", file, true);
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, writable.getFlags());
    }

    @Test
    public void uriIntentKeepsTheUriAsGiven() {
        // A Uri passed in is kept as given, even a media content URI outside the provider, and
        // writable still adds both grants.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Intent intent = new Intent(Intent.ACTION_EDIT);
        FileProviderUtils.setIntentDataAndType(activity, intent, "image/*", uri, true);
        assertEquals(uri, intent.getData());
        assertEquals("image/*", intent.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, intent.getFlags());
    }

    @Test
    public void copyIsByteExactAndTruncatesTheTarget() throws Exception {
        File src = new File(file.getParentFile(), "src.bin");
        byte[] bytes = {0, 1, 2, (byte) 0xff, 10};
        Files.write(src.toPath(), bytes);
        // The target starts as 64 zero bytes, longer than the 5-byte source, so a copy that wrote
        // in place without truncating would leave 64 bytes and fail the exact comparison.
        Files.write(file.toPath(), new byte[64]);

        FileProviderUtils.copy(src, file);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }
}
