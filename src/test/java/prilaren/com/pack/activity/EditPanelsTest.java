/*
 * Robolectric tests that open the editor on a new 400×300 image project and drive its bottom
 * panels through clicks on rows, group tabs and toolbar buttons. Each test then checks that the
 * pick landed on the project's first layer, or on the project, and that undo or redo puts the
 * earlier value back. open() must run first: it builds the activity and stores the layer and
 * project id that every later assertion reads. Tests that fetch materials start LocalServer before
 * opening the editor.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.function.Supplier;

import localserver.LocalServer;
import prilaren.com.pack.activity.neon.NeonHelper;
import prilaren.com.pack.activity.neon.NeonItem;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.EffectListAdapter;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.helper.FavoriteFilterHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.video.gpuimage.GpuFilterGroup;
import prilaren.com.pack.view.OkStickersLayout;

/**
 * The editor's material panels: filters and favourites (J87), glitch from the toolbox (J86), art styles and
 * the cartoon effect for the compositor (J84, J85), double exposure, watercolour, sky and blend (J88), neon (J74).
 */
@RunWith(RobolectricTestRunner.class)
public class EditPanelsTest {

    /**
     * Set by open() to the project's first layer. Assertions read its fields after each click
     * without fetching the layer again, so they see the editor's changes to this same object.
     */
    private Layer layer;
    /**
     * Kept for getImagePath and findCachedProject, which both take the project's id.
     */
    private long projectId;

    /**
     * The caller's extras go in first and projectId after them, so projectId always wins over any
     * value of the same key in extras.
     */
    private EditActivity open(Intent extras) throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("panels", 400, 300));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtras(extras).putExtra("projectId", project.id);
        // setup() takes the activity through create, start and resume, so its panels and views
        // exist when this returns.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        OkStickersLayout stickers = activity.findViewById(R.id.okStickersLayout);
        // The sticker layout gets its first child only once the layer is loaded; layer assertions
        // before that point would race the load.
        assertTrue(ToolScreens.until(() -> stickers.getChildCount() > 0));
        layer = project.layers.get(0);
        projectId = project.id;
        return activity;
    }

    /** The panel list's row at position. */
    private static View row(EditActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rvPanel);
        // Scrolling alone does not bind the row; idling the main looper runs the layout pass that
        // creates and binds its view holder.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // The holder can still be null if the list did not lay the row out. A detached holder,
        // created and bound by the adapter itself, stands in so the caller still gets that
        // position's row view.
        if (holder == null) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    /** Taps a row not yet local: it downloads from the local server and unpacks; the next tap picks it. */
    private static void downloadThenPick(EditActivity activity, int position, Supplier<DownloadStatus> state) throws Exception {
        // Download state lives in the shared config and can outlive a test, so the first tap,
        // which starts the fetch, is made only while the item is not yet SUCCESS.
        if (state.get() != DownloadStatus.SUCCESS) {
            ToolScreens.click(row(activity, position));
            assertTrue(ToolScreens.until(() -> state.get() == DownloadStatus.SUCCESS));
        }
        // Whether it was just fetched or already local, this tap is the one that applies the item
        // to the layer.
        ToolScreens.click(row(activity, position));
        ToolScreens.settle(100);
    }

    @Test
    public void pickedFilterIsTheLayersAndUndoRevertsIt() throws Exception {
        EditActivity activity = open(new Intent());
        ToolScreens.click(activity.findViewById(R.id.tvFilter));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPanel).getVisibility());
        // the pro filter's badge: gold, its word dark across the middle
        Bitmap badge = FaceScreens.draw(row(activity, 3).findViewById(R.id.ivIcon));
        // The row at position 3 is the pro filter; its icon's top-middle pixel, one row down, must
        // be the gold colour.
        assertEquals(0xFFF5B700, badge.getPixel(badge.getWidth() / 2, 1));
        boolean word = false;
        // The scan passes if any pixel along the middle row has a red channel below 0x60; the
        // gold's red is 0xF5, so only the dark word can match.
        for (int x = 0; x < badge.getWidth(); x++) word |= Color.red(badge.getPixel(x, badge.getHeight() / 2)) < 0x60;
        assertTrue(word);

        ToolScreens.click(row(activity, 1));
        // Row 1 of the opened filter group must carry filter id 10086, and the layer takes it.
        // Undo takes it back to id 0, no filter.
        assertEquals(10086, layer.filter.id);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(0, layer.filter.id);
    }

    /** The selected filter group's tab (the opened filter's, Basic) is drawn in the selected cyan, the other tabs are not. */
    @Test
    public void theSelectedFilterGroupIsToldApartInTheDrawnWindow() throws Exception {
        EditActivity activity = open(new Intent());
        ToolScreens.click(activity.findViewById(R.id.tvFilter));
        RecyclerView tabs = activity.findViewById(R.id.rvPanelGroups);

        Bitmap drawn = FaceScreens.draw(activity.getWindow().getDecorView());
        // Only the first three tabs are checked. For tab 1 both isSelected and the drawn cyan at
        // two pixels below the name's top must hold, and for tabs 0 and 2 neither.
        for (int i = 0; i < 3; i++) {
            View name = tabs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName);
            int[] at = new int[2];
            name.getLocationInWindow(at);
            assertEquals(i == 1, name.isSelected());
            assertEquals(i == 1, drawn.getPixel(at[0] + name.getWidth() / 2, at[1] + 2) == 0xFF00BCD4);
        }
    }

    @Test
    public void aLongPressMarksAFavouriteAndSavesIt() throws Exception {
        // The favourites file is deleted first so that its presence afterwards proves this long
        // press wrote it.
        File saved = new File(FileUtils.getCacheDirPath(".config") + FavoriteFilterHelper.INSTANCE.fileName);
        saved.delete();
        EditActivity activity = open(new Intent());
        ToolScreens.click(activity.findViewById(R.id.tvFilter));

        row(activity, 1).performLongClick();
        assertTrue(ConfigManager.getInstance().getFilterById(10086).isFavorite);
        assertTrue(saved.isFile());
        // The saved text must mention the filter's id, here 10086.
        assertTrue(com.prilaren.utils.FileUtils.readFile(saved.getPath()).contains("10086"));
    }

    @Test
    public void aFavouriteNotYetDownloadedIsFetchedFromTheFavouritesTab() throws Exception {
        LocalServer.start();
        // The favourites are loaded before the extra entry is added, so loading cannot drop the
        // entry this test puts at the head.
        FavoriteFilterHelper.INSTANCE.loadLocalConfig();
        Filter cool = new Filter(ConfigManager.getInstance().getFilterById(101));  // a saved favourite whose image is not here
        // Added at index 0 of the favourite group, so it becomes row 0 of the favourites tab.
        FavoriteFilterHelper.INSTANCE.favoriteGroup.filters.add(0, cool);
        EditActivity activity = open(new Intent());
        ToolScreens.click(activity.findViewById(R.id.tvFilter));
        RecyclerView tabs = activity.findViewById(R.id.rvPanelGroups);
        // Tab 0 is the favourites tab.
        ToolScreens.click(tabs.findViewHolderForAdapterPosition(0).itemView);

        // A long press on the favourite not yet fetched starts its download. Both the added entry
        // and the config's own filter 101 must then report SUCCESS, so the state reaches both
        // objects.
        row(activity, 0).performLongClick();
        assertTrue(ToolScreens.until(() -> cool.downloadState == DownloadStatus.SUCCESS));
        assertTrue(new File(cool.getImagePath()).isFile());
        assertEquals(DownloadStatus.SUCCESS, ConfigManager.getInstance().getFilterById(101).downloadState);
    }

    @Test
    public void theToolboxMagicFilterIsAppliedOnOpening() throws Exception {
        // Toolbox index 9 with sub-index 0 opens the filter panel with filter 10086 already on the
        // layer.
        EditActivity activity = open(new Intent().putExtra("toolboxIndex", 9).putExtra("toolboxSubIndex", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPanel).getVisibility());
        assertEquals(10086, layer.filter.id);
    }

    @Test
    public void glitchFromTheToolboxSetsTheLayersGlitchFilter() throws Exception {
        // Toolbox index 11 with sub-index 0 opens the glitch list, which uses EffectListAdapter
        // rather than the filter adapter.
        EditActivity activity = open(new Intent().putExtra("toolboxIndex", 11).putExtra("toolboxSubIndex", 0));
        RecyclerView rv = activity.findViewById(R.id.rvPanel);
        assertTrue(rv.getAdapter() instanceof EffectListAdapter);

        ToolScreens.click(row(activity, 1));
        assertEquals(1, layer.glitch.id);
        assertTrue(layer.glitch.filter instanceof GpuFilterGroup);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(0, layer.glitch.id);
    }

    @Test
    public void anEffectStyleReplacesTheImageAtItsSizeAndACartoonStyleGetsItsEffect() throws Exception {
        EditActivity activity = open(new Intent().putExtra("toolboxIndex", 1));
        // The photo's path is kept to show that an effect style writes a new image file.
        String photo = layer.getImagePath(projectId);

        ToolScreens.click(row(activity, 2));
        assertEquals("Sketch", layer.artStyle.name);
        String sketch = layer.getImagePath(projectId);
        assertNotEquals(photo, sketch);
        // inJustDecodeBounds reads only the size from the file, with no pixels decoded. 400 by 300
        // matches the source picture.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sketch, bounds);
        assertEquals(400, bounds.outWidth);
        assertEquals(300, bounds.outHeight);

        ToolScreens.click(row(activity, 1));
        assertEquals("Cartoon", layer.artStyle.name);
        assertNotNull(layer.artStyle.artEffect);
        // Cartoon keeps the layer's picture, so its centre pixel stays green, and adds its own art
        // effect.
        assertEquals(Color.GREEN, pixel(layer.getImagePath(projectId)));

        // Undo runs in steps: the first goes back to Sketch, the second to no art style, and the
        // centre pixel is green again.
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals("Sketch", layer.artStyle.name);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertNull(layer.artStyle);
        assertEquals(Color.GREEN, pixel(layer.getImagePath(projectId)));
    }

    @Test
    public void exposureWatercolourSkyAndBlendPicksAreTheLayers() throws Exception {
        LocalServer.start();
        EditActivity activity = open(new Intent().putExtra("toolboxIndex", 12));
        // The exposure panel's row 1 is exposure id 1.
        downloadThenPick(activity, 1, () -> ConfigManager.getInstance().getExposureById(1).downloadState);
        assertEquals(1, layer.exposure.id);

        ToolScreens.click(activity.findViewById(R.id.tvWatercolor));
        downloadThenPick(activity, 1, () -> ConfigManager.getInstance().getWatercolorById(1).downloadState);
        assertEquals(1, layer.watercolor.id);

        // the sky segmentation model is already on the device
        File model = new File(SkyFilter.getSegSkyBinPath());
        // mkdirs first, because createNewFile throws when the parent directory does not exist.
        model.getParentFile().mkdirs();
        model.createNewFile();
        ToolScreens.click(activity.findViewById(R.id.tvSky));
        // The first sky filter of the first group is the item at row 1 of the sky panel.
        SkyFilter blue = ConfigManager.getInstance().getSkyFilterGroups().get(0).skyFilters.get(0);
        downloadThenPick(activity, 1, () -> blue.downloadState);
        assertEquals(blue.id, layer.skyFilter.id);
        // filter.json in the filter's folder shows the download was unpacked, not only fetched.
        assertTrue(new File(blue.getFileDir(), "filter.json").isFile());

        ToolScreens.click(activity.findViewById(R.id.tvBlend));
        // Blend row 2 is Screen. Cancel takes the panel's pick back to id 0 and hides the panel.
        ToolScreens.click(row(activity, 2));
        assertEquals("Screen", layer.blend.name);
        ToolScreens.click(activity.findViewById(R.id.ivPanelCancel));
        assertEquals(0, layer.blend.id);
        assertEquals(View.GONE, activity.findViewById(R.id.llPanel).getVisibility());
    }

    @Test
    public void aNeonItemsPicturesAreFetchedThenItBecomesTheLayersImageWithUndoAndRedo() throws Exception {
        LocalServer.start();
        EditActivity activity = open(new Intent());
        NeonItem item = NeonHelper.getInstance().getGroups().get(0).items.get(0);
        // Deleting the neon pictures makes the tap fetch them from the local server again.
        for (NeonItem.NeonPicItem pic : item.pics) new File(pic.getSourceLocalPath()).delete();
        String photo = layer.image;
        ToolScreens.click(activity.findViewById(R.id.tvNeon));

        ToolScreens.click(row(activity, 0));
        // The neon result comes asynchronously, so the test waits for the layer's image name to
        // change.
        assertTrue(ToolScreens.until(() -> !photo.equals(layer.image)));
        for (NeonItem.NeonPicItem pic : item.pics) assertTrue(new File(pic.getSourceLocalPath()).length() > 0);
        String neon = layer.image;
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        // Undo gives an image name other than the neon one, whose centre pixel is the photo's
        // green.
        assertNotEquals(neon, layer.image);
        assertEquals(Color.GREEN, pixel(layer.getImagePath(projectId)));
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertEquals(neon, layer.image);
    }

    /** J85/J88: the compositor hands a frame the editor's layers with the glitch and double exposure picked. */
    @Test
    public void theCompositorDrawsThePickedGlitchAndExposure() throws Exception {
        LocalServer.start();
        EditActivity activity = open(new Intent().putExtra("toolboxIndex", 11).putExtra("toolboxSubIndex", 0));
        // The texture view needs a surface before the compositor can draw a frame.
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        ToolScreens.click(row(activity, 1));
        ToolScreens.click(activity.findViewById(R.id.tvExposure));
        downloadThenPick(activity, 1, () -> ConfigManager.getInstance().getExposureById(1).downloadState);
        // Downloading exposure 1 after the glitch pick must give the layer a GpuFilterGroup for
        // its exposure too.
        assertTrue(layer.exposure.filter instanceof GpuFilterGroup);
        // the layer's frame ran both effect passes
        assertTrue(ToolScreens.until(() -> layer.glitch.filter.isInitialized() && layer.exposure.filter.isInitialized()));
    }

    /** J42/J43: an adjust item's slider sets the layer's value and undo restores it; a pro item opens the paywall while unpaid. */
    @Test
    public void theAdjustSliderSetsTheLayersValueUndoRestoresItAndAProItemIsGated() throws Exception {
        EditActivity activity = open(new Intent().putExtra("toolboxIndex", 3));
        RadioGroup items = activity.findViewById(R.id.rgAdjust);
        SeekBar slider = activity.findViewById(R.id.sbPanel);
        // Child 1 is Exposure, and its slider starts at 50.
        ToolScreens.click(items.getChildAt(1)); // Exposure
        assertEquals(50, slider.getProgress());

        // The touch point lies 80 % along the track between the paddings: on a 300 px track with
        // 20 px left padding it is 20 + 240 = 260, which sets progress 80.
        float x = slider.getPaddingLeft() + 0.8f * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        // A stroke that starts and ends at the same point acts as a tap on the slider.
        ToolScreens.stroke(slider, x, slider.getHeight() / 2f, x, slider.getHeight() / 2f);
        assertEquals(80, layer.adjust.exposureProgress);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(50, layer.adjust.exposureProgress);

        // Child 17 is a pro item; while unpaid the tap opens the paywall instead of selecting it.
        ToolScreens.click(items.getChildAt(17)); // Glow
        // the paywall page (VipActivity or its test variant) is opened for a result
        ShadowActivity.IntentForResult paywall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2000, paywall.requestCode);
        // isAssignableFrom accepts VipActivity or any subclass of it, so either paywall class
        // passes.
        assertTrue(VipActivity.class.isAssignableFrom(Class.forName(paywall.intent.getComponent().getClassName())));
        // Exposure stays checked, so the gated tap leaves the selection as it was.
        assertTrue(((RadioButton) items.getChildAt(1)).isChecked());
    }

    /** A canvas size picked in the editor reshapes the canvas; undo gives the project's own size back. */
    @Test
    public void aPickedCanvasSizeReshapesTheCanvasAndUndoRestoresIt() throws Exception {
        EditActivity activity = open(new Intent());
        View canvas = activity.findViewById(R.id.flCanvas);
        ToolScreens.click(activity.findViewById(R.id.tvCanvas));

        // Row 2 is canvas size id 2; it is applied only on Done.
        ToolScreens.click(row(activity, 2)); // 9:16
        ToolScreens.click(activity.findViewById(R.id.ivPanelDone));
        // Waits for the canvas to be laid out again before its size is read.
        ToolScreens.settle(100);
        assertEquals(2, DataManager2.getInstance().findCachedProject(projectId).canvasSize.id);
        // A 9:16 canvas gives width over height near 0.5625, within 0.02.
        assertEquals(9 / 16f, canvas.getWidth() / (float) canvas.getHeight(), 0.02f);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        ToolScreens.settle(100);
        // Undo clears the canvas size, so the canvas falls back to the picture's 400 by 300, a
        // ratio near 1.333.
        assertNull(DataManager2.getInstance().findCachedProject(projectId).canvasSize);
        assertEquals(4 / 3f, canvas.getWidth() / (float) canvas.getHeight(), 0.02f);
    }

    /**
     * Reads the centre pixel of the decoded file, such as (200, 150) for a 400×300 image.
     */
    private static int pixel(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
