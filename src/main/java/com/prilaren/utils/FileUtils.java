package com.prilaren.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Files and streams: read and write text, copy, delete, zip and unzip. */
public class FileUtils {

    //region read
    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String readText(InputStream in) throws IOException {
        if (in == null) throw new IOException("no input");
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** As readText, but null when the stream is missing or fails. */
    public static String readString(InputStream in) {
        try {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readToString(InputStream in) { return readString(in); }

    /** The file's text, or null when it is missing or unreadable. */
    public static String readFile(String path) {
        try {
            return readText(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileToString(String path) { return readFile(path); }

    public static String readFileText(String path) { return readFile(path); }
    //endregion

    //region write
    /** Writes the text as UTF-8, creating the parent folders; false when writing fails. */
    public static boolean writeFile(String content, String path) {
        try (OutputStream out = new FileOutputStream(ensureFile(new File(path)))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtils", "writeFile: " + path, e);
            return false;
        }
    }

    /** Creates the parent folders and the (empty) file if it does not exist yet. */
    public static File createFile(String path) throws IOException {
        File file = ensureFile(new File(path));
        if (!file.exists() && !file.createNewFile()) throw new IOException("cannot create " + path);
        return file;
    }

    /** The file at path, with its parent folders created. */
    public static File getFile(String path) {
        return ensureFile(new File(path));
    }

    /** Creates the parent folders of the file. */
    public static File ensureFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return file;
    }

    public static void ensurePath(String path) {
        ensureFile(new File(path));
    }

    /** The extension without the dot; "" for none and for null. */
    public static String getExtension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }
    //endregion

    //region copy
    public static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(ensureFile(dst))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtils", "copyFile: " + src + " -> " + dst, e);
            return false;
        }
    }

    public static boolean copyFile(String src, String dst) {
        return copyFile(new File(src), new File(dst));
    }

    public static boolean copyFileByPath(String src, String dst) { return copyFile(src, dst); }

    /** Copies the folder's content, recursively, into dst. */
    public static boolean copyDirectory(String src, String dst) {
        File[] children = new File(src).listFiles();
        if (children == null) return false;
        new File(dst).mkdirs();
        boolean ok = true;
        for (File child : children) {
            String target = dst + File.separator + child.getName();
            ok &= child.isDirectory() ? copyDirectory(child.getPath(), target) : copyFile(child, new File(target));
        }
        return ok;
    }

    /** Copies one asset to a file; false when the asset is missing. */
    public static boolean copyAssetFile(Context context, String asset, String dst) {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(ensureFile(new File(dst)))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtils", "copyAssetFile: " + asset, e);
            return false;
        }
    }

    /** Copies an asset folder, recursively, into destDir. */
    public static boolean copyAssets(Context context, String assetDir, String destDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null || names.length == 0) {
                return copyAssetFile(context, assetDir, destDir);
            }
            boolean ok = true;
            for (String name : names) {
                ok &= copyAssets(context, assetDir + "/" + name, destDir + File.separator + name);
            }
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }
    //endregion

    //region delete
    /** Deletes the file or folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean delete(String path) { return deleteFile(path); }

    public static boolean deleteDir(String path) { return deleteFile(path); }

    public static boolean deleteDirectory(String path) { return deleteFile(path); }

    public static boolean deletePath(String path) { return deleteFile(path); }
    //endregion

    //region zip
    /** Unpacks the zip into destDir; false when it cannot be read. */
    public static boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    try (OutputStream os = new FileOutputStream(ensureFile(out))) {
                        copy(zin, os);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtils", "unzip: " + zipPath, e);
            return false;
        }
    }

    public static boolean unZip(String zipPath, String destDir) { return unzip(zipPath, destDir); }

    /** Packs the folder's content (paths relative to it) into zipPath. */
    public static boolean zip(String srcDir, String zipPath) {
        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(ensureFile(new File(zipPath))))) {
            addToZip(zout, new File(srcDir), "");
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtils", "zip: " + srcDir, e);
            return false;
        }
    }

    private static void addToZip(ZipOutputStream zout, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zout, child, prefix + child.getName() + "/");
            } else {
                zout.putNextEntry(new ZipEntry(prefix + child.getName()));
                try (InputStream in = new FileInputStream(child)) {
                    copy(in, zout);
                }
                zout.closeEntry();
            }
        }
    }
    //endregion
}
