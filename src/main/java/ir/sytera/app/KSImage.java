package ir.sytera.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.qtproject.qt5.android.QtNative;

/**
 * Image picking and capture for the Qt side. Results come back through
 * KSMainActivity.onActivityResult and reach QML as file URLs, each followed by "~~~".
 */
public class KSImage {


    /**
     * Must equal KSMainActivity.PICK_IMAGE_ACTION, which routes the result back here.
     */
    public static final int PICK_IMAGE_ACTION = 609387939;

    public static void pickImage(String maxPickCount)
    {

        System.gc(); // force garbage collection

        final Activity context = QtNative.activity();

        // Make sure the "noteFiles" directory exist
        File filesDir = new File(context.getExternalFilesDir(null) + "/noteFiles");
        // If the directory cannot be created, the picker is never shown and QML gets no result.
        if (!filesDir.exists())
            if (!filesDir.mkdir())
                return;

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Several images may come back at once, in ClipData rather than in getData().
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        context.startActivityForResult(pickIntent, PICK_IMAGE_ACTION);
    }


    /**
     * Returns without notifying QML when data is null. QML gets "" when neither ClipData nor a
     * data URI is present.
     */
    public static void activityResultPickImage(Intent data)
    {
        String imagesListUrl = "";

        // user cancelled
        if (data == null)
            return;

        Uri imageUri = data.getData();

        if (data.getClipData() != null)
            imagesListUrl = importImageFromClipData(data);

        else if (imageUri != null)
        {
            if (imageUri.getScheme().equals("file"))
                imagesListUrl = importImageFromFileUri(imageUri);
            else
                imagesListUrl = importImageFromContentUri(imageUri);
        }


        KSMainActivity.javaShareTextToQML("pickImage", imagesListUrl);
    }



    /**
     * Must equal KSMainActivity.TAKE_PHOTO_ACTION.
     */
    public static final int TAKE_PHOTO_ACTION = 704546632;
    /**
     * File URI of the pending photo, kept between takePhoto and activityResultTakePhoto, so only
     * one capture can be pending at a time.
     */
    private static Uri mPhotoUri;

    public static void takePhoto(String maxPickCount) {
        System.gc(); // force garbage collection

        final Activity context = QtNative.activity();

        String fileName = UUID.randomUUID().toString();

        // Make sure the "noteFiles" directory exist
        File filesDir = new File(context.getExternalFilesDir(null) + "/noteFiles");
        if (!filesDir.exists()) {
            if (!filesDir.mkdir()) return;
        }

        String photoName = filesDir.getAbsolutePath() + "/" +
                fileName + ".jpg";
        File photoFile = new File(photoName);

        // The camera receives the provider URI so it can write into app storage on N and later.
        mPhotoUri = FileProviderUtils.uriFromFile(context, photoFile);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);

        takePhotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


        // keep the plain file uri for reading the result
        mPhotoUri = Uri.fromFile(photoFile);

        // The intent already holds the provider URI, so replacing mPhotoUri above does not change
        // what the camera gets.
        context.startActivityForResult(takePhotoIntent, TAKE_PHOTO_ACTION);
    }


    /**
     * The location comes from mPhotoUri, not from data, because the camera writes to the
     * EXTRA_OUTPUT file. Nothing is sent when mPhotoUri was lost with the process.
     */
    public static void activityResultTakePhoto(Intent data) {
        if (mPhotoUri == null)
            return;
        String imagesListUrl = importImageFromFileUri(mPhotoUri);

        KSMainActivity.javaShareTextToQML("takePhoto", imagesListUrl);
    }



    private static String importImageFromFileUri(Uri fileUri) {
        ArrayList<Uri> urisList = new ArrayList<Uri>(1);
        urisList.add(fileUri);
        return importImageFromFileUri(urisList);
    }

    /**
     * Copies each file into noteFiles under a new UUID name ending in ".jpg". URIs already
     * containing "noteFiles", such as a fresh capture, pass through without copying. An empty list
     * gives "".
     */
    private static String importImageFromFileUri(ArrayList<Uri> urisList) {
        final Activity context = QtNative.activity();

        // the "noteFiles" directory
        File filesDir = new File(context.getExternalFilesDir(null) + "/noteFiles");

        String imagesListUrl = "";

        for (int i = 0; i < urisList.size(); i++) {
            String url = urisList.get(i).toString();
            // copy files that are not yet in "noteFiles"
            if (url.indexOf("noteFiles") == -1) {
                String fileName = UUID.randomUUID().toString();
                String extension = ".jpg";

                String pathName = filesDir.getAbsolutePath() + "/" +
                        fileName + extension;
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

            // "~~~" ends every entry, including the last.
            imagesListUrl += url + "~~~";
        }

        return imagesListUrl;
    }

    /**
     * Reads the DATA column as a file path, skipping rows whose path is null. A null cursor gives
     * "".
     */
    private static String importImageFromContentUri(Uri contentUri) {
        final Activity context = QtNative.activity();

        String[] proj = {MediaStore.Files.FileColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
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

        return importImageFromFileUri(pathsList);
    }

    /**
     * Each item is resolved to a file path before import; items without one are skipped. An empty
     * ClipData gives "".
     */
    private static String importImageFromClipData(Intent data) {
        // multiple selections arrive in clipData instead of the data field
        ClipData clipData = data.getClipData();
        if (clipData.getItemCount() == 0)
            return "";

        // get all the android content:// uris in the clipData
        ArrayList<Uri> imageUris = new ArrayList<Uri>(clipData.getItemCount());
        for (int i = 0; i < clipData.getItemCount(); i++) {
            Uri imageClipDataUri = clipData.getItemAt(i).getUri();

            //Resolve every uri from content:// to file:///
            Uri resolvedUri = resolveUri(imageClipDataUri);

            if (resolvedUri != null)
                imageUris.add(resolvedUri);
        }

        return importImageFromFileUri(imageUris);
    }


    /**
     * Returns the first row's DATA path as a file URI, an empty URI when the query gives no
     * cursor, or null when there is no row or its path is null.
     */
    private static Uri resolveUri(Uri contentUri) {

        final Activity context = QtNative.activity();

        String[] proj = {MediaStore.Files.FileColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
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
