/*
 * Maps an image Uri to a readable File, or throws FileNotFoundException with the Uri as its
 * message.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Turns a picked image's Uri back into its local file.
 */
public class FileUtils {

    /**
     * The file behind a file:// Uri (the image picker's copies are saved as such). Throws when
     * the Uri is not a file Uri or the file cannot be read, so the caller can skip that image.
     */
    public static File fromUri(Context context, Uri uri) throws FileNotFoundException {
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        if (file == null || !file.canRead()) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return file;
    }
}
