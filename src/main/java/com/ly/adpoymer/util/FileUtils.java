/*
 * Reads, deletes and writes files named by paths relative to the external storage root. The root
 * is fixed when each instance is built. write2SDFromInput copies a stream into a file it creates,
 * making the folders it needs.
 */
package com.ly.adpoymer.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the external storage, named by paths relative to its root.
 */
public class FileUtils {

    /**
     * Taken once per instance, with a trailing slash so that relative names can be appended
     * directly.
     */
    private String sdPath = Environment.getExternalStorageDirectory() + "/";

    /**
     * Hands the call to ProjectUtil and lets its exceptions through.
     */
    public static long getFileSizes(File f) throws Exception {
        return ProjectUtil.getFileSizes(f);
    }

    /**
     * fileName is taken relative to the storage root; a leading slash would give a double slash.
     */
    public boolean isFileExist(String fileName) {
        return new File(sdPath + fileName).exists();
    }

    /**
     * Unlike the other methods, this takes a File as it is, not a name relative to the storage
     * root.
     */
    public boolean DeleteFile(File file) {
        return file.delete();
    }

    /**
     * Writes the stream to path/fileName under the storage root; null when it cannot.
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        // Returns before creating any folder, so a null stream leaves the disk unchanged.
        if (input == null) {
            return null;
        }
        File dir = new File(sdPath + path);
        // The result is ignored. If the folder cannot be made, FileOutputStream throws an
        // IOException and the method returns null.
        dir.mkdirs();
        File file = new File(dir, fileName);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // Copies in 4096-byte chunks, writing only the count each read returns.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (IOException e) {
            LogUtil.e("write2SDFromInput " + e);
            // The file may already exist on disk with part of the data; only the returned
            // reference is cleared.
            file = null;
        } finally {
            // Only the output stream is closed here. The input stays open, and closing it is the
            // caller's job.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
