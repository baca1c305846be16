/*
 * Stand-in for the aFileChooser library's FileUtils, which no registry serves here.
 * File helpers for the upload screen: the intent that lets the user pick any openable file, the
 * local path or File behind a picked "file" Uri (null for other schemes, which the caller then
 * reads through the content resolver), and the MIME type guessed from a file name's extension.
 */
package fileutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static String getPath(Context context, Uri uri) {
        if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path != null ? new File(path) : null;
    }

    /**
     * Unknown or missing extensions give "application/octet-stream".
     */
    public static String getMimeTypeForName(String name) {
        String type = null;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return type != null ? type : "application/octet-stream";
    }

    public static String getMimeType(File file) {
        return getMimeTypeForName(file.getName());
    }
}
