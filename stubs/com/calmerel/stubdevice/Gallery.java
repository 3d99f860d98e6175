/*
 * Stand-in for the phone's gallery, its media index (MediaStore, authority "media"), installed by
 * DeviceApplication: it answers queries from the image and video files in the device's shared
 * Pictures and Movies folders (each with its id, path, type, size, dimensions, folder and date, and
 * a video with its duration, read with its dimensions from its mvhd and tkhd boxes, in a table that
 * the query's SQL runs on), opens a listed file by its id, and adds an image that an app inserts (a new
 * file under its RELATIVE_PATH, opened for writing).
 */
package com.calmerel.stubdevice;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Gallery extends ContentProvider {
    private static final String[] FOLDERS = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES};
    /** The files the gallery has listed: a file's id is its place here, plus one. */
    private final List<File> files = new ArrayList<>();
    /** The index as the last query found it. */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, media_type INTEGER,"
                + " _size INTEGER, width INTEGER, height INTEGER, duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        return query(projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(projection, selection, selectionArgs, sortOrder, null);
    }

    private synchronized Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        db.delete("files", null, null);
        List<File> added = new ArrayList<>(); // files new to the gallery get ids in the order they came
        for (String folder : FOLDERS) {
            File[] found = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            for (File f : found == null ? new File[0] : found) {
                if (!files.contains(f)) {
                    added.add(f);
                }
            }
        }
        added.sort(Comparator.comparing(File::lastModified).thenComparing(File::getName));
        files.addAll(added);
        for (File f : files) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.getName()));
            if (!f.isFile() || type == null || !(type.startsWith("image/") || type.startsWith("video/"))) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("_id", files.indexOf(f) + 1);
            row.put("_data", f.getPath());
            row.put("_display_name", f.getName());
            row.put("mime_type", type);
            row.put("media_type", type.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            row.put("_size", f.length());
            row.put("bucket_id", f.getParentFile().getPath().toLowerCase().hashCode());
            row.put("bucket_display_name", f.getParentFile().getName());
            row.put("date_added", f.lastModified() / 1000);
            if (type.startsWith("image/")) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), bounds);
                row.put("width", bounds.outWidth);
                row.put("height", bounds.outHeight);
            } else {
                try (RandomAccessFile video = new RandomAccessFile(f, "r")) {
                    readMovie(video, 0, video.length(), row);
                } catch (IOException e) {
                    // not a movie the scanner can read: listed without duration and size
                }
            }
            db.insert("files", null, row);
        }
        SQLiteQueryBuilder table = new SQLiteQueryBuilder();
        table.setTables("files");
        Cursor rows = table.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
        rows.getCount(); // reads them now, before another query fills the table again
        return rows;
    }

    /**
     * Reads a video's duration (ms) and picture size from its boxes between start and end, as a phone's media scanner
     * does for MP4 and QuickTime (.mov) files, which share them: moov/mvhd's duration over its timescale, and the width
     * and height (16.16 fixed point) of the video track's tkhd, the first with a picture (a sound track's is 0 x 0).
     */
    private static void readMovie(RandomAccessFile in, long start, long end, ContentValues row) throws IOException {
        for (long at = start, size; at + 8 <= end; at += size) {
            in.seek(at);
            size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            long header = 8;
            if (size == 1) { // a 64-bit size follows the type
                size = in.readLong();
                header = 16;
            } else if (size == 0) { // the box runs to the end
                size = end - at;
            }
            if (size < header) {
                throw new IOException("bad box size at " + at);
            }
            String name = new String(type, StandardCharsets.ISO_8859_1);
            if (name.equals("moov") || name.equals("trak")) {
                readMovie(in, at + header, at + size, row);
            } else if (name.equals("mvhd")) {
                boolean wide = in.readInt() >>> 24 == 1; // version 1: 64-bit times and duration
                in.skipBytes(wide ? 16 : 8); // creation and modification times
                long timescale = in.readInt() & 0xffffffffL;
                long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                row.put("duration", duration * 1000 / timescale);
            } else if (name.equals("tkhd") && !row.containsKey("width")) {
                boolean wide = in.readInt() >>> 24 == 1;
                in.skipBytes(wide ? 84 : 72); // times, track id, duration, layer, volume and matrix
                int width = in.readInt() >>> 16;
                int height = in.readInt() >>> 16;
                if (width > 0 && height > 0) {
                    row.put("width", width);
                    row.put("height", height);
                }
            }
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File folder = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        folder.mkdirs();
        files.add(new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get((int) id - 1), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
