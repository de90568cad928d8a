/*
 * Helpers for moving photo data between files, Base64 strings and the network. fileToBase64 and
 * base64ToFile convert whole files, and zipImage rewrites a photo in place at a smaller size. post
 * sends fields and files as one multipart/form-data upload over HttpURLConnection. I/O errors are
 * logged rather than thrown; post reports them as -1 and byte2File still returns the File.
 */
package cn.evralin.wugb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class ImageUtil {
    private static final String TAG = ImageUtil.class.getSimpleName();
    /**
     * Longest-side limit in pixels, used both to pick the decode sample size and for the final
     * scaling.
     */
    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 70;

    public static void base64ToFile(String base64, String path) {
        // A malformed Base64 string makes Base64.decode throw IllegalArgumentException, which is
        // not caught here.
        byte2File(Base64.decode(base64, Base64.DEFAULT), path);
    }

    /** Returns null when the file cannot be read. */
    public static String fileToBase64(String path) {
        try {
            InputStream in = new FileInputStream(path);
            // The buffer is sized from the file length up front; the int cast limits this to files
            // under 2 GB.
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
            // DEFAULT output contains line breaks every 76 characters.
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            LogUtil.e(TAG, "fileToBase64 " + path, e);
            return null;
        }
    }

    public static File byte2File(byte[] data, String path) {
        File file = new File(path);
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "byte2File " + path, e);
        }
        // Returned whether or not the write succeeded.
        return file;
    }

    /** Shrinks the JPEG at path in place: longest side at most 1024 px, quality 70. */
    public static void zipImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass reads only the dimensions and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the power-of-two sample while one more halving would still leave the longest
        // side at least 1024; e.g. 4000 px: 4000/2=2000 passes, 4000/4=1000 fails, so sample 2
        // decodes at 2000 and the scaling below brings it to 1024.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // An unreadable or non-image file leaves the original untouched.
        if (bitmap == null) {
            return;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            // Keeps the aspect ratio: a 2000x1500 decode scales by 0.512 to 1024x768.
            float scale = (float) MAX_SIDE / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try {
            // Overwrites the source file, and the output is always JPEG whatever the input format
            // was.
            OutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "zipImage " + path, e);
        }
    }

    /**
     * Uploads params as form fields and files as file parts (field name = map key) in one
     * multipart/form-data POST. Blocks; call off the main thread. Returns the HTTP status, or -1
     * when the request could not be made.
     */
    public static int post(String url, Map<String, ?> params, Map<String, File> files) {
        // Boundary built from the current time in milliseconds.
        String boundary = "----wugb" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Opening the output stream connects, so the method and headers must be set before
            // this.
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, ?> param : params.entrySet()) {
                if (param.getValue() == null) continue; // as the JSON requests, an unset field is left out
                // Each field is written as the value's toString, encoded as UTF-8.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                // Content type guessed from the file name's extension, falling back to
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file.getValue());
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // CRLF ends the file part before the next boundary.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter with two trailing dashes ends the body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Waits for the server's status; a non-2xx code is returned as is, not treated as an
            // error.
            int code = conn.getResponseCode();
            conn.disconnect();
            LogUtil.i(TAG, "post " + url + " -> " + code);
            return code;
        } catch (IOException e) {
            LogUtil.e(TAG, "post " + url, e);
            return -1;
        }
    }
}
