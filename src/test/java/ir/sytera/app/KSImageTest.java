/*
 * Drives the image picker and camera flows end to end. pickImage or takePhoto starts an activity
 * for a result, the test answers as the gallery or camera would, and the URLs passed to
 * javaShareTextToQML are recorded by ShadowKSMainActivity and checked. A picked file URI, a media
 * content URI with several rows, or ClipData items are expected to arrive as .jpg copies in
 * noteFiles, with rows lacking a path dropped. MediaStoreProvider answers the content queries from
 * paths each test registers.
 */
package ir.sytera.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKSMainActivity.class)
public class KSImageTest extends MediaJobTest {
    /**
     * Source images are written under the cache dir's DCIM folder, outside noteFiles, so a copy
     * can be told apart from its source.
     */
    private File gallery;

    @Before
    public void makeGallery() {
        gallery = new File(activity.getCacheDir(), "DCIM");
        gallery.mkdirs();
    }

    private File galleryImage(String name, String content) throws Exception {
        File file = new File(gallery, name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Lets the gallery answer the picker that pickImage started. */
    private void pick(Intent data) {
        KSImage.pickImage("5");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        // receiveResult with the picker's own intent delivers the answer to that request; data may
        // be null, which cancelSendsNothing uses.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    /**
     * A copied image must come back as a file URL whose parent folder is noteFiles and whose name
     * ends in .jpg, even when the source was p.png.
     */
    private static File inNoteFiles(String url) {
        Uri uri = Uri.parse(url);
        assertEquals("file", uri.getScheme());
        assertEquals("noteFiles", new File(uri.getPath()).getParentFile().getName());
        assertTrue(uri.getPath().endsWith(".jpg"));
        return new File(uri.getPath());
    }

    @Test
    public void pickedFileIsCopiedIntoNoteFiles() throws Exception {
        File picked = galleryImage("p.png", "pixels");
        pick(new Intent().setData(Uri.fromFile(picked)));

        String[] urls = ShadowKSMainActivity.urlsSentTo("pickImage");
        assertEquals(1, urls.length);
        // The copy is compared byte for byte with the source, so renaming p.png to .jpg must not
        // change its content.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(inNoteFiles(urls[0]).toPath()));
    }

    @Test
    public void contentUriImportsEveryRowWithAPath() throws Exception {
        Uri album = Uri.parse("content://media/external/images/media/1");
        MediaStoreProvider.paths.put(album, new String[]{
                galleryImage("a.jpg", "first").getPath(), null, galleryImage("b.jpg", "second").getPath()});
        pick(new Intent().setData(album));

        String[] urls = ShadowKSMainActivity.urlsSentTo("pickImage");
        assertEquals(2, urls.length);
        assertEquals("first", new String(Files.readAllBytes(inNoteFiles(urls[0]).toPath())));
        assertEquals("second", new String(Files.readAllBytes(inNoteFiles(urls[1]).toPath())));
    }

    @Test
    public void clipDataImportsEachItemWithAPath() throws Exception {
        // Four ClipData items map to rows {a.jpg}, {null}, no rows and {b.jpg}; only the first and
        // last carry a path, so two URLs come back and the second holds b.jpg's bytes.
        pick(clipOf(new String[]{galleryImage("a.jpg", "first").getPath()}, new String[]{null}, new String[0],
                new String[]{galleryImage("b.jpg", "second").getPath()}));

        String[] urls = ShadowKSMainActivity.urlsSentTo("pickImage");
        assertEquals(2, urls.length);
        assertEquals("second", new String(Files.readAllBytes(inNoteFiles(urls[1]).toPath())));
    }

    @Test
    public void cancelSendsNothing() {
        // The picker is answered with RESULT_OK but no data, and the photo with RESULT_CANCELED;
        // neither may send anything to QML.
        pick(null);
        KSImage.takePhoto("1");
        answer(Activity.RESULT_CANCELED, null);

        assertTrue(ShadowKSMainActivity.sent.isEmpty());
    }

    @Test
    public void failedCopyKeepsTheOriginalUrl() {
        // gone.jpg is never written, so copying it fails and the original file URL must be sent
        // unchanged instead of being dropped.
        Uri missing = Uri.fromFile(new File(gallery, "gone.jpg"));
        pick(new Intent().setData(missing));

        assertArrayEquals(new String[]{missing.toString()}, ShadowKSMainActivity.urlsSentTo("pickImage"));
    }

    @Test
    public void photoIsTakenIntoNoteFilesAndSentUncopied() throws Exception {
        KSImage.takePhoto("1");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://ir.sytera.app.fileprovider", output.getScheme() + "://" + output.getAuthority());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masked, because the camera intent may carry other flags; only both grants must be set.
        assertEquals(grants, camera.intent.getFlags() & grants);

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        String[] urls = ShadowKSMainActivity.urlsSentTo("takePhoto");
        assertEquals(1, urls.length);
        // The photo URL names the same file the camera was given, since the content URI's last
        // segment equals the noteFiles file name, so no copy is made.
        assertEquals(output.getLastPathSegment(), inNoteFiles(urls[0]).getName());
        // The URL QML gets is a plain file URL with an absolute path, not the content URI the
        // camera wrote to.
        assertTrue(urls[0].startsWith("file:///"));
    }
}
