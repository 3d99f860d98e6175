package com.calmerel.lightidlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of log entries in one file (serialised), for upload once the network is back.
 */
public class LogFileStore {

    /**
     * Adds the entries to those already in the file.
     */
    public static synchronized void appendLogs(File file, List<?> logs) {
        List<Object> all = new ArrayList<>(LogFileStore.<Object>readLogs(file));
        all.addAll(logs);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(all);
        } catch (IOException e) {
            Logger.e("appendLogs " + file + ": " + e);
        }
    }

    /**
     * @return the entries in the file, empty when it is missing or unreadable
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> List<T> readLogs(File file) {
        if (file == null || !file.isFile() || file.length() == 0) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.e("readLogs " + file + ": " + e);
            return new ArrayList<>();
        }
    }
}
