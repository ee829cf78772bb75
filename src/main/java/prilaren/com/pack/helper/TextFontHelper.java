/*
 * Manages the fonts offered for text editing. There is a bundled catalog read from an asset config
 * file, plus fonts the user imported from device paths, and the imported list is kept as JSON in a
 * cache config directory. loadLocalConfig runs at most once: it fills both lists, orders the
 * catalog by the current app language, and then schedules a background pass that deletes cached
 * font files the catalog no longer names. findFont and checkFontStatus decide whether a font is
 * usable as is or needs downloading; downloadFont and downloadFonts fetch missing ones one at a
 * time through DownloadManager, and createTypeface builds a Typeface with several fallbacks.
 */
package prilaren.com.pack.helper;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.text.TextFontItem;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

public class TextFontHelper {

    /**
     * Eagerly created shared instance; the constructor is private, so this is the only one.
     */
    public static TextFontHelper instance = new TextFontHelper();
    private TextFontHelper() { }

    /**
     * Set at the end of loadLocalConfig even when loading threw, so a failed load is never retried
     * and the lists stay as far as they got.
     */
    private volatile boolean loaded = false;

    private List<TextFontItem> fontList = new ArrayList<>();
    private List<TextFontItem> userFontList = new ArrayList<>();
    /**
     * -1 means the config has not been loaded yet; hasLuck uses that to trigger loadLocalConfig
     * and then compares the value with 100.
     */
    private int luckNumber = -1;
    private final String luckNumberKey = "userImportFontLuckNumber";
    private final String userFontsFileName = "user_import_fonts.json";
    private final String luckFileName = "user_luck.json";
    /**
     * Holds the newest user-font snapshot waiting to be written. Each save takes it and leaves
     * null, so when several saves are queued the first one writes the latest list and the others
     * find null and return.
     */
    private final AtomicReference<List<TextFontItem>> pendingUserFonts = new AtomicReference<>();
    /**
     * Serialises the worker threads that write the user-font file, so two writes never interleave.
     */
    private final Object userFontsSaveLock = new Object();

    /**
     * Fonts sort by ascending languageOrder rank. The default font sorts before all others.
     */
    private void sortFontList() {
        // Default gets rank -1 and every other font gets its languageOrder rank. Equal ranks
        // compare as 0, and Collections.sort is stable, so fonts with the same rank keep their
        // catalog order. Example with language 1: a flag-2 font ranks 1 and a flag-0 font ranks 2,
        // so the flag-2 font comes first.
        Collections.sort(fontList, new Comparator<TextFontItem>() {
            @Override
            public int compare(TextFontItem o1, TextFontItem o2) {
                if (o1.name.equals(defaultFontName) && o2.name.equals(defaultFontName)) {
                    return 0;
                } else {
                    int authoritativeLanguage = o1.name.equals(defaultFontName) ? -1 : languageOrder(o1.fontLanguageFlag());
                    int otherLanguage = o2.name.equals(defaultFontName) ? -1 : languageOrder(o2.fontLanguageFlag());
                    if (authoritativeLanguage == otherLanguage) {
                        return 0;
                    }
                    return authoritativeLanguage > otherLanguage ? 1 : -1;
                }
            }
        });
    }

    // 根据当前语言决定字体语言分组的排序位置
    private int languageOrder(int fontLanguageFlag) {
        int language = FeatureFlags.getLanguage();
        // Languages 1, 2 and 8 or 9 each put their own flag at rank 0. A flag not listed under the
        // current language breaks out to the shared table below.
        switch (language) {
            case 1:
                if (fontLanguageFlag == 0) {
                    return 2;
                }
                if (fontLanguageFlag == 1) {
                    return 0;
                }
                if (fontLanguageFlag == 2) {
                    return 1;
                }
                if (fontLanguageFlag == 8) {
                    return 3;
                }
                break;
            case 2:
                if (fontLanguageFlag == 0) {
                    return 2;
                }
                if (fontLanguageFlag == 1) {
                    return 1;
                }
                if (fontLanguageFlag == 2) {
                    return 0;
                }
                if (fontLanguageFlag == 8) {
                    return 3;
                }
                break;
            case 8:
            case 9:
                if (fontLanguageFlag == 0) {
                    return 1;
                }
                if (fontLanguageFlag == 1) {
                    return 3;
                }
                if (fontLanguageFlag == 2) {
                    return 2;
                }
                if (fontLanguageFlag == 8) {
                    return 0;
                }
                break;
        }
        // Reached for any other language or an unlisted flag: flag 1 ranks 3, flag 2 ranks 2, flag
        // 8 ranks 1, and any other flag ranks 0, so it sorts right after Default.
        if (fontLanguageFlag == 1) {
            return 3;
        }
        else if (fontLanguageFlag == 2) {
            return 2;
        }
        else if (fontLanguageFlag == 8) {
            return 1;
        }
        return 0;
    }

    private void postClearUnlistedFonts() {
        // Runs on a worker thread and reads fontList there, which is why loadLocalConfig schedules
        // it only after the catalog is filled.
        ThreadUtil.execute(this::deleteUnlistedFontFiles);
    }

    /**
     * Only catalog entries count. Downloaded catalog fonts are saved in this directory under their
     * item.file names, so they survive, and any other file is deleted. Any error, including a
     * directory that can't be listed, is logged and stops the pass.
     */
    private void deleteUnlistedFontFiles() {
        try {
            String cacheDirPath = FileUtils.getCacheDirPath(".font");
            File root = new File(cacheDirPath);
            String[] fileNames = root.list();
            for (int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];
                boolean in = false;
                for (int j = 0; j < fontList.size(); j++) {
                    String file = fontList.get(j).file;
                    if (fileName.equals(file)) {
                        in = true;
                        break;
                    }
                }

                if (!in) {
                    File file = new File(root, fileName);
                    file.delete();
                    Log.e("clearNotInConfigFont", "name=" + fileName);
                }
            }
        } catch (Throwable error) {
            Log.e("TextFontHelper", "clearNotInConfigFont: " + error);
        }
    }

    /**
     * Returns a path ending in a separator, creating the directory if it is absent. createTypeface
     * looks here when an imported font's own path no longer loads.
     */
    public static String getImportFontDir() {
        String path = FileUtils.getExternalFilesDirPath("PicsKit") + File.separator
                + ".importFont" + File.separator;
        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    /*子线程同步方法 */
    public synchronized void saveUserFontsAsync() {
        // The copy is taken under this object's monitor, so adds or removes made after this call
        // don't change what gets written.
        pendingUserFonts.set(new ArrayList<>(userFontList));
        ThreadUtil.execute(this::saveUserFonts);
    }

    private void saveUserFonts() {
        synchronized (userFontsSaveLock) {
            try {
                // Taking the snapshot and clearing it in one step lets a later queued save skip
                // the write when an earlier one already wrote the newest list.
                List<TextFontItem> snapshot = pendingUserFonts.getAndSet(null);
                if (snapshot == null) {
                    return;
                }
                // The whole list is written as one JSON array and replaces the file's previous
                // contents.
                String data = ((JSONArray) JSON.toJSON(snapshot)).toJSONString();
                String saveName = FileUtils.getCacheDirPath(".config") + userFontsFileName;
                File saveFile = new File(saveName);
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }

                FileOutputStream stream = new FileOutputStream(saveFile);
                try {
                    stream.write(data.getBytes());
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                LogUtil.e("TextFontHelper", "saveUserFont: " + e);
            }
        }
    }

    private void loadLocalUserConfig() {
        if (userFontList == null) {
            userFontList = new ArrayList<>();
        }
        userFontList.clear();

        // The luck file holds a single integer under luckNumberKey. Both branches below set
        // luckNumber and write the file, so it exists after the first load.
        String luckFileDir = FileUtils.getCacheDirPath(".config") + luckFileName;
        if (new File(luckFileDir).exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(luckFileDir);
                String jsonString = com.prilaren.utils.FileUtils.readString(inputStream);
                inputStream.close();
                JSONObject object = JSON.parseObject(jsonString);
                if (object.containsKey(luckNumberKey)) {
                    luckNumber = object.getIntValue(luckNumberKey);
                }
            } catch (Exception ignore) {
            }
            luckNumber = 100;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(luckNumberKey, luckNumber);
            String jsonData = jsonObject.toJSONString();
            try {
                File luckFile = new File(luckFileDir);
                luckFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(luckFileDir);
                outputStream.write(jsonData.getBytes());
                outputStream.close();
            } catch (Exception ignore) {
            }
        } else {
            luckNumber = (int) (Math.random() * 100);
            luckNumber = 100;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(luckNumberKey, luckNumber);
            String jsonData = jsonObject.toJSONString();
            try {
                File luckFile = new File(luckFileDir);
                luckFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(luckFileDir);
                outputStream.write(jsonData.getBytes());
                outputStream.close();
            } catch (Exception ignore) {
            }
        }

        // Each stored user font is kept only when its path is non-null and the file exists and is
        // readable. If canRead throws, the error is logged and the item is still kept.
        String configFileDir = FileUtils.getCacheDirPath(".config") + userFontsFileName;
        if (new File(configFileDir).exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(configFileDir);
                String jsonString = com.prilaren.utils.FileUtils.readString(inputStream);
                inputStream.close();
                // A parse failure anywhere ends the loop silently, keeping the entries added up to
                // that point.
                JSONArray array = JSON.parseArray(jsonString);
                for (int i = 0; i < array.size(); i++) {
                    TextFontItem item = array.getObject(i, TextFontItem.class);
                    if (item.importFontLocalPath != null && new File(item.importFontLocalPath).exists()) {
                        try {
                            if (!new File(item.importFontLocalPath).canRead()) {
                                continue;
                            }
                        } catch (Throwable throwable) {
                            LogUtil.e("TextFontHelper", "loadLocalUserConfig: " + throwable);
                        }
                        userFontList.add(item);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    public boolean hasLuck() {
        if (luckNumber == -1) {
            loadLocalConfig();
        }
        return luckNumber == 100;
    }

    public void downloadFont(TextFontItem font, final int index, final FontDownloadListener listener) {
        // A null listener means nothing is downloaded at all.
        if (listener == null) return;

        int status = checkFontStatus(font.name);
        // Any non-zero status, whether the font is bundled, the default or already cached, counts
        // as an immediate success without a download.
        if (status != 0) {
            listener.onComplete(true);
            return;
        }

        String assetFont = getAssetPath(font);
        Log.e("TextFontHelper", "downloadTextFont: " + assetFont);
        // The download is tagged with the font name. Its source is getAssetPath's result and its
        // target is the cache path that checkFontStatus and createTypeface look at afterwards.
        DownloadManager.getInstance().download(font.name, getAssetPath(font), getLocalFilePath(font), new DownloadManager.DownloadListener() {

            @Override
            public void onProgress(final String tag, long current, final long total, DownloadStatus status) {
                if (status == DownloadStatus.SUCCESS) {
                    listener.onComplete(true);
                } else if (status == DownloadStatus.FAIL) {
                    listener.onComplete(false);
                } else {
                    // Progress is the fraction current/total and is always reported as part 1 of 1
                    // for this single font.
                    float progress = (float) current / total;
                    listener.onProgress(index, 1, progress);
                    Log.e("TextFontHelper", "update: " + progress);
                }
            }
        });
    }

    /**
     * Receives progress and a single completion callback; a failure ends the sequence in
     * downloadFonts.
     */
    public interface FontDownloadListener {
        void onProgress(int i, int total, float progress);
        void onComplete(boolean succeed);
    }

    /**
     * Downloads the named fonts one after another and consumes the caller's list by removing each
     * name as it is handled. A name that resolves to nothing or needs no download is skipped by
     * recursing at once. Because findFont falls back to the default font, whose status is 1,
     * unknown names are skipped too. The first failed download reports false and leaves the
     * remaining names in the list.
     */
    public void downloadFonts(final List<String> fontNames, final int index, final FontDownloadListener listener) {
        if (fontNames == null || fontNames.size() == 0) {
            listener.onComplete(true);
            return;
        }

        TextFontItem fontItem = TextFontHelper.instance.findFont(fontNames.get(0));
        if (fontItem == null || checkFontStatus(fontItem.name) != 0) {
            fontNames.remove(0);
            downloadFonts(fontNames, index, listener);
            return;
        }

        downloadFont(fontItem, index, new FontDownloadListener() {
            @Override
            public void onProgress(int i, int total, float progress) {
                // The total passed on is the number of names still in the list, including the
                // current one. For example, with ["A","B"] where A is bundled, B's progress is
                // reported with total 1.
                listener.onProgress(index, fontNames.size(), progress);
            }

            @Override
            public void onComplete(boolean succeed) {
                if (!succeed) {
                    listener.onComplete(false);
                } else {
                    fontNames.remove(0);
                    downloadFonts(fontNames, index, listener);
                }
            }
        });
    }

    /**
     * A font matches on its name, on its full file name, or on its file name without the
     * extension, so file "Lobster.ttf" matches both "Lobster.ttf" and "Lobster". A file name with
     * no dot gives an empty stem. Unmatched names get the default font if the catalog has any
     * items, otherwise null. getFontList may trigger loading.
     */
    public TextFontItem findFont(String textFont) {
        for (int i = 0; i < getFontList().size(); i++) {
            TextFontItem item = getFontList().get(i);
            if (item.name.equals(textFont)) {
                return item;
            } else if (item.file.equals(textFont)) {
                return item;
            } else {
                int extLen = item.file.lastIndexOf(".");
                String fileName = item.file.substring(0, extLen >= 0 ? extLen : 0);
                if (item.name.equals(textFont) || fileName.equals(textFont)) {
                    return item;
                }
            }
        }

        if (getFontList().size() > 0) {
            return getDefaultFont();
        }
        return null;
    }

    public TextFontItem findUserFontByPath(String importPath) {
        if (importPath == null) {
            return null;
        }

        // Matches on the exact path string only.
        for (int i = 0; i < getUserFontList().size(); i++) {
            TextFontItem item = getUserFontList().get(i);
            if (item.importFontLocalPath.equals(importPath)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Catalog items with an empty name are renamed to this value while loading.
     */
    private final String defaultFontName = "Default";

    /**
     * Returns the item named Default, or else the first catalog item. It fails on an empty list,
     * which is why findFont checks the size before calling it.
     */
    private TextFontItem getDefaultFont() {
        for (int i = 0; i < fontList.size(); i++) {
            TextFontItem item = fontList.get(i);
            if (item.name.equals(defaultFontName)) {
                return item;
            }
        }
        return fontList.get(0);
    }

    /**
     * Returns 1 when no download is needed: a null, empty or "default" name in any case, no
     * catalog at all, a name resolving to the default font, or a file that loads from the bundled
     * font/ assets. Returns 2 when the file is already in the download cache, and 0 otherwise.
     * Only 0 makes downloadFont and downloadFonts fetch anything.
     */
    public int checkFontStatus(String textFont) {
        if (textFont == null) {
            return 1;
        }
        TextFontItem font = findFont(textFont);
        if (font == null || textFont.length() == 0 || textFont.toLowerCase().equals("default")
                || font.name.equals(defaultFontName)) {
            return 1;
        }

        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(MyApplication.appContext.getAssets(), "font/" + font.file);
        } catch (Exception ignore) {
        }
        if (typeface != null) {
            return 1;
        }

        String filePath = getLocalFilePath(font);
        if (new File(filePath).exists()) {
            return 2;
        }

        return 0;
    }

    public String getAssetPath(TextFontItem font) {
        // The download source is the ParamCodec result for the asset-relative path, not the raw
        // path that checkFontStatus and createTypeface open from assets.
        String fontPath = "font/" + font.file;
        return ParamCodec.decode(fontPath);
    }

    public String getLocalFilePath(TextFontItem font) {
        // Downloads land in the same .font cache directory that deleteUnlistedFontFiles scans,
        // keyed by item.file.
        return FileUtils.getCacheDirPath(".font") + font.file;
    }

    public List<TextFontItem> getFontList() {
        // Loads only when the list is empty. After the loaded flag is set, an empty list is
        // returned as is.
        if (fontList == null || fontList.size() == 0) {
            loadLocalConfig();
        }
        return fontList;
    }

    /**
     * Sums byteCount over every catalog item whose name equals each requested name, so a name
     * listed twice is counted twice. An exception while handling one name is printed and skips
     * that name's remaining matches.
     */
    public int getTotalByteCount(List<String> fontNames) {
        if (fontNames == null || fontNames.size() == 0) {
            return 0;
        }

        if (fontList == null) {
            loadLocalConfig();
        }

        int count = 0;
        for (int i = 0; i < fontNames.size(); i++) {
            try
            {
                for (int j = 0; j < fontList.size(); j++) {
                    if (fontList.get(j).name.equals(fontNames.get(i))) {
                        count += fontList.get(j).byteCount;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Tries, in order: an imported font's own path, then a file of the same name in the import
     * directory, then Typeface.DEFAULT for an empty or Default name, then the bundled asset, then
     * the downloaded cache file. If none of these works, it returns Typeface.DEFAULT. An imported
     * font whose files both fail continues through the name checks.
     */
    public Typeface createTypeface(TextFontItem font) {
        if (font == null) {
            return Typeface.DEFAULT;
        }

        if (font.importFontFromLocal) {
            try {
                return Typeface.createFromFile(font.importFontLocalPath);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    String name = new File(font.importFontLocalPath).getName();
                    return Typeface.createFromFile(getImportFontDir() + name);
                } catch (Exception ignore) {
                }
            }
        }

        if (TextUtils.isEmpty(font.name) || font.name.equals(defaultFontName)) {
            return Typeface.DEFAULT;
        }

        try {
            return Typeface.createFromAsset(MyApplication.appContext.getAssets(), "font/" + font.file);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return Typeface.createFromFile(getLocalFilePath(font));
            } catch (Exception ignore) { }
        }
        return Typeface.DEFAULT;
    }

    public List<TextFontItem> getUserFontList() {
        // Returns the live list, so callers see later imports and removals.
        if (userFontList == null) {
            loadLocalConfig();
        }

        return userFontList;
    }

    /** Switch of the text editor's local-font tab; importing fonts works on every Android version. */
    public boolean isLocalFontEnabled() {
        return true;
    }

    public boolean importUserFont(String path) {
        if (userFontList == null) {
            userFontList = new ArrayList<>();
        }

        // A path already in the list is rejected with false; the comparison is on the exact
        // string, with no check that the file exists.
        if (containsUserFont(path)) {
            return false;
        }

        try {
            TextFontItem font = new TextFontItem();
            font.importFontFromLocal = true;
            font.importFontLocalPath = path;
            font.displayName = new File(path).getName();
            font.importFontTime = System.currentTimeMillis();
            // New imports go to the front, so the list stays newest first, and the change is saved
            // in the background.
            userFontList.add(0, font);
            saveUserFontsAsync();
            return true;
        } catch (Exception e) {
            LogUtil.e("TextFontHelper", "importUserFont: " + e);
        }


        return false;
    }

    /**
     * Only an exact string match counts, so two different strings that point to the same file are
     * treated as two fonts.
     */
    public boolean containsUserFont(String path) {
        if (userFontList == null) {
            return false;
        }

        for (int i = 0; i < userFontList.size(); i++) {
            if (userFontList.get(i).importFontLocalPath.equals(path)) return true;
        }

        return false;
    }

    /**
     * Synchronized and guarded by loaded, so concurrent first callers load once. User config is
     * read first because it sets luckNumber. Only the first category's items are used; empty names
     * become Default, "Times New Roman" is skipped, and every item is tagged "basic". The list is
     * sorted, and cleanup is scheduled after it is filled, so cleanup doesn't treat every cached
     * font as unlisted.
     */
    public synchronized void loadLocalConfig() {
        if (loaded) {
            return;
        }

        try {
            if (fontList == null) {
                fontList = new ArrayList<>(150);
            }
            fontList.clear();

            loadLocalUserConfig();

            InputStream stream = AssetUtil.ConfigFiles.open("config/cfg_font_categories.json");
            String jsonString = com.prilaren.utils.FileUtils.readString(stream);
            stream.close();

            JSONArray categoryArray = JSON.parseArray(jsonString);
            JSONArray items = categoryArray.getJSONObject(0).getJSONArray("items");
            for (int i = 0; i < items.size(); i++) {
                TextFontItem font = items.getObject(i, TextFontItem.class);
                if (TextUtils.isEmpty(font.name)) {
                    font.name = defaultFontName;
                }

                if (font.name.equals("Times New Roman")) {
                    continue;
                }

                font.category = "basic";
                fontList.add(font);
            }

            sortFontList();
            postClearUnlistedFonts();
        } catch (Exception e) {
            // On any error the partly filled list is kept and loaded is still set below.
            Log.e("TextFontHelper", "loadLocalConfig: " + e.getLocalizedMessage());
        }

        loaded = true;
    }

    /**
     * Removal goes through List.remove, so it depends on the item's equals. Only the entry is
     * removed; the font file is left in place, and the change is saved in the background.
     */
    public void removeUserFont(TextFontItem item) {
        if (userFontList == null) {
            return;
        }

        userFontList.remove(item);
        saveUserFontsAsync();
    }
}
