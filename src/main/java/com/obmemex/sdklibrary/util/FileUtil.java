/*
 * Reads and writes whole text files by path in a charset the caller names, logging any failed I/O
 * through HTLog instead of throwing it.
 */
package com.obmemex.sdklibrary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The whole file as text, or "" when it is missing or cannot be read.
     */
    public static String readString(String path, String charset) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length seen before reading, so a file that grows
            // meanwhile is read only up to that size.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                // A read may return fewer bytes than asked, so the loop repeats; -1 means the file
                // ended early, and the text keeps only what arrived.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so that case also ends in "".
            return new String(data, 0, read, charset);
        } catch (IOException e) {
            HTLog.e("readString " + path + " : " + e);
            return "";
        }
    }

    /**
     * Replaces the file's content with the text.
     */
    public static void writeString(String path, String text, String charset) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(charset));
        } catch (IOException e) {
            HTLog.e("writeString " + path + " : " + e);
        }
    }
}
