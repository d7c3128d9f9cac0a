/*
 * Reads the bytes of one file through FileUtil and decodes them as UTF-8; open only wraps the
 * file, so nothing is read until readText, which can be called again.
 */
package com.veltevio.cloudmachine.fileio;

import java.io.File;
import java.io.IOException;

import com.veltevio.cloudmachine.util.FileUtil;

/**
 * Reads a whole file as UTF-8 text.
 */
public class FileContentReader {
    private final File file;

    private FileContentReader(File file) {
        this.file = file;
    }

    public static FileContentReader open(File file) {
        return new FileContentReader(file);
    }

    public String readText() throws IOException {
        return new String(FileUtil.readBytes(file.getPath()), "UTF-8");
    }
}
