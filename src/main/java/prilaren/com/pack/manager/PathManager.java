/*
 * Works out the app's storage folders, creates them and hands out their paths. initDirs picks a
 * base folder, then derives the temp, config, project, image, music and video folders under it,
 * plus a gallery folder under the shared DCIM folder. Each getter calls initDirs when its own
 * field is still null or empty, and most getters also recreate their folder if it has been deleted
 * since. A separate static folder in internal storage holds face detection files.
 */
package prilaren.com.pack.manager;

import android.os.Environment;

import com.prilaren.utils.FileUtils;

import java.io.File;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.helper.AppHelper;
import prilaren.com.pack.util.FeatureFlags;

public class PathManager {
    private static PathManager instance;

    private String baseDir;
    private String rootDir;
    private String configDir;
    private String projectDir;
    private String imagesDir;
    private String musicsDir;
    private String videosDir;
    private String tempDir;
    private String dcimDir;

    /**
     * Computed when the class loads, so MyApplication.appContext must already be set before
     * anything touches PathManager.
     */
    public static String faceDetectDir = MyApplication.appContext.getFilesDir().getPath() + File.separator + "face_detect";




    private PathManager() {

    }


    /**
     * Deletes direct children only; File.delete can't remove a non-empty subfolder, so nested
     * content stays. Does nothing if the folder is absent.
     */
    public static void clearFaceDetectDir(){
        File file=new File(faceDetectDir);
        if (!file.exists()){
            return;
        }
        String[] name=file.list();
        for (String s : name) {
            File file1 = new File(file,s);
            if (file1.exists()){
                file1.delete();
            }
        }
    }

    /**
     * Creates the folder if needed but not the file, so the caller may get a path that doesn't
     * exist yet.
     */
    public static File getFaceDetectFile(String name){
        File file=new File(faceDetectDir);
        if (!file.exists()){
            file.mkdirs();
        }
        return new File(file,name);
    }

    public static PathManager getInstance() {
        if (instance == null) {
            synchronized (PathManager.class) {
                if (instance == null) {
                    instance = new PathManager();
                }
            }
        }
        return instance;
    }


    /**
     * Null or empty paths are ignored, so an uninitialised field never reaches FileUtils.delete.
     */
    public void deleteDir(String path) {
        if (path == null || path.equals("")) return;
        FileUtils.delete(path);
    }

    /**
     * Reads the field directly instead of calling getTempDir, so it does nothing before initDirs
     * has run.
     */
    public void clearTempDir() {
        deleteDir(tempDir);
    }


    /**
     * Unlike most getters, the base and root getters don't recreate their folder.
     */
    public String getBaseDir() {
        if (baseDir == null || baseDir.equals("")) {
            initDirs();
        }
        return baseDir;
    }

    public String getDcimDir() {
        if (dcimDir == null || dcimDir.equals("")) {
            initDirs();
        }
        try {
            File file = new File(dcimDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcimDir;
    }

    public String getRootDir() {
        if (rootDir == null || rootDir.equals("")) {
            initDirs();
        }
        return rootDir;
    }

    public String getTempDir() {
        if (tempDir == null || tempDir.equals("")) {
            initDirs();
        }
        try {
            File file = new File(tempDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempDir;
    }

    public String getImagesDir() {
        if (imagesDir == null || imagesDir.equals("")) {
            initDirs();
        }
        try {
            File file = new File(imagesDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagesDir;
    }

    public String getConfigDir() {
        if (configDir == null || configDir.equals("")) {
            initDirs();
        }
        try {
            File file = new File(configDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configDir;
    }


    public String getMusicsDir() {
        if (musicsDir == null || musicsDir.equals("")) {
            initDirs();
        }
        try {
            File file = new File(musicsDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicsDir;
    }

    public String getProjectDir() {
        if (projectDir == null || projectDir.equals("")) {
            initDirs();
        }
        try {
            File file = new File(projectDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return projectDir;
    }

    public String getVideosDir() {
        if (videosDir == null || videosDir.equals("")) {
            initDirs();
        }
        try {
            File file = new File(videosDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videosDir;
    }


    /**
     * Can be called more than once: it recomputes every path from the current storage state and
     * creates only the folders that are missing.
     */
    public void initDirs() {
        File externalFilesDir = MyApplication.appContext.getExternalFilesDir("");
        // External storage counts only when it is mounted and the app-specific external dir
        // resolves.
        boolean externalExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && externalFilesDir != null;

        File sdCard = Environment.getExternalStorageDirectory();
        // With shared storage at /storage/emulated/0, this gives /storage/emulated/0/.
        rootDir = sdCard.getAbsolutePath() + "/";

        // This default root name is kept only by channel 2; the other channels replace it below.
        String rootFolder = "PicsKitHuawei";
        String galleyFolder;

        // the version type decides the folder names on shared storage
        if (FeatureFlags.getChannel() == 1) {
            rootFolder = "PicsKitCN";
            galleyFolder = "PicsKitCN";
        } else if (FeatureFlags.getChannel() == 2) {
            galleyFolder = "PicsKitHuawei";
        } else {
            rootFolder = "PhoTool";
            galleyFolder = "PicsKit";
        }


        if (externalExist) {
            // Installs that aren't fresh use a named folder at the shared storage root. Fresh
            // installs use AppHelper.ROOT_DIR_NAME under the app-specific external dir.
            if (!AppHelper.instance.isFreshInstall()) {
                File dir = new File(rootDir + rootFolder + "/");
                try {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                baseDir = dir.getAbsolutePath() + "/";
            } else {
                baseDir = MyApplication.appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + AppHelper.ROOT_DIR_NAME + File.separator;
            }
        } else {
            // Without external storage, the base folder lives under internal app storage.
            baseDir = MyApplication.appContext.getFilesDir().getAbsolutePath() + File.separator + AppHelper.ROOT_DIR_NAME + File.separator;
        }

        // Every work folder hangs off baseDir. For example, with baseDir /x/ the config dir is
        // /x/.works/config/ and the temp dir is /x/.temp/.
        tempDir = baseDir + ".temp/";
        File tempDirFile = new File(tempDir);
        try {
            if (!tempDirFile.exists()) {
                tempDirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        configDir = baseDir + ".works/config/";
        File configDirFile = new File(configDir);
        try {
            if (!configDirFile.exists()) {
                configDirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 工程文件夹
        projectDir = baseDir + ".works/project/";
        File projectDirFile = new File(projectDir);
        try {
            if (!projectDirFile.exists()) {
                projectDirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        imagesDir = baseDir + ".works/images/";
        File templateDirFile = new File(imagesDir);
        try {
            if (!templateDirFile.exists()) {
                templateDirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        musicsDir = baseDir + ".works/musics/";
        File worksDirFile = new File(musicsDir);
        try {
            if (!worksDirFile.exists()) {
                worksDirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        videosDir = baseDir + ".works/videos/";
        File worksDirFile2 = new File(videosDir);
        try {
            if (!worksDirFile2.exists()) {
                worksDirFile2.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The gallery folder always sits under shared DCIM, whatever base was chosen, so it
        // depends on the channel but not on the install or the storage state.
        dcimDir = sdCard.toString() + "/DCIM/" + galleyFolder + "/";
        File dcimDirFile = new File(dcimDir);
        try {
            if (!dcimDirFile.exists()) {
                dcimDirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
