/*
 * Reads and writes whole files by path, creating missing parent folders before writing. Saves
 * bitmaps, picking the image format from the file name.
 */
package com.veltevio.cloudmachine.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean mkdirs(String path) {
        return new File(path).mkdirs();
    }

    public static boolean deleteFile(String path) {
        // A null path returns false instead of failing; delete also returns false when the file is
        // missing.
        return path != null && new File(path).delete();
    }

    public static byte[] readBytes(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of file; the stream is closed in
            // finally even when reading throws.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Writes data to path, replacing the file and creating missing folders.
     */
    public static void writeBytes(byte[] data, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // A failure to create the folders is not reported here; opening the FileOutputStream below
        // then throws.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Saves the bitmap as PNG for a .png file, else as JPEG; false if it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The check ignores case, so "photo.PNG" is saved as PNG; any other name, such as one
        // ending ".webp", is written as JPEG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // An IOException from opening or closing the stream returns false, even after compress
            // succeeded.
            return false;
        }
    }
}
