/*
 * Reads files and streams whole into memory: readBytes drains a stream in 8 KB chunks,
 * loadFileAsBytes opens a file around it and closes it again, and loadFileAsString decodes those
 * bytes as UTF-8.
 */
package com.sollario.utilities;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManipUtils {

    /** The UTF-8 text of the file at path. */
    public static String loadFileAsString(Context context, String path) throws IOException {
        return new String(loadFileAsBytes(path), "UTF-8");
    }

    public static byte[] loadFileAsBytes(String path) throws IOException {
        // Try-with-resources closes the file even when reading throws.
        try (InputStream in = new FileInputStream(path)) {
            return readBytes(in);
        }
    }

    /** Everything left in the stream; the caller closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 8 KB per read; the output grows as needed, so the whole content must fit in memory.
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 only at end of stream, so an empty stream gives an empty array.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
