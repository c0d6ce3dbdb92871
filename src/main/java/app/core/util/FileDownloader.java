package app.core.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the body of a GET request to a file. Runs on the caller's (background) thread.
 */
public class FileDownloader {

    /**
     * A failed download is only logged; the file then holds whatever was written so far.
     */
    public static void download(String url, File out) {
        try {
            InputStream in = new URL(url).openStream();
            OutputStream file = new FileOutputStream(out);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                file.write(buffer, 0, read);
            }
            file.close();
            in.close();
        } catch (IOException e) {
            Log.e("FileDownloader", "download: " + e.getMessage());
        }
    }
}
