/*
 * Keeps lazily loaded in-memory lists of the user's projects and of device photos grouped by
 * folder. Saved projects come from an id list file in the config dir, and each id is resolved to
 * its own info file. New projects go to the front of both lists, and removing a project rewrites
 * the id file. A separate list built by getProjects reads a bundled asset id list, and copies the
 * bundled project folders into the project dir when any of them is missing. Photo folders are
 * rebuilt on each loadFileKinds call by querying MediaStore and grouping the rows by parent path.
 */
package prilaren.com.pack.manager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.FileItem;
import prilaren.com.pack.bean.FileKind;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.media.FileItemType;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.ToastUtil;

public class DataManager2 {

    private static DataManager2 instance;

    /**
     * Projects listed by the bundled asset config; only getProjects fills this list.
     */
    private List<Project> projectCache;
    private List<FileKind> fileKinds;
    /**
     * Photos from the latest MediaStore query; null until loadFileKinds runs, and
     * loadPhotosFromMediaStore adds to it only when it is set.
     */
    private List<FileItem> fileItems;
    /**
     * Saved project ids in display order, newest first. Ids whose info file is missing or empty
     * stay here but have no entry in savedProjects.
     */
    private List<Long> projectIds;
    private List<Project> savedProjects;

    private DataManager2() {
    }

    public static DataManager2 getInstance() {
        if (instance == null) {
            synchronized (DataManager2.class) {
                if (instance == null) {
                    instance = new DataManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Adds one FileItem per image row to fileItems, newest-added first. Returns false and shows a
     * toast when the query returns null, when storage permission is denied or when anything else
     * throws; rows added before an exception stay in the list.
     */
    private boolean loadPhotosFromMediaStore() {
        try {
            ContentResolver cr = MyApplication.appContext.getContentResolver();
            Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME
                    , MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED};
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";
            Cursor cursor = cr.query(imagesUri, projection, null, null, sortOrder);

            if (cursor == null) {
                ToastUtil.show("Can't query MediaStore.", 1);

                return false;
            }

            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));  //获取图片的路径
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String dateAdd = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    String dateMd = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    // A missing or non-numeric modified date leaves 0, so the item is still added.
                    long dm = 0;
                    try {
                        dm = Long.parseLong(dateMd);
                    } catch (NumberFormatException e) {
                        Log.e("DataManager", "getPhotos: ", e);
                    }
                    FileItem photo = new FileItem(path, title, dateAdd, dm);
                    photo.setType(FileItemType.IMAGE);
                    if (fileItems != null) {
                        fileItems.add(photo);
                    }
                }
            }
            cursor.close();

            return true;

        } catch (SecurityException e) {
            Log.e("DataManager", "getPhotos: ", e);
            ToastUtil.show("No permission to read and write file! If the app does not work properly, please tap the \"Settings\" into Management to enable the access for normal use.", 1);
            return false;
        } catch (Throwable throwable) {
            Log.e("DataManager", "getPhotos: ", throwable);
            ToastUtil.show("Error:" + throwable.getMessage(), 1);
            return false;
        }
    }


    /**
     * getCachedProjects runs first so both lists load from disk before the new project is
     * prepended. If projectIds were set before that, savedProjects would still be null, and the
     * next load would replace the prepended id.
     */
    public void addProject(Project project) {
        getCachedProjects().add(0, project);
        if (projectIds == null) projectIds = new ArrayList<>();
        projectIds.add(0, project.id);
        // Writes only the project's own info; the id list file changes only when saveProjectIds
        // runs.
        project.saveProjectInfo();
    }

    public Project createProject(int imageWidth, int imageHeight) {
        Project project = new Project(imageWidth, imageHeight);
        addProject(project);
        return project;
    }

    public Project createImageProject(String imagePath) {
        return createLayerProject(imagePath, ImageLayer.class);
    }

    public Project createLayerProject(String layerFilePath, Class<? extends Layer> layerClass) {
        return createProjectWithLayer(layerFilePath, layerClass, true);
    }

    /**
     * noUserInteract goes to the Project constructor unchanged; createLayerProject always passes
     * true.
     */
    public Project createProjectWithLayer(String layerFilePath, Class<? extends Layer> layerClass, boolean noUserInteract) {
        Project project = new Project(layerFilePath, layerClass, noUserInteract);
        addProject(project);
        return project;
    }

    public Project createImageProjectOf(String layerFilePath, boolean noUserInteract) {
        return createProjectWithLayer(layerFilePath, ImageLayer.class, noUserInteract);
    }

    public Project createProjectFromTemplate(TemplateProject templateProject) {
        Project project = new Project(templateProject.getTemplate(), templateProject.getFileDir());
        addProject(project);
        return project;
    }

    public Project createProjectFromInteractive(Interactive interactive) {
        Project project = new Project(interactive.getTemplate(), interactive.getFileTemplateDir());
        addProject(project);
        return project;
    }

    /**
     * Removes the first element equal to project, then rewrites the id list file at once.
     */
    public void removeProject(Project project) {
        getCachedProjects().remove(project);
        if (projectIds != null) projectIds.remove(project.id);
        saveProjectIds();
    }

    /**
     * Synchronized so two callers can't interleave their resets. Each call throws away the
     * previous results and queries again, and returns an empty list when the query fails.
     */
    public synchronized List<FileKind> loadFileKinds() {
        fileItems = new ArrayList<>();
        fileKinds = new ArrayList<>();
        loadPhotosFromMediaStore();
        groupFilesByFolder();
        return fileKinds;
    }

    /**
     * Folders come out in HashMap order, except that any folder whose path contains DCIM/Camera
     * goes to index 0. With two such folders, the one reached later ends up first.
     */
    private void groupFilesByFolder() {
        Map<String, List<FileItem>> map = new HashMap<>();
        for (FileItem fileItem : fileItems) {
            // Items keep their MediaStore order inside each folder, so every folder lists its
            // newest-added photos first.
            List<FileItem> photos = map.get(fileItem.getParentPath());
            if (photos == null) {
                photos = new ArrayList<>();
                map.put(fileItem.getParentPath(), photos);
            }
            photos.add(fileItem);
        }

        Set<String> keys = map.keySet();
        for (String key : keys) {
            FileKind fileKind = new FileKind(key, map.get(key));

            if (key.contains("DCIM/Camera"))
                fileKinds.add(0, fileKind);
            else
                fileKinds.add(fileKind);
        }

        // Raises each kind's dateModified to its newest item. For example, items modified at 100,
        // 250 and 180 give 250 if the kind started lower.
        for (FileKind fileKind : fileKinds) {
            for (FileItem fileItem : fileKind.getFileItems()) {
                if (fileItem.getDateModified() > fileKind.dateModified) {
                    fileKind.dateModified = fileItem.getDateModified();
                }
            }
        }
    }

    /**
     * Searches the user's projects (getCachedProjects) and returns null when no id matches.
     */
    public Project findProjectById(long id) {
        for (Project project : getCachedProjects()) {
            if (project.id == id) return project;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public List<Project> getProjects() {
        // An empty cache counts as unloaded, so an empty result is read from disk again on every
        // call.
        if (projectCache == null || projectCache.size() <= 0) {
            List<Long> projectIds = new ArrayList<>();
            try {
                projectIds = JsonUtil.readValue(FileUtils.readText(AssetUtil.ConfigFiles.getFile("config/projects" + ".json")), new TypeReference<List<Long>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean infoExist = true;
            for (long id : projectIds) {
                // A single missing project folder triggers one copy of the whole bundled project
                // asset folder into the project dir.
                File f = new File(PathManager.getInstance().getProjectDir() + id + "/");
                if (!f.exists()) {
                    infoExist = false;
                    break;
                }
            }
            if (!infoExist) {
                FileUtils.copyAssets(MyApplication.appContext, "project", PathManager.getInstance().getProjectDir());
            }

            projectCache = new ArrayList<>();
            // Unreadable info files are skipped, so the cache can be shorter than the id list.
            for (long id : projectIds) {
                try {
                    Project project = JsonUtil.readValue(FileUtils.readFile(Project.getInfoPath(id)), Project.class);
                    projectCache.add(project);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return projectCache;
    }

    public Project findCachedProject(long id) {
        List<Project> projects = getCachedProjects();
        // Null entries are skipped; findProjectById runs the same search without that check.
        for (int i = 0, size = projects.size(); i < size; i++) {
            Project project = projects.get(i);
            if (project == null) continue;
            if (project.id == id) return project;
        }
        return null;
    }

    public synchronized List<Project> getCachedProjects() {
        // Loads when either list is null, so both are always rebuilt together.
        if (projectIds == null || savedProjects == null) {
            projectIds = new ArrayList<>();
            try {
                String idsString = FileUtils.readFile(PathManager.getInstance().getConfigDir() + "projectIds.json");
                // A missing id file leaves an empty id list.
                if (idsString != null) {
                    projectIds = JsonUtil.readValue(idsString, new TypeReference<List<Long>>() {
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            savedProjects = new ArrayList<>();

            if (projectIds != null) {
                // Iterating over a copy lets the catch remove ids from projectIds without a
                // ConcurrentModificationException.
                List<Long> ids = new ArrayList<>(projectIds);
                for (Long id : ids) {
                    if (id == null) continue;
                    try {
                        File infoFile = new File(Project.getInfoPath(id));
                        // A missing or empty info file is skipped, but its id stays; only ids
                        // whose info throws are dropped.
                        if (!infoFile.exists()) continue;
                        String infoString = FileUtils.readFile(infoFile.getAbsolutePath());
                        if (infoString == null) continue;

                        Project project = JsonUtil.readValue(infoString, Project.class);
                        savedProjects.add(project);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // remove receives a Long here, so it removes the first equal id value, not
                        // an index.
                        projectIds.remove(id);
                    }
                }
            }
        }
        return savedProjects;
    }

    public void saveProjectIds() {
        // There is nothing to write until the ids have been loaded or added.
        if (projectIds == null) return;
        try {
            String idsString = JsonUtil.writeValueAsString(projectIds);
            if (idsString != null) {
                FileUtils.writeFile(idsString, PathManager.getInstance().getConfigDir() + "projectIds.json");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
