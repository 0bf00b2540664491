/*
 * Turns app files into URIs other apps can open, attaches them to intents, and copies files. From
 * Android N on, uriFromFile and the File overload of setIntentDataAndType use a content URI from
 * the FileProvider whose authority is the package name plus ".fileprovider", and grant the
 * receiver read access, plus write access when asked. Earlier versions get a plain file URI and no
 * grant.
 */
package ir.sytera.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileProviderUtils {
    public static Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    file
            );
        else
            return Uri.fromFile(file);
    }

    public static void setIntentDataAndType(Activity activity, Intent intent, String type, File file, boolean writeAccess) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(
                    uriFromFile(activity, file),
                    type
            );
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAccess)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else
            intent.setDataAndType(Uri.fromFile(file), type);
    }

    /**
     * The given URI is set unchanged on both branches; only the permission flags depend on the
     * version.
     */
    public static void setIntentDataAndType(Context context, Intent intent, String type, Uri uri, boolean writeAccess) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (writeAccess)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(uri, type);
        }
    }

    public static void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // FileOutputStream has already created or truncated dst, and closing both streams at
            // the end of the try also closes their channels.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

}
