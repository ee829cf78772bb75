/*
 * Exercises the project store against real files in the Robolectric cache directory: creating a
 * project from a 300x200 picture, saving over it, duplicating, deleting, reading back after the
 * manager is reset, and exporting as a template zip. setUp clears the DataManager2 instance and
 * writes a fresh photo, so each test starts from a newly built manager. savedIds reads
 * projectIds.json straight from disk, so the id list is checked as stored rather than as held in
 * memory. Tests that simulate a restart clear the instance again, which forces the next lookup to
 * read project files back.
 */
package prilaren.com.pack.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilaren.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import prilaren.com.pack.Async;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.TextLayer;
import prilaren.com.pack.util.BitmapUtil;

/** Project files and app state (J38) and export as template (J39). */
@RunWith(RobolectricTestRunner.class)
public class ProjectFilesTest {
    /**
     * One mapper is shared by all tests; it is only used to read trees.
     */
    private static final ObjectMapper json = new ObjectMapper();
    private String photo;

    @Before
    public void setUp() throws Exception {
        // Clearing the stored instance makes the next getInstance call build a new manager, which
        // is what the restart checks below depend on.
        Async.swap(DataManager2.class, "instance", null);
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png").getPath();
        // The project image decoded later must be 300 wide and green at its centre (150, 100), so
        // this picture fixes those expected values.
        BitmapUtil.saveBitmap(Async.picture(300, 200, Color.RED, Color.GREEN), photo);
    }

    /**
     * Reads projectIds.json as a JSON array and returns its elements as longs in file order; the
     * tests expect the most recent project at index 0.
     */
    private static List<Long> savedIds() throws Exception {
        List<Long> ids = new ArrayList<>();
        // The file name is appended to getConfigDir by plain concatenation, so that path must
        // already end in a separator.
        for (JsonNode id : json.readTree(new File(PathManager.getInstance().getConfigDir() + "projectIds.json"))) ids.add(id.asLong());
        return ids;
    }

    @Test
    public void aNewProjectIsSavedListedAndReadBackAfterARestart() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(photo);

        Bitmap result = BitmapFactory.decodeFile(project.getImagePath());
        assertEquals(300, result.getWidth());
        assertEquals(Color.GREEN, result.getPixel(150, 100));
        // The id just created is expected first, so a new project goes to the front of the saved
        // list.
        assertEquals(Long.valueOf(project.id), savedIds().get(0));
        JsonNode info = json.readTree(new File(project.getInfoPath()));
        assertEquals(project.id, info.get("id").asLong());
        assertEquals(1, info.get("layers").size());
        // The layer image path is derived from the project id, so each project keeps its own layer
        // files.
        assertTrue(new File(project.layers.get(0).getImagePath(project.id)).isFile());

        project.saveProject(Async.picture(120, 60, Color.BLUE, Color.BLUE), false);
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(project.getImagePath()).getPixel(5, 5));

        // After this reset, findCachedProject has to rebuild the project from disk; 120 and 60
        // show that the saved 120x60 picture replaced the original 300x200 size.
        Async.swap(DataManager2.class, "instance", null);
        Project read = DataManager2.getInstance().findCachedProject(project.id);
        assertEquals(120, read.width);
        assertEquals(60, read.height);
        assertEquals(project.layers.get(0).image, read.layers.get(0).image);
    }

    @Test
    public void duplicateCopiesTheFolderUnderANewIdAndDeleteRemovesIt() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(photo);

        Project copy = project.duplicateProject();
        assertNotEquals(project.id, copy.id);
        assertTrue(new File(copy.getImagePath()).isFile());
        assertTrue(new File(copy.layers.get(0).getImagePath(copy.id)).isFile());
        // The duplicate is also put at the front of the id list, under an id different from the
        // source.
        assertEquals(Long.valueOf(copy.id), savedIds().get(0));

        project.deleteProject();
        assertFalse(new File(project.getRootPath()).exists());
        assertFalse(savedIds().contains(project.id));
        assertTrue(savedIds().contains(copy.id));
        // Deleting removes the folder, the id entry and the cached project, while the copy stays
        // listed.
        assertEquals(null, DataManager2.getInstance().findCachedProject(project.id));
    }

    @Test
    public void anUnreadableInfoFileDropsOnlyThatProject() throws Exception {
        Project bad = DataManager2.getInstance().createImageProject(photo);
        Project good = DataManager2.getInstance().createImageProject(photo);
        // Only the bad project's info file is overwritten with malformed text; its folder and id
        // entry stay in place.
        FileUtils.writeFile("{not json", bad.getInfoPath());

        Async.swap(DataManager2.class, "instance", null);
        List<Project> projects = DataManager2.getInstance().getCachedProjects();
        assertEquals(null, DataManager2.getInstance().findCachedProject(bad.id));
        // The bad project is skipped while loading, and the good one, created last, still heads
        // the list.
        assertEquals(good.id, projects.get(0).id);
    }

    @Test
    public void exportAsTemplateLeavesAZipWithBaseJsonImagesAndThumbnail() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(photo);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tpl");

        // The path is given with a trailing slash; after export the folder is gone and a sibling
        // zip named after it remains.
        project.export2Template(dir.getPath() + "/");

        assertFalse(dir.exists());
        try (ZipFile zip = new ZipFile(new File(dir.getParent(), "tpl.zip"))) {
            assertTrue(zip.getEntry("thumbnail.png") != null);
            assertTrue(zip.getEntry("pipixia0.png") != null);
            JsonNode base = json.readTree(zip.getInputStream(zip.getEntry("base.json")));
            assertEquals(project.width, base.get("w").asInt());
            assertEquals(1, base.get("ls").size());
            // "w" holds the project width, "ls" holds one entry per layer, and each entry's "img"
            // names its image file inside the zip.
            assertEquals("pipixia0.png", base.get("ls").get(0).get("img").asText());
        }
    }

    @Test
    public void exportKeepsTheAlphaOfAFaintTextColour() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(photo);
        TextLayer text = project.addTextLayer(photo);
        // 0x08ff0000 has alpha 0x08 over pure red; the expected string "#08ff0000" keeps that
        // alpha byte rather than dropping it. The text layer is at index 1 because the image layer
        // created with the project sits at 0.
        text.color = 0x08ff0000;
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tplText");

        project.export2Template(dir.getPath() + "/");

        try (ZipFile zip = new ZipFile(new File(dir.getParent(), "tplText.zip"))) {
            JsonNode base = json.readTree(zip.getInputStream(zip.getEntry("base.json")));
            assertEquals("#08ff0000", base.get("ls").get(1).get("e").get("textColorHexString").asText());
        }
    }
}
