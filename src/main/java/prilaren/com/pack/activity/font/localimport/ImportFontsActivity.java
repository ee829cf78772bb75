/*
 * Chooses one of two paths at creation. Without file-path access it launches the system document
 * picker at once and relays the picked Uri. With that access, a background thread walks external
 * storage for font files and the UI thread then lists their names in a plain ListView. Both paths
 * end in finishWith, which returns the font and its name as RESULT_OK. A cancelled or empty pick
 * returns RESULT_CANCELED with no extras.
 */
package prilaren.com.pack.activity.font.localimport;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;

/**
 * Picks a font file to import and returns it to the caller:
 * "extra_select_font" = a file path where paths can be read (FeatureFlags.canReadFilePath), else a
 * content Uri from the system picker; "extra_select_font_file_name" = the file's name.
 * Where paths can be read, the font files (.ttf/.otf) on the shared storage are listed.
 */
public class ImportFontsActivity extends Activity {

    /**
     * Request code for the system picker; onActivityResult ignores every other code.
     */
    private static final int PICK_REQUEST = 1;
    /**
     * The root is depth 0, so files in the root and in folders up to four levels below it are
     * listed, and deeper folders are not entered.
     */
    private static final int MAX_DEPTH = 4;

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImportFontsActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!FeatureFlags.canReadFilePath()) {
            // No content view is set on this path: the activity shows nothing and waits for the
            // picker's result.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"font/ttf", "font/otf", "application/x-font-ttf", "application/x-font-otf", "application/octet-stream"});
            startActivityForResult(intent, PICK_REQUEST);
            return;
        }
        ListView listView = new ListView(this);
        setContentView(listView);
        List<File> fonts = new ArrayList<>();
        // The scan runs off the UI thread and fills fonts there; the list is read only inside
        // runOnUiThread, after the scan has finished.
        ThreadUtil.execute(() -> {
            findFonts(Environment.getExternalStorageDirectory(), 0, fonts);
            runOnUiThread(() -> {
                // The user may have left during the scan, and a finishing activity gets no
                // adapter.
                if (isFinishing()) return;
                List<String> names = new ArrayList<>();
                for (File f : fonts) names.add(f.getName());
                listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
                // names was built from fonts in the same order, so position indexes both lists and
                // fonts.get(position) is the tapped file.
                listView.setOnItemClickListener((parent, view, position, id) ->
                        finishWith(fonts.get(position).getAbsolutePath(), fonts.get(position).getName()));
            });
        });
    }

    private static void findFonts(File dir, int depth, List<File> out) {
        // listFiles returns null for a folder that cannot be read, and such a folder is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // Folders whose names start with a dot are not entered.
                if (depth < MAX_DEPTH && !f.getName().startsWith(".")) findFonts(f, depth + 1, out);
            } else {
                // Lowercased so that names such as FONT.TTF also match.
                String name = f.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) out.add(f);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) return;
        // A cancel, missing data or a missing Uri all end with RESULT_CANCELED and no extras.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri uri = data.getData();
        // The Uri string is returned as the font; the name may be null if the query found none.
        finishWith(uri.toString(), queryName(uri));
    }

    private String queryName(Uri uri) {
        // Only DISPLAY_NAME is requested, and try-with-resources closes the cursor even when
        // reading it throws.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
            // no name: the caller makes one up
        }
        // Reached when the cursor is null or empty, or the query threw.
        return null;
    }

    private void finishWith(String font, String fileName) {
        Intent result = new Intent();
        result.putExtra("extra_select_font", font);
        result.putExtra("extra_select_font_file_name", fileName);
        setResult(RESULT_OK, result);
        finish();
    }
}
