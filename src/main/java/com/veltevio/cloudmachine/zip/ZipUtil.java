package com.veltevio.cloudmachine.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a file into a zip archive (a log attached to feedback).
 */
public class ZipUtil {

    /** Writes a zip at zipPath holding the file at srcPath under its own name, replacing any there. */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        InputStream in;
        try {
            in = new FileInputStream(src);
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        try {
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        } finally {
            in.close();
            out.close();
        }
    }
}
