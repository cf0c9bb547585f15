/*
 * Stream helpers that read a whole stream into a String, copy bytes between streams and files in
 * 4096-byte chunks, write a String's bytes, and close quietly. The file-based copy overloads own
 * the streams they open and close them in finally. Streams passed in by the caller are left open,
 * except in read, which closes the reader it wraps around the input stream and with it that
 * stream.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

@SuppressWarnings("unused")
public abstract class IOUtil {
    private final static String TAG = IOUtil.class.getSimpleName();

    public static String read(InputStream i) throws IOException {
        InputStreamReader isReader = null;
        try {
            // No charset is given, so bytes are decoded with the platform default charset.
            isReader = new InputStreamReader(i);
            StringBuilder sb = new StringBuilder();
            char cbuf[] = new char[1024];
            int readCount = 0;
            // read returns -1 only at end of stream, and each chunk of up to 1024 chars is
            // appended, e.g. 2500 chars arrive as 1024, 1024 and 452.
            while ((readCount = isReader.read(cbuf)) != -1) {
                sb.append(cbuf, 0, readCount);
            }
            return sb.toString();
        } finally {
            close(isReader);
        }
    }

    public static void copy(InputStream isCopy, OutputStream osPaste)
            throws IOException {
        int bytesRead;
        byte[] buffer = new byte[4096];
        // The last, partial buffer is written with its exact count, so bytes left over from
        // earlier reads are not written again.
        while ((bytesRead = isCopy.read(buffer)) != -1) {
            osPaste.write(buffer, 0, bytesRead);
        }
    }

    public static void copy(File fileToCopy, OutputStream osPaste)
            throws IOException {
        BufferedInputStream bisFile = null;
        try {
            bisFile = new BufferedInputStream(new FileInputStream(fileToCopy));
            copy(bisFile, osPaste);
        } finally {
            close(bisFile);
        }
    }

    public static void copy(InputStream i, File destFile) throws IOException {
        BufferedOutputStream bosOfDestFile = null;
        try {
            // FileOutputStream creates destFile or truncates it if it already exists.
            bosOfDestFile = new BufferedOutputStream(new FileOutputStream(
                    destFile));
            copy(i, bosOfDestFile);
        } finally {
            // Closing the buffered stream first flushes its buffered bytes into the file.
            close(bosOfDestFile);
        }
    }

    public static void copy(String data, OutputStream os) throws IOException {
        // getBytes uses the platform default charset, and os is neither flushed nor closed here.
        os.write(data.getBytes());
    }

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ex) {
                // Close failures are logged as warnings and swallowed, so this can run in finally
                // blocks without hiding the exception already in flight.
                Log.w(TAG, "", ex);
            }
        }
    }
}
