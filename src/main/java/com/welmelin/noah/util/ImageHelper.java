/*
 * Copies an image file into the public Pictures directory and asks the media scanner to index the
 * copy so it appears in the gallery. The result goes to the single static Callback set by
 * setCallback. With no callback set, a failure is only logged and an empty url is ignored.
 */
package com.welmelin.noah.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ImageHelper {
    private static ImageHelper.Callback callback;
    public interface Callback {
        void onSuccess();
        void onFailure(String errMsg);
    }

    public static void shareToSystemAlbum(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Date now = new Date();
                File sourceFile = new File(url);
                // A millisecond timestamp is put in front of the source name so repeated shares
                // don't overwrite each other; e.g. time 1234 and photo.png give 1234photo.png.
                String albumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + now.getTime() +sourceFile.getName();
                File albumFile = new File(albumPath);
                copy(sourceFile, albumFile);
                // Scanning runs asynchronously, so onSuccess is called once the copy ends, before
                // indexing has finished.
                MediaScannerConnection.scanFile(context, new String[]{albumPath}, null, null);
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch(Exception e) {
                Log.e("probe", "shareToSystemAlbum", e);
                if (callback != null) {
                    callback.onFailure("Exception:" + e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure("The share image url is empty");
            }
        }
    }

    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; try-with-resources closes both
            // streams even when a read or write throws.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    public static void setCallback(Callback callback) {
        ImageHelper.callback = callback;
    }

}
