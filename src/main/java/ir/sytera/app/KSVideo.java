package ir.sytera.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.qtproject.qt5.android.QtNative;

/**
 * Video counterpart of KSImage. Imported videos are copied to noteFiles, and a JPEG thumbnail is
 * written beside each one.
 */
public class KSVideo {


    /**
     * Must equal KSMainActivity.PICK_VIDEO_ACTION.
     */
    public static final int PICK_VIDEO_ACTION = 8143856;

    public static void pickVideo(String maxPickCount)
    {

        System.gc(); // force garbage collection

        final Activity context = QtNative.activity();

        // Make sure the "noteFiles" directory exist
        File filesDir = new File(context.getExternalFilesDir(null) + "/noteFiles");
        // If the directory cannot be created, the picker is never shown and QML gets no result.
        if (!filesDir.exists())
            if (!filesDir.mkdir())
                return;


        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("video/*");
        // Several videos may come back at once, in ClipData.
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        context.startActivityForResult(pickIntent, PICK_VIDEO_ACTION);
    }

    /**
     * Returns without notifying QML when data is null.
     */
    public static void activityResultPickVideo(Intent data)
    {
        // user cancelled
        if (data == null)
            return;

        String videosListUrl = importVideo(data);

        KSMainActivity.javaShareTextToQML("pickVideo", videosListUrl);
    }


    /**
     * Must equal KSMainActivity.TAKE_VIDEO_ACTION.
     */
    public static final int TAKE_VIDEO_ACTION = 5107900;
    /**
     * File URI of the pending recording; only one can be pending at a time.
     */
    private static Uri mVideoUri;

    public static void takeVideo(String maxPickCount) {
        System.gc(); // force garbage collection

        final Activity context = QtNative.activity();

        String fileName = UUID.randomUUID().toString();

        // Make sure the "noteFiles" directory exist
        File filesDir = new File(context.getExternalFilesDir(null) + "/noteFiles");
        if (!filesDir.exists()) {
            if (!filesDir.mkdir()) return;
        }

        String videoName = filesDir.getAbsolutePath() + "/" +
                fileName + ".mp4";
        File videoFile = new File(videoName);

        // The recorder receives the provider URI so it can write into app storage on N and later.
        mVideoUri = FileProviderUtils.uriFromFile(context, videoFile);

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // keep the plain file uri for reading the result
        mVideoUri = Uri.fromFile(videoFile);

        // The intent already holds the provider URI, so replacing mVideoUri above does not change
        // what the recorder gets.
        context.startActivityForResult(intent, TAKE_VIDEO_ACTION);
    }


    /**
     * The location comes from mVideoUri, because the recorder writes to the EXTRA_OUTPUT file.
     * Nothing is sent when mVideoUri was lost with the process.
     */
    public static void activityResultTakeVideo(Intent data)  {
        if (mVideoUri == null)
            return;
        String videosListUrl = importVideoFromFileUri(mVideoUri);

        KSMainActivity.javaShareTextToQML("takeVideo", videosListUrl);
    }


    private static String importVideo(Intent data) {
        Uri videoUri = data.getData();
        String videoListUrl = "";

        if (data.getClipData() != null)
            videoListUrl = importVideoFromClipData(data);
        else if (videoUri != null)
        {
            if (videoUri.getScheme().equals("file"))
                videoListUrl = importVideoFromFileUri(videoUri);
            else
                videoListUrl = importVideoFromContentUri(videoUri);
        }

        return videoListUrl;
    }

    private static String importVideoFromFileUri(Uri fileUri) {
        ArrayList<Uri> urisList = new ArrayList<Uri>(1);
        urisList.add(fileUri);
        return importVideoFromFileUri(urisList);
    }

    /**
     * Files outside noteFiles are copied in under a new UUID name ending in
     * ".mp4". URIs containing "noteFiles" pass through. A failed copy keeps the original URI. An
     * empty list gives "".
     */
    private static String importVideoFromFileUri(List<Uri> urisList)
    {
        final Activity context = QtNative.activity();

        // the "noteFiles" directory
        File filesDir = new File(context.getExternalFilesDir(null) + "/noteFiles");

        String videosListUrl = "";

        for (int i = 0; i < urisList.size(); i++) {
            String url = urisList.get(i).toString();
            // copy files that are not yet in "noteFiles"
            if (url.indexOf("noteFiles") == -1) {
                String fileName = UUID.randomUUID().toString();
                String extension = ".mp4";

                String pathName = filesDir.getAbsolutePath() + "/" + fileName + extension;
                try {
                    FileProviderUtils.copy(new File(urisList.get(i).getPath()), new File(pathName));

                    // convert path to file url
                    url = Uri.fromFile(new File(pathName)).toString();

                } catch (IOException e) {
                    e.printStackTrace();
                    // keep old uri if failed copying
                    url = urisList.get(i).toString();
                }
            }

            // Decoding first turns escapes such as %20 into real path characters before the path
            // is handed to the thumbnail writer.
            Uri pathUri = Uri.parse(Uri.decode(url));

            // write a thumbnail next to the video
            String videoPath = pathUri.getPath();
            // QML receives only the video URLs; the thumbnail sits at the same path with ".jpg" in
            // place of ".mp4".
            getVideoThumbnail(context, videoPath);

            // "~~~" ends every entry, including the last.
            videosListUrl += url + "~~~";
        }

        return videosListUrl;
    }

    /**
     * Reads the DATA column as a file path, skipping rows whose path is null. A null cursor gives
     * "".
     */
    private static String importVideoFromContentUri(Uri contentUri)
    {
        final Activity context = QtNative.activity();

        String[] proj = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null)
            return "";

        cursor.moveToFirst();

        ArrayList<Uri> pathsList = new ArrayList<Uri>(cursor.getCount());

        // get file paths
        for (int i = 0; i < cursor.getCount(); i++) {
            int columnIndex = cursor.getColumnIndex(proj[0]);
            String filePath = cursor.getString(columnIndex);

            if(filePath != null)
                pathsList.add(Uri.fromFile(new File(filePath)));
            cursor.moveToNext();

        }
        cursor.close();

        return importVideoFromFileUri(pathsList);
    }

    /**
     * Writes a MICRO_KIND frame as JPEG at quality 85, so /x/noteFiles/a.mp4 gets
     * /x/noteFiles/a.jpg. The returned URL is built even when there is no frame or writing fails.
     */
    public static String getVideoThumbnail(Context context, String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);

        // Every ".mp4" in the path is replaced. A path without one gets ".jpg" added, so the video
        // itself is never overwritten.
        String fileName = videoPath.replace(".mp4",".jpg");
        if (fileName.equals(videoPath))
            fileName += ".jpg";
        // no frame, no thumbnail
        if (bitmap != null)
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } catch (IOException e) {
                e.printStackTrace();
            }

        return Uri.fromFile(new File(fileName)).toString();
    }

    /**
     * Each item is resolved to a file path before import; items without one are skipped. An empty
     * ClipData gives "".
     */
    private static String importVideoFromClipData(Intent data)  {
        // multiple selections arrive in clipData instead of the data field
        ClipData clipData = data.getClipData();
        if (clipData.getItemCount() == 0)
            return "";

        // get all the android content:// uris in the clipData
        ArrayList<Uri> videoUris = new ArrayList<Uri>(clipData.getItemCount());
        for (int i = 0; i < clipData.getItemCount(); i++) {
            Uri videoClipDataUri = clipData.getItemAt(i).getUri();
            //Resolve every uri from content:// to file:///
            Uri resolvedUri = resolveUri(videoClipDataUri);

            if (resolvedUri != null)
                videoUris.add(resolvedUri);
        }

        return importVideoFromFileUri(videoUris);
    }



    /**
     * Returns the first row's DATA path as a file URI, an empty URI when the query gives no
     * cursor, or null when there is no row or its path is null.
     */
    private static Uri resolveUri(Uri contentUri) {
        final Activity context = QtNative.activity();

        String[] proj = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null)
            return Uri.parse("");

        boolean hasRow = cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(proj[0]);

        String filePath = hasRow ? cursor.getString(columnIndex) : null;


        cursor.close();

        if (filePath == null)
            return null;
        return Uri.fromFile(new File(filePath));
    }
}
