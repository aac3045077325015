/*
 * Copies a file through NIO channels and looks up a MIME type for a Uri: content URIs ask the
 * ContentResolver, and other URIs go by the lowercased extension of the Uri string.
 */
package app.prefs;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    public static void copyFile (File src, File dst) throws IOException {
        // dst needs a parent path, because getParentFile returns null for a bare file name and
        // this call would then throw.
        if(!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();
        if(!dst.exists())
            dst.createNewFile();

        FileChannel inchannel = null;
        FileChannel outchannel = null;

        try {
            inchannel = new FileInputStream(src).getChannel();
            outchannel = new FileOutputStream(dst).getChannel();

            outchannel.transferFrom(inchannel, 0, inchannel.size());
        }
        finally {
            // Each channel is closed in finally even after a failed copy, and if opening the
            // output throws, the input that is already open is still closed.
            if(inchannel != null)
                inchannel.close();
            if(outchannel != null)
                outchannel.close();
        }
    }

    public static String getMimeType(Uri uri, Context context) {

        // content URI
        if ("content".equals(uri.getScheme())) {
            ContentResolver cR = context.getContentResolver();
            return cR.getType(uri);
        }
        // 文件路径
        else {
            String suffix = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // get mime info
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
        }
    }
}
