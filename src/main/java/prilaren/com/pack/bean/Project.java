/*
 * Holds one editing project: its canvas size, its ordered list of layers and where its rendered
 * image and JSON metadata live on disk. A project starts blank, from an image (copied into the
 * project folder, with the canvas fitted to a CanvasSize.MAX_SIZE square), or from a Template
 * whose layers are mapped by type code. Files sit in a folder named by the random id, holding
 * result.png and info.json. saveProject writes the bitmap and then calls saveProjectInfo, which
 * serializes this object and has DataManager2 save the id list. duplicateProject reads info.json
 * back, so it returns null until the project has been saved.
 */
package prilaren.com.pack.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.layers.StyleLayer;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateLayer;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.BitmapUtil;

public class Project implements Serializable {

    private static final String TAG = "Project";
    /**
     * Random id from the low 64 bits of a UUID; it also names the project folder, so every path
     * below moves if it changes.
     */
    public long id;
    /**
     * File name of the rendered result inside the project folder; every constructor that sets it,
     * and saveProject, uses result.png.
     */
    public String image;
    public String name;
    public int width;
    public int height;
    /**
     * Milliseconds since the epoch, refreshed on each create, save or duplicate.
     */
    public long editTime;

    public Filter adaptAllFilter;
    public CanvasSize canvasSize;
    public HashMap<String, Boolean> hasImported;

    /**
     * Layers in list order; the empty constructor leaves this null, so the add methods create it
     * on demand and the readers check for null.
     */
    public List<Layer> layers;


    /**
     * 空构造参数
     */
    public Project() {
    }

    /**
     * Blank project of the given pixel size, with no layers and editTime left at 0.
     */
    public Project(int width, int height) {
        this.id = UUID.randomUUID().getLeastSignificantBits();
        this.width = width;
        this.height = height;
        this.image = "result.png";
        layers = new ArrayList<>();
    }

    public Project(String path) {
        this(path, ImageLayer.class, true);
    }

    /**
     * Width and height come from LayoutUtils.fitSize applied to the bounds read by BitmapUtil, not
     * from the raw image size.
     */
    public Project(String path, Class<? extends Layer> firstLayer, boolean addFirstLayer) {
        BitmapFactory.Options options = BitmapUtil.getImageOptions(path);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        id = UUID.randomUUID().getLeastSignificantBits();
        LayoutUtils.Size size = LayoutUtils.fitSize(CanvasSize.MAX_SIZE,
                CanvasSize.MAX_SIZE, imageWidth, imageHeight);
        width = (int) size.width;
        height = (int) size.height;
        image = "result.png";
        // This copy must come after id and image are set, because getImagePath builds the target
        // from both.
        FileUtils.copyFileByPath(path, getImagePath());
        editTime = System.currentTimeMillis();

        layers = new ArrayList<>();
        // Only ImageLayer and TextLayer are recognised; any other class, or addFirstLayer false,
        // leaves the list empty.
        if (addFirstLayer) {
            Layer layer = null;
            if (firstLayer == ImageLayer.class) {
                // The first layer is built from the source path, not from the copied result.png.
                layer = new ImageLayer(id, path);
            } else if (firstLayer == TextLayer.class) {
                layer = new TextLayer(id, path);
            }
            if (layer != null) {
                layers.add(layer);
            }
        }
    }

    public Project(@NonNull Template template, String templatePath) {
        this.id = UUID.randomUUID().getLeastSignificantBits();
        LayoutUtils.Size size = LayoutUtils.fitSize(CanvasSize.MAX_SIZE,
                CanvasSize.MAX_SIZE, template.width, template.height);
        width = (int) size.width;
        height = (int) size.height;
        image = "result.png";
        editTime = System.currentTimeMillis();

        layers = new ArrayList<>();
        for (TemplateLayer templateLayer : template.templateLayers) {
            Layer layer;
            // Codes 2, 3 and 4 give a text, doodle or brush layer; 0, 1 and any other code give an
            // ImageLayer, and 1 also sets stickerName.
            switch (templateLayer.type) {
                case 0:
                case 1:
                default:
                    layer = new ImageLayer(id, templateLayer.getImagePath(templatePath));
                    if (templateLayer.type == 1) {
                        ((ImageLayer) layer).stickerName = "stickerName";
                    }
                    break;

                case 2:
                    layer = new TextLayer(id, templateLayer.getImagePath(templatePath));
                    ((TextLayer) layer).initExtra(templateLayer.extra);
                    break;

                case 3:
                    layer = new StyleLayer(id, templateLayer.getImagePath(templatePath), StyleLayer.Type.DOODLE);
                    break;

                case 4:
                    layer = new StyleLayer(id, templateLayer.getImagePath(templatePath), StyleLayer.Type.BRUSHES);
                    break;
            }
            layers.add(layer);
        }
    }

    @JsonIgnore
    @Nullable
    public Layer getLastLayer() {
        // Returns null when layers is null or empty; otherwise returns the last entry, which is
        // the most recent append unless addLayer inserted by index.
        if (isEmptyLayer()) {
            return null;
        }
        return layers.get(layers.size() - 1);
    }

    @JsonIgnore
    public String getImagePath() {
        // For example, id 42 gives the project dir followed by "42/result.png".
        return PathManager.getInstance().getProjectDir() + id + "/" + image;
    }

    @JsonIgnore
    public String getRootPath() {
        return getRootPath(id);
    }

    @JsonIgnore
    public static String getRootPath(long id) {
        // Static, so callers can locate a project folder from its id without loading the project.
        return PathManager.getInstance().getProjectDir() + id + "/";
    }

    @JsonIgnore
    public String getInfoPath() {
        return getInfoPath(id);
    }

    @JsonIgnore
    public static String getInfoPath(long id) {
        return getRootPath(id) + "info.json";
    }

    @JsonIgnore
    public void deleteProject() {
        // Deletes the folder first, then drops this object from DataManager2's list.
        FileUtils.deleteDirectory(getRootPath());
        DataManager2.getInstance().removeProject(this);
    }

    @JsonIgnore
    @Nullable
    public Project duplicateProject() {
        Project project = null;
        try {
            String oldInfoPath = getInfoPath();
            // The copy is read back from info.json rather than cloned in memory, so changes made
            // since the last saveProjectInfo are not carried over.
            project = JsonUtil.readValue(FileUtils.readFile(oldInfoPath), Project.class);
            // A fresh id gives the copy its own folder path.
            project.id = UUID.randomUUID().getLeastSignificantBits();
            project.editTime = System.currentTimeMillis();

            String oldFolder = getRootPath();
            String newFolder = project.getRootPath();

            // Copies the whole folder, including info.json still written with the old id; the copy
            // is registered with DataManager2 only when copying succeeds, and any exception
            // returns null.
            if (!FileUtils.copyDirectory(oldFolder, newFolder)) {
                return null;
            }
            DataManager2.getInstance().addProject(project);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return project;
    }

    @JsonIgnore
    public boolean isEmptyLayer() {
        return layers == null || layers.isEmpty();
    }

    @JsonIgnore
    public void addLayer(Layer layer) {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        layers.add(layer);
    }

    @JsonIgnore
    public void addLayer(Layer layer, int index) {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        // An index at or past the end appends; for example, with 3 layers, index 5 adds at
        // position 3. A negative index reaches ArrayList.add, which throws
        // IndexOutOfBoundsException.
        if (index < layers.size()) {
            layers.add(index, layer);
        } else {
            layers.add(layer);
        }
    }

    @JsonIgnore
    public ImageLayer addImageLayer(String path) {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        // Each add method binds the new layer to this project's id and appends it at the end.
        ImageLayer backgroundLayer = new ImageLayer(id, path);
        layers.add(backgroundLayer);
        return backgroundLayer;
    }

    @JsonIgnore
    public TextLayer addTextLayer(String path) {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        TextLayer backgroundLayer = new TextLayer(id, path);
        layers.add(backgroundLayer);
        return backgroundLayer;
    }

    @JsonIgnore
    public StyleLayer addStyleLayer(String path, StyleLayer.Type type) {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        StyleLayer backgroundLayer = new StyleLayer(id, path, type);

        layers.add(backgroundLayer);
        return backgroundLayer;
    }

    @JsonIgnore
    public Layer getLayerById(long layerId) {
        if (layers != null) {
            for (Layer layer : layers) {
                // Linear scan where the first matching id wins; returns null when nothing matches
                // or layers is null.
                if (layer.id == layerId) {
                    return layer;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public void saveProject(Bitmap bitmap, boolean saveMaxCanvas) {
        // A null bitmap returns at once without touching files or metadata.
        if (bitmap == null) {
            return;
        }
        image = "result.png";
        LogUtil.log(TAG, "saveProject: 1");
        if (canvasSize != null) { //保存时候替换CanvasSize
            // With a canvasSize, the bitmap is fitted to the canvas dimensions when saveMaxCanvas
            // is true, and otherwise to its own dimensions, using the canvas shape type.
            bitmap = BitmapUtil.fitToCanvas(bitmap, saveMaxCanvas ? canvasSize.width : bitmap.getWidth(), saveMaxCanvas ? canvasSize.height : bitmap.getHeight(), canvasSize.shapeType, true);
        }
        LogUtil.log(TAG, "saveProject: 2" + bitmap);
        BitmapUtil.saveBitmap(bitmap, getImagePath());
        LogUtil.log(TAG, "saveProject: 3");

        // Taken after fitting, so they match the file just written.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Recycles whichever bitmap is held now; without a canvasSize that is the caller's own
        // bitmap, which must not be used after this call.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        editTime = System.currentTimeMillis();

        // saveProjectInfo stamps editTime again and persists the new width and height.
        saveProjectInfo();
        LogUtil.log(TAG, "saveProject: 4");

    }

    @JsonIgnore
    public void saveProjectInfo() {
        editTime = System.currentTimeMillis();
        try {
            // The @JsonIgnore getters stay out of this JSON, so only the public fields are
            // written.
            String json = JsonUtil.writeValueAsString(this);
            if (json != null) {
                FileUtils.writeFile(json, getInfoPath());
                // Saves the project id list after writing info.json; any exception is only
                // printed.
                DataManager2.getInstance().saveProjectIds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * path is used as a folder prefix with file names appended straight onto it, so it needs a
     * trailing separator.
     */
    @JsonIgnore
    public void export2Template(String path) {
        Template template = new Template();
        template.versionId = 10000;
        template.versionProject = 10000;
        template.thumbnail = "thumbnail.png";
        // The thumbnail written is a 1×1 ARGB bitmap.
        Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        BitmapUtil.saveBitmap(image, path + template.thumbnail);
        template.width = width;
        template.height = height;
        // Index of the last layer, or 0 when there are none.
        template.index = isEmptyLayer() ? 0 : layers.size() - 1;

        template.templateLayers = new ArrayList<>();
        for (int i = 0; layers != null && i < layers.size(); i++) {
            Layer layer = layers.get(i);
            TemplateLayer templateLayer = new TemplateLayer();
            // Dispatches on the simple class name with codes that mirror the Template constructor:
            // StyleLayer doodle 3, brushes 4, TextLayer 2, ImageLayer 0, or 1 for a sticker.
            switch (layer.getClass().getSimpleName()) {
                case "StyleLayer":
                    StyleLayer styleLayer = (StyleLayer) layer;
                    if (styleLayer.type == StyleLayer.Type.DOODLE) {
                        templateLayer.type = 3;
                    } else if (styleLayer.type == StyleLayer.Type.BRUSHES) {
                        templateLayer.type = 4;
                    }
                    break;

                case "TextLayer":
                    TextLayer textLayer = (TextLayer) layer;
                    templateLayer.type = 2;
                    break;

                case "ImageLayer":
                default:
                    ImageLayer imageLayer = (ImageLayer) layer;
                    if (!imageLayer.isSticker()) {
                        templateLayer.type = 0;
                    } else {
                        templateLayer.type = 1;
                    }
                    break;
            }
            String path2 = layer.getImagePath(id);
            // The name is the prefix plus the index plus the source extension; for example, layer
            // 2 with a .png source becomes "pipixia2.png".
            templateLayer.image = "pipixia" + i + "." + FileUtils.getExtension(path2);

            FileUtils.copyFile(new File(path2), new File(path + templateLayer.image));
            // Each layer then writes its own settings into the template layer.
            layer.export2TemplateLayer(templateLayer, i);
            template.templateLayers.add(templateLayer);
        }

        try {
            // Stops without zipping when base.json cannot be written or serialization throws.
            if (!FileUtils.writeFile(JsonUtil.writeValueAsString(template), path + "base.json")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            File templateFolder = new File(path);
            // Zips the folder to a sibling folder-name.zip and then deletes the folder, so only
            // the zip remains.
            File zipFile = FileUtils.createFile(templateFolder.getParent() + "/" + templateFolder.getName() + ".zip");
            FileUtils.zip(templateFolder.getAbsolutePath(), zipFile.getAbsolutePath());
            FileUtils.deleteFile(templateFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
