/*
 * Static helpers around java.io.File for the SDK's directory. getStorageDir picks the base
 * directory, and the other helpers delete, read, write, list and size files by path. A missing
 * file or directory gives a neutral result (false, null, an empty list or 0) instead of an
 * exception. The one exception is readFile, which can throw IOException while reading.
 */
package com.calmerel.lightidlib.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for the SDK's storage directory (configs, captures and log files).
 */
public class FileUtil {

    /**
     * The app's external files directory, or its internal files directory when there is no
     * external storage.
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * @return the file's bytes, or null when it does not exist
     */
    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // The array is sized from the length when the file is opened. The loop is needed because
        // one read may return fewer bytes than asked. It stops early at end of stream, leaving the
        // rest of the array zero.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return data;
    }

    public static boolean writeFile(String dirPath, String fileName, byte[] data) {
        File dir = new File(dirPath);
        // The result is ignored: if the directory can't be made, opening the FileOutputStream
        // fails and writeFile returns false.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.e("writeFile " + fileName + ": " + e);
            return false;
        }
    }

    public static List<String> listFileNames(String dirPath) {
        List<String> names = new ArrayList<>();
        // File.list returns null for a missing path or a non-directory, and that ends as an empty
        // list.
        String[] list = dirPath == null ? null : new File(dirPath).list();
        if (list != null) {
            for (String name : list) {
                names.add(name);
            }
        }
        return names;
    }

    public static long getFileSize(String path) {
        File file = new File(path);
        // Returns 0 both for a missing path and for a directory, so 0 does not tell an empty file
        // from no file.
        return file.isFile() ? file.length() : 0;
    }
}
