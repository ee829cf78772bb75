/*
 * A fake MediaStore content provider for Robolectric tests that answers any query with one row per
 * registered picture path, ignoring the uri, selection, arguments and sort order. of() replaces
 * the shared path list and then registers the provider under the MediaStore authority, so queries
 * made after it see those paths. query builds a MatrixCursor in the caller's projection order. The
 * write methods change nothing and report no rows.
 */
package prilaren.com.pack.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's photo library for the picker screens: MediaStore rows for the pictures given. */
public class PhotoLibrary extends ContentProvider {
    /**
     * Static, so the list set by of() is what every later query reads until of() is called again.
     */
    private static final List<String> PHOTOS = new ArrayList<>();

    /** Puts these picture files in the library (newest last) and registers it. */
    static void of(String... paths) {
        // Clearing first keeps pictures from an earlier test out of this library.
        PHOTOS.clear();
        for (String p : paths) PHOTOS.add(p);
        Robolectric.setupContentProvider(PhotoLibrary.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = 0; i < PHOTOS.size(); i++) {
            String p = PHOTOS.get(i);
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                switch (projection[k]) {
                    case MediaStore.Images.Media.DATA: row[k] = p; break;
                    // The text after the last slash: "/a/b.jpg" gives "b.jpg", and a path with no
                    // slash gives the whole path, because -1 + 1 is 0.
                    case MediaStore.Images.Media.DISPLAY_NAME: row[k] = p.substring(p.lastIndexOf('/') + 1); break;
                    // Row index plus 100 as a string: the first row gets "100" and the third
                    // "102", so rows differ in these columns.
                    default: row[k] = String.valueOf(100 + i);   // size, dates
                }
            }
            c.addRow(row);
        }
        return c;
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
    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues v, String s, String[] a) {
        return 0;
    }
}
