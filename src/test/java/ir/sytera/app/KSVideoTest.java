/*
 * Drives the video picker and recorder flows. pickVideo and takeVideo start an activity for a
 * result, the test answers it, and the URLs QML receives through javaShareTextToQML are checked. A
 * delivered video should sit in noteFiles as an .mp4 with a non-empty .jpg thumbnail beside it.
 * VideoDecoder shadows ThumbnailUtils so that a thumbnail depends only on file length. Rows or
 * clip items without a path are skipped. When the copy into noteFiles fails, the original URL is
 * kept and the thumbnail goes next to the source.
 */
package ir.sytera.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowKSMainActivity.class, KSVideoTest.VideoDecoder.class})
public class KSVideoTest extends MediaJobTest {
    /** Plays the device's video decoder, which Robolectric lacks: any non-empty file has a frame. */
    @Implements(ThumbnailUtils.class)
    public static class VideoDecoder {
        @Implementation
        protected static Bitmap createVideoThumbnail(String filePath, int kind) {
            // length() is 0 for an empty file and for a missing one, so both give null, the
            // no-frame case; any other file gets a 96 by 96 bitmap.
            return new File(filePath).length() > 0 ? Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888) : null;
        }
    }

    /** The video in noteFiles that url names, after checking that its thumbnail lies beside it. */
    private static File videoWithThumbnail(String url) {
        File video = new File(Uri.parse(url).getPath());
        assertEquals("noteFiles", video.getParentFile().getName());
        assertTrue(video.getName().endsWith(".mp4"));
        // The thumbnail is looked for at the same path with .mp4 swapped for .jpg, and it must be
        // non-empty, not merely present.
        assertTrue(new File(video.getPath().replace(".mp4", ".jpg")).length() > 0);
        return video;
    }

    @Test
    public void pickedVideosAreCopiedWithThumbnails() throws Exception {
        File first = new File(activity.getCacheDir(), "first.mp4");
        File second = new File(activity.getCacheDir(), "second.mp4");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{2});
        Uri video = Uri.parse("content://media/external/video/media/3");
        // One content URI with two rows: both paths are copied in row order, so urls[0] holds byte
        // 1 and urls[1] holds byte 2.
        MediaStoreProvider.paths.put(video, new String[]{first.getPath(), second.getPath()});

        KSVideo.pickVideo("5");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));

        String[] urls = ShadowKSMainActivity.urlsSentTo("pickVideo");
        assertEquals(2, urls.length);
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(videoWithThumbnail(urls[0]).toPath()));
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(videoWithThumbnail(urls[1]).toPath()));
    }

    /** Lets the gallery answer the picker that pickVideo started. */
    private void pick(Intent data) {
        KSVideo.pickVideo("5");
        answer(Activity.RESULT_OK, data);
    }

    @Test
    public void clipDataSkipsItemsWithoutAPath() throws Exception {
        File video = new File(activity.getCacheDir(), "v.mp4");
        Files.write(video.toPath(), new byte[]{5});
        // Items map to rows {null}, {v.mp4} and no rows; only the middle one has a path, giving
        // one URL.
        pick(clipOf(new String[]{null}, new String[]{video.getPath()}, new String[0]));

        String[] urls = ShadowKSMainActivity.urlsSentTo("pickVideo");
        assertEquals(1, urls.length);
        assertArrayEquals(new byte[]{5}, Files.readAllBytes(videoWithThumbnail(urls[0]).toPath()));
    }

    @Test
    public void videoWithoutAFrameIsSentWithoutAThumbnail() throws Exception {
        File blank = new File(activity.getCacheDir(), "blank.mp4");
        // An empty file makes VideoDecoder return null, so the video is still sent but no .jpg may
        // exist beside it.
        Files.write(blank.toPath(), new byte[0]);
        pick(new Intent().setData(Uri.fromFile(blank)));

        String[] urls = ShadowKSMainActivity.urlsSentTo("pickVideo");
        assertEquals(1, urls.length);
        assertFalse(new File(Uri.parse(urls[0]).getPath().replace(".mp4", ".jpg")).exists());
    }

    @Test
    public void failedCopyKeepsTheVideoAndPutsItsThumbnailBeside() throws Exception {
        File clip = new File(activity.getCacheDir(), "clip.3gp");
        Files.write(clip.toPath(), new byte[]{6});
        KSVideo.pickVideo("5");
        // noteFiles is deleted after the picker starts and before it is answered, so the target
        // folder is gone when the result is handled and the copy fails.
        new File(activity.getExternalFilesDir(null), "noteFiles").delete();
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        assertArrayEquals(new String[]{Uri.fromFile(clip).toString()}, ShadowKSMainActivity.urlsSentTo("pickVideo"));
        // The source must stay untouched, still holding byte 6.
        assertArrayEquals(new byte[]{6}, Files.readAllBytes(clip.toPath()));
        // The fallback thumbnail name adds .jpg to the whole source name, giving clip.3gp.jpg,
        // instead of replacing the extension.
        assertTrue(new File(clip.getPath() + ".jpg").length() > 0);
    }

    @Test
    public void cancelledRecordingSendsNothing() {
        KSVideo.takeVideo("1");
        answer(Activity.RESULT_CANCELED, null);

        assertTrue(ShadowKSMainActivity.sent.isEmpty());
    }

    @Test
    public void recordedVideoGetsAThumbnail() throws Exception {
        KSVideo.takeVideo("1");
        ShadowActivity.IntentForResult recorder = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
        Uri output = recorder.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The recorder gets a provider URI whose last segment names a file in noteFiles; the test
        // writes one byte there as a camera would, so the thumbnail has a frame.
        assertEquals("ir.sytera.app.fileprovider", output.getAuthority());
        File recording = new File(new File(activity.getExternalFilesDir(null), "noteFiles"), output.getLastPathSegment());
        Files.write(recording.toPath(), new byte[]{3});

        shadowOf(activity).receiveResult(recorder.intent, Activity.RESULT_OK, null);

        String[] urls = ShadowKSMainActivity.urlsSentTo("takeVideo");
        assertEquals(1, urls.length);
        // The recording itself is sent, compared as a File, so no copy is made and the thumbnail
        // sits beside it.
        assertEquals(recording, videoWithThumbnail(urls[0]));
    }
}
