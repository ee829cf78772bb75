/*
 * Turns Uris into local files. copyUriToFile streams any Uri into a given path, while
 * resolveUriToFile and resolveUriPath handle only the file and content schemes. A content Uri is
 * first looked up through MediaStore columns for a readable local path; failing that, its bytes
 * are copied into the app cache under the reported display name. Failures are reported as false or
 * null, with stack traces printed rather than thrown.
 */
package prilaren.com.pack.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriFileUtil {
    /**
     * 将Uri数据，复制到指定路径
     * @param context
     * @param dstPath 要写入的目标路径
     * @param data Uri数据
     * @return 是否成功
     */
    public static boolean copyUriToFile(Context context, String dstPath, Uri data) {
        // Returns true only when the Uri opened and every byte was written; a null Uri, a null
        // stream or any exception gives false.
        boolean success = false;
        if (data != null) {
            InputStream inputStream = null;
            try {
                //根据Uri获取输入流
                inputStream = context.getContentResolver().openInputStream(data);
                File dstFile = new File(dstPath);
                if (inputStream != null) {
                    //8K的BUFFER
                    byte[] buf = new byte[0x2000];
                    int len;

                    // 删除原文件
                    if (dstFile.exists()) {
                        dstFile.delete();
                    }
                    // 写入新文件
                    dstFile.createNewFile();
                    // The output stream is closed in its own finally so it is released even when
                    // reading fails; the input stream is closed by the outer finally.
                    FileOutputStream os = new FileOutputStream(dstFile);
                    try {
                        // Copies chunk by chunk until read returns -1 at the end of the stream.
                        while ((len = inputStream.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                        os.flush();
                    } finally {
                        os.close();
                    }
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return success;
    }

    /**
     * 将输入流数据写入缓存目录下的指定文件
     * @param context
     * @param inputStream 输入流
     * @param dstFilePath 缓存目录下的文件名
     * @return
     */
    private static File writeStreamToCache(Context context, InputStream inputStream, String dstFilePath) throws IOException {
        // Returns null when the stream is null and the written cache file otherwise; IOExceptions
        // from writing reach the caller, and only close errors are swallowed.
        File fileDst = null;
        if (inputStream != null) {
            byte[] buf = new byte[0x2000];
            int count;

            // Only the last path component is kept, and empty, "." or ".." fall back to "temp", so
            // the file lands directly in the cache directory: "a/b/pic.jpg" becomes cache/pic.jpg.
            String fileName = TextUtils.isEmpty(dstFilePath) ? "" : new File(dstFilePath).getName();
            dstFilePath = TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)
                    ? "temp" : fileName;
            File cacheDir = context.getCacheDir();
            fileDst = new File(cacheDir, dstFilePath);
            //强制赋新值
            if (fileDst.exists()) {
                fileDst.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(fileDst);
            try {
                while ((count = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, count);
                }
                outputStream.flush();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileDst;
    }

    /**
     * 将从系统选择返回的 content URI 资源处理，转换成指向实际的File对象返回
     * @param context
     * @param data
     * @return
     */
    private static File resolveContentUri(Context context, Uri data) {
        // Returns null for a null Uri, or when the query throws before any file is set.
        File file = null;
        if (data == null) {
            return null;
        }
        // Start with the _DATA string column and the actual data's filename
        String[] filePathCol = {MediaStore.Video.Media.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(data,
                    filePathCol, null, null, null);

            String dataPath = null;
            String nameString = null;
            if (cursor != null) {
                //返回值移动到第一条
                cursor.moveToFirst();
                // Only the first row is read; if the cursor is empty or a column is missing,
                // getString throws, the error is printed and both values stay null.
                try {
                    //文件路径
                    int dataIndex = cursor.getColumnIndex(filePathCol[0]);
                    dataPath = cursor.getString(dataIndex);
                    //文件名
                    int nameIndex = cursor.getColumnIndex(filePathCol[1]);
                    nameString = cursor.getString(nameIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(dataPath)) {
                    // If data column is valid, create a new file with this file path
                    file = new File(dataPath);
                }
                // Handle non-local content, using file name
                // 处理非本地 资源的，需要从相册中复制到 临时文件中
                if (TextUtils.isEmpty(nameString) && file != null) {
                    nameString = file.getName();
                }
                // Attempt to get the file based on the data column, or by copying it
                // to the cache directory
                if (file == null || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(dataPath)) {
                    dataPath = copyUriToCache(context, data, nameString);
                }
                // If the copy fails, dataPath is null and file keeps whatever the data column
                // gave, which may be null or a missing file.
                if (!TextUtils.isEmpty(dataPath)) {
                    file = new File(dataPath);
                }
            }
        } catch (Exception ignored) {
        }
        return file;
    }

    /**
     * 目前只处理 file 和 content 的情况
     * @param context
     * @param data
     * @return
     */
    public static File resolveUriToFile(Context context, Uri data) {
        if (data == null || data.getScheme() == null) {
            return null;
        }

        // Schemes are compared case-sensitively; any scheme other than file or content, such as
        // http, returns null.
        switch (data.getScheme()) {
            case "file":
                // Simple file URI
                return new File(data.getPath());
            case "content":
                // Find the actual local file for this content URI
                return resolveContentUri(context, data);
        }
        return null;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static String copyUriToCache(Context context, Uri uri, String nameString) {
        File file;
        // Create a new local file in our cache
        String authority = uri.getAuthority();
        String path = null;
        InputStream inputStream = null;
        // A Uri without an authority is not copied, and null is returned.
        if (authority != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                file = writeStreamToCache(context, inputStream, nameString);
                path = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return path;
    }

    /**
     * Returns the absolute path of the resolved file, or null when resolveUriToFile returns null;
     * the path is not checked for existence here.
     */
    public static String resolveUriPath(Context context, Uri data) {
        String imagePath = null;
        File file = resolveUriToFile(context, data);
        if (file != null) {
            imagePath = file.getAbsolutePath();
        }
        return imagePath;
    }
}
