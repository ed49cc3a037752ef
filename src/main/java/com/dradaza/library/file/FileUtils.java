/*
 * Writes a whole string to a path, replacing what was there, and reads a whole file back into a
 * string, both as UTF-8. Neither method throws: IO failures are printed and turned into false or
 * "". Text written by writeString reads back unchanged through readString.
 */
package com.dradaza.library.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole text files as UTF-8.
 */
public class FileUtils {

    /**
     * Creates the parent directories when missing. Returns false when the file can't be written.
     */
    public static boolean writeString(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Short-circuit order matters here. mkdirs runs only when the parent is missing, and a
        // failed mkdirs returns before any stream is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file on open, so the old content is already
            // gone even if the write that follows fails.
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // out stays null when the constructor throws, so close is only tried on a stream that
            // was actually opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "" when the file does not exist or can't be read.
     */
    public static String readString(String path) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so either case returns ""
        // without opening anything.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded once, after all reads. A multi-byte character split across two
            // 8192-byte reads is therefore still joined correctly.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
