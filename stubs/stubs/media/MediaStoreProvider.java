// Stand-in (stubs/) for the device's media store, for the start and tests only; see the README.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media store, for the start and the tests only: it is never in the
 * app's manifest. Register it for MediaStore.AUTHORITY after setFolder. It answers queries on
 * MediaStore.Images.Media and MediaStore.Audio.Media (the table, or one row by its id) from
 * in-memory SQLite tables filled from the image and audio files under that folder; a file's
 * folder is its bucket. Selection, arguments and sort order go to SQLite as given.
 */
public class MediaStoreProvider extends ContentProvider {
    private static File sFolder;

    private SQLiteDatabase mDb;

    public static void setFolder(File folder) {
        sFolder = folder;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT,"
                + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER)");
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                + " artist TEXT, duration INTEGER)");
        if (sFolder != null) {
            addFiles(sFolder);
        }
        return true;
    }

    private void addFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.US);
            String ext = name.substring(name.lastIndexOf('.') + 1);
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")) {
                values.put("mime_type", "image/" + (ext.equals("jpg") ? "jpeg" : ext));
                values.put("bucket_id", String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.US).hashCode()));
                values.put("bucket_display_name", folder.getName());
                values.put("datetaken", file.lastModified());
                mDb.insert("images", null, values);
            } else if (ext.equals("wav")) {
                values.put("title", file.getName().substring(0, file.getName().lastIndexOf('.')));
                values.put("duration", wavDurationMs(file));
                mDb.insert("audio", null, values);
            }
        }
    }

    /**
     * The length of the sound after the 44-byte header, from the header's byte rate.
     */
    private static long wavDurationMs(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(28);
            int byteRate = Integer.reverseBytes(raf.readInt());
            return byteRate > 0 ? (raf.length() - 44) * 1000 / byteRate : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table = segments.contains("images") ? "images" : segments.contains("audio") ? "audio" : null;
        if (table == null) {
            return null;
        }
        String last = uri.getLastPathSegment();
        if (!"media".equals(last)) {
            List<String> args = new ArrayList<>();
            args.add(last);
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            selection = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args.toArray(new String[0]);
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
