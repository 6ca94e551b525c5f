/*
 * Bitmap file helpers through which the screens pass images. saveToInternalStorage writes PNGs
 * into the app-private "DocScanner" folder and returns the folder, readBitmap decodes a content or
 * file Uri, and readPng turns an image into the PNG bytes stored as pages. getUri combines saving
 * with building a file Uri.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Writes the bitmap as result_img.png in the app's private files, not the cache that
     * ResultActivity.onDestroy empties, and returns its file Uri.
     */
    public static Uri getUri(Context context, Bitmap bitmap) {
        return Uri.fromFile(new File(saveToInternalStorage(context, bitmap, "result_img.png"), "result_img.png"));
    }

    /**
     * Writes the bitmap as a PNG named fileName in the private "DocScanner" folder, where the
     * screens pass images to each other, and returns the folder's path.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmap, String fileName) {
        File directory = context.getDir("DocScanner", Context.MODE_PRIVATE);
        // The same name overwrites the previous file; a failed write is only logged, and the
        // folder path is still returned.
        try (FileOutputStream out = new FileOutputStream(new File(directory, fileName))) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Returns null when the image cannot be opened or decoded.
     */
    public static Bitmap readBitmap(Context context, Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode; a stream that cannot be opened
            // throws and also ends in null.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The PNG bytes of the image at uri, as the database stores pages.
     */
    public static byte[] readPng(Context context, Uri uri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Any source format is re-encoded, so stored pages are always PNG.
        readBitmap(context, uri).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
