/*
 * Robolectric tests drive the editor hub and the screens it opens, each starting from a project
 * that DataManager2 builds from a generated picture whose centre reads green. A test clicks a tool
 * entry, pops the intent it started from the shadow activity, feeds a result back with
 * receiveResult, then checks the layer's image on disk by its centre pixel. That order matters: a
 * click must come before the matching getNextStartedActivity call, which consumes the intent.
 * State outlives a single test in the DataManager2, EditManager and ConfigManager singletons, in
 * the DCIM folder, and in TestStore, which tearDown clears.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestStore;
import com.cerdillac.phototoom.R;
import com.welnolix.perfectme.activity.edit.AbsActivity;
import com.welnolix.perfectme.activity.gledit.GLFaceGeneralActivity;
import com.welnolix.perfectme.data.EditManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.view.OkStickersLayout;
import prilaren.com.pack.view.StickerView;

/**
 * The editor hub (J42, J43): a project made from a photo opens with that photo as its layer; a tool's
 * RESULT_OK image replaces the layer; undo and redo switch between the two; save writes result.png and
 * opens the result page of a free user (J90) or of a VIP user (J89).
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Builds the editor for a project id and runs it through setup. It then waits until the
     * stickers layout has a child, since the layers appear only after setup; the tests read
     * project.layers and the StickerView right after this returns.
     */
    private static EditActivity open(Project project) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("projectId", project.id);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        OkStickersLayout stickers = activity.findViewById(R.id.okStickersLayout);
        assertTrue(ToolScreens.until(() -> stickers.getChildCount() > 0));
        return activity;
    }

    /**
     * Decodes the file afresh so the pixel reflects what is on disk now, not a cached bitmap; the
     * path is the assertion message, so a failed decode names the file.
     */
    private static int centre(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        assertNotNull(path, b);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Writes a solid-colour PNG of the given size into the cache directory under the given name,
     * so a second call with the same name overwrites the first, and returns its absolute path for
     * use as a tool's result.
     */
    private static String plain(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void toolResultReplacesTheLayerAndUndoRedoSwitchBack() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("edit", 400, 300));
        EditActivity activity = open(project);
        Layer layer = project.layers.get(0);

        // the photo is the project's only layer, shown by one StickerView and in the preview
        OkStickersLayout stickers = activity.findViewById(R.id.okStickersLayout);
        assertEquals(1, stickers.getChildCount());
        assertSame(layer, ((StickerView) stickers.getChildAt(0)).getLayer());
        // The preview's drawable is cast to BitmapDrawable, so this fails with a
        // ClassCastException rather than an assertion if the preview is set some other way.
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivPreview)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        // the drawn canvas shows it: the compositor's view, without a surface here, does not cover it
        Bitmap canvas = FaceScreens.draw(activity.findViewById(R.id.flCanvas));
        assertEquals(Color.GREEN, canvas.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
        // A 400x300 picture gives a layer ratio of 1.333; the 0.02 tolerance absorbs the rounding
        // of layer.width and layer.height to ints.
        assertEquals(400f / 300f, layer.width / (float) layer.height, 0.02f);
        // Kept so the crop can be shown to replace the image file name and halve the width, and
        // undo to restore both.
        String originalImage = layer.image;
        int originalWidth = layer.width;

        // Crop opens for the layer's image
        ToolScreens.click(activity.findViewById(R.id.tvCrop));
        // The editor passes the layer's image path and its pixel width (400) to Crop.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(layer.getImagePath(project.id), started.intent.getStringExtra("imagePath"));
        assertEquals(400, started.intent.getIntExtra("imageWidth", 0));

        // it returns a yellow picture cut from the left half
        String cropped = plain("cropped", 200, 300, Color.YELLOW);
        // The crop rect is in fractions of the picture: x 0 to 0.5 of the width and the full
        // height, the left half, matching the 200x300 yellow picture handed back.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("imagePath", cropped)
                .putExtra("cropRect", new LayoutUtils.CropRect(0, 0, 0.5f, 1f)));
        // The result is applied after a short wait, so the layer is checked only once the loop has
        // run.
        ToolScreens.settle(100);
        assertNotEquals(originalImage, layer.image);
        assertEquals(Color.YELLOW, centre(layer.getImagePath(project.id)));
        // Half the original width within one unit: a layer 400 wide would now be about 200.
        assertEquals(originalWidth / 2f, layer.width, 1f);

        // undo puts the photo and its size back; redo the crop
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(Color.GREEN, centre(layer.getImagePath(project.id)));
        assertEquals(originalWidth, layer.width, 1f);
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertEquals(Color.YELLOW, centre(layer.getImagePath(project.id)));
        assertEquals(originalWidth / 2f, layer.width, 1f);

        // save writes result.png and opens the (free users') result page with the project id
        ToolScreens.click(activity.findViewById(R.id.tvSave));
        // Save starts the result page without asking for a result, so it is read with
        // getNextStartedActivity.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultShareActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(project.id, result.getLongExtra("projectId", 0));
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        assertNotNull(saved);
        // the cropped layer is the left half of the canvas, in yellow
        assertEquals(Color.YELLOW, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertTrue(new File(project.getInfoPath()).exists());
    }

    @Test
    public void faceScreensGetEditManagerBitmapsAndAbsResultIsApplied() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("face", 300, 400));
        EditActivity activity = open(project);
        Layer layer = project.layers.get(0);

        // the face hub opens with the layer's image and EditManager holds it
        ToolScreens.click(activity.findViewById(R.id.tvFace));
        Intent face = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GLFaceGeneralActivity.class.getName(), face.getComponent().getClassName());
        assertEquals(layer.getImagePath(project.id), face.getStringExtra("imagePath"));
        Bitmap handed = EditManager.getInstance().getCurBitmap();
        assertNotNull(handed);
        // One bitmap object is handed over as the current, original and detection bitmap, not
        // three copies.
        assertSame(handed, EditManager.getInstance().getOrigBitmap());
        assertSame(handed, EditManager.getInstance().getDetectBitmap());
        // Its width is the picture's 300 pixels, so the face hub gets the image at full size.
        assertEquals(300, handed.getWidth());
        // A cancelled face hub leaves the layer's image as it was.
        shadowOf(activity).receiveResult(face, Activity.RESULT_CANCELED, null);
        assertEquals(Color.GREEN, centre(layer.getImagePath(project.id)));

        // Abs opens with type 2 and returns through EditManager without a result intent
        ToolScreens.click(activity.findViewById(R.id.tvAbs));
        Intent abs = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AbsActivity.class.getName(), abs.getComponent().getClassName());
        // The Abs screen is opened with the int extra type set to 2.
        assertEquals(2, abs.getIntExtra("type", 0));
        assertNotNull(EditManager.getInstance().getCurBitmap());
        // Abs returns no intent: the test puts a magenta bitmap into EditManager and cancels, and
        // the editor still takes EditManager's current bitmap into the layer.
        Bitmap merged = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        merged.eraseColor(Color.MAGENTA);
        EditManager.getInstance().setCurBitmap(merged);
        shadowOf(activity).receiveResult(abs, Activity.RESULT_CANCELED, null);
        ToolScreens.settle(100);
        assertEquals(Color.MAGENTA, centre(layer.getImagePath(project.id)));

        // and undo brings the photo back
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(Color.GREEN, centre(layer.getImagePath(project.id)));
    }

    /** Each face and body screen opens from its tool entry on the bitmaps the editor hands over. */
    @Test
    public void faceAndBodyScreensOpenFromTheEditor() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("body", 300, 400));
        EditActivity activity = open(project);
        // The eight face and body entries; each is opened, built and cancelled in turn.
        int[] tools = {R.id.tvFace, R.id.tvBodyReshape, R.id.tvCleanser, R.id.tvLengthen, R.id.tvAbs,
                R.id.tvTattoo, R.id.tvSmooth, R.id.tvManualSmooth};
        for (int tool : tools) {
            ToolScreens.click(activity.findViewById(tool));
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The started component's class name is loaded and narrowed to an Activity subclass so
            // Robolectric can build whichever screen the entry chose.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
            ToolScreens.settle(200);
            // The screen's simple name is the failure message, naming the screen that finished on
            // opening.
            assertTrue(screen.getSimpleName(), !opened.isFinishing());
            // Cancelling each screen returns control to the editor before the next click, and the
            // final check shows no cancel changed the layer.
            shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        }
        assertEquals(Color.GREEN, centre(project.layers.get(0).getImagePath(project.id)));
    }

    @After
    public void tearDown() {
        // Clearing the store's purchases after each test keeps the subscription bought for the VIP
        // test from making later tests' users VIP.
        TestStore.clear();
    }

    /** J89: a VIP user's save opens the result page, whose HD save puts a PNG into the DCIM folder and says so. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void resultPageSaveWritesAPngIntoTheDcimFolder() throws Exception {
        // Buying the monthly subscription and querying purchases makes the user VIP; the wait
        // covers the billing manager updating after the query.
        TestStore.buy(BillingClient.ProductType.SUBS, "com.cerdillac.phototool.newmonthly", true);
        com.prilaren.billing.BillingManager.getInstance().queryPurchases();  // as when the store connects
        assertTrue(ToolScreens.until(BillingManager::isVip));
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("result", 400, 300));
        EditActivity editor = open(project);
        ToolScreens.click(editor.findViewById(R.id.tvSave));
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());

        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertTrue(!activity.isFinishing());
        View follow = activity.findViewById(R.id.pinterest);
        assertTrue(follow.isShown() && follow instanceof TextView && ((TextView) follow).getText().length() > 0);  // the follow buttons show their word
        for (int id : new int[]{R.id.ivBack, R.id.btnSaveHD, R.id.btnShare, R.id.ivHome, R.id.ins, R.id.pinterest}) assertTrue(FaceScreens.whole(activity.findViewById(id)));
        // listFiles returns null when the folder does not exist yet, so the count of PNGs present
        // before the save falls back to 0.
        File dcim = new File(prilaren.com.pack.manager.PathManager.getInstance().getDcimDir());
        File[] before = dcim.listFiles((d, n) -> n.endsWith(".png"));
        int count = before == null ? 0 : before.length;

        // A survey rate of 100 makes this user get the survey dialog after saving.
        prilaren.com.pack.manager.ConfigManager.getInstance().getConfig().surveyRate = 100;   // this user is asked the survey
        ToolScreens.click(activity.findViewById(R.id.btnSaveHD));
        // The HD save runs off the click, so the test polls until exactly one PNG more than before
        // is in the folder.
        assertTrue(ToolScreens.until(() -> {
            File[] now = dcim.listFiles((d, n) -> n.endsWith(".png"));
            return now != null && now.length == count + 1;
        }));
        File[] after = dcim.listFiles((d, n) -> n.endsWith(".png"));
        // The newest PNG is taken as the one just saved; with >= a later file in the listing wins
        // a tie of equal modification times.
        File newest = after[0];
        for (File f : after) {
            if (f.lastModified() >= newest.lastModified()) newest = f;
        }
        Bitmap out = BitmapFactory.decodeFile(newest.getPath());
        assertNotNull(out);
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        // The HD save keeps the saved project image's full size rather than the screen size.
        assertEquals(saved.getWidth(), out.getWidth());
        assertEquals(saved.getHeight(), out.getHeight());
        assertEquals(Color.GREEN, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
        // The success toast's format argument is filled with an empty string here, matching the
        // text the page shows.
        assertTrue(ToolScreens.until(() -> activity.getString(R.string.Successfully_Saved, "").equals(ShadowToast.getTextOfLatestToast())));
        // the survey after the save: an answer fades the question and answers out, then closes
        assertTrue(ToolScreens.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof prilaren.com.pack.dialog.SurveyDialog));
        android.app.Dialog survey = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ToolScreens.click(survey.findViewById(R.id.btn1));
        ToolScreens.settle(1000);
        // After one second the answers' container has begun fading, so its alpha is below 1 before
        // the dialog closes.
        assertTrue(((android.view.View) survey.findViewById(R.id.btn1).getParent()).getAlpha() < 1);
        assertTrue(ToolScreens.until(() -> !survey.isShowing()));
    }

    /** J90: a free user's save opens the share page, which saves on opening; with the Auto format an opaque picture becomes a JPG. */
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void resultSharePageSavesAJpgForAnOpaquePicture() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("share", 400, 300));
        EditActivity editor = open(project);
        ToolScreens.click(editor.findViewById(R.id.tvSave));
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ResultShareActivity.class.getName(), intent.getComponent().getClassName());
        File dcim = new File(prilaren.com.pack.manager.PathManager.getInstance().getDcimDir());
        // Counted before the share page is built, because that page saves on opening.
        File[] before = dcim.listFiles((d, n) -> n.endsWith(".jpg"));
        int count = before == null ? 0 : before.length;

        ResultShareActivity activity = Robolectric.buildActivity(ResultShareActivity.class, intent).setup().get();
        assertTrue(!activity.isFinishing());
        // Every top-row control fits wholly on a 360x640 screen.
        for (int id : new int[]{R.id.ivBack, R.id.ivPurchase, R.id.ivHome, R.id.tvSaved}) assertTrue(FaceScreens.whole(activity.findViewById(id)));   // the top row at 360x640
        assertTrue(ToolScreens.until(() -> {
            File[] now = dcim.listFiles((d, n) -> n.endsWith(".jpg"));
            return now != null && now.length == count + 1;
        }));
        File newest = null;
        // Every JPG in the folder is scanned for the newest; newest stays null only if the folder
        // is empty, which the wait above rules out.
        for (File f : dcim.listFiles((d, n) -> n.endsWith(".jpg"))) {
            if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
        }
        Bitmap out = BitmapFactory.decodeFile(newest.getPath());
        assertNotNull(out);
        Bitmap saved = BitmapFactory.decodeFile(project.getImagePath());
        assertEquals(saved.getWidth(), out.getWidth());
        int c = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        // JPG is lossy, so the centre is checked as mostly green by channel ranges instead of an
        // exact colour.
        assertTrue(Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60);
        // the first run's format tips: the first Question tap opens the detail with its arrow
        assertTrue(ToolScreens.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof prilaren.com.pack.dialog.OutputFormatTipsDialog));
        android.app.Dialog tips = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View tip = tips.findViewById(R.id.tvFormatTip), close = tips.findViewById(R.id.btnTipClose);
        // Before the Question tap the dialog shows its summary; the format tip and its close
        // button belong to the hidden detail.
        assertTrue(!tip.isShown() && !close.isShown());   // the format's tip and its close are the detail's
        ToolScreens.click(tips.findViewById(R.id.btnQuestion));
        assertTrue(tips.findViewById(R.id.tipDetail).isShown() && tips.findViewById(R.id.ivArrow).isShown() && !tips.findViewById(R.id.tipSummary).isShown());
        assertTrue(tip.isShown() && close.isShown());
        ToolScreens.click(close);
        // Closing the tip hides the detail's parts and shows the summary again.
        assertTrue(!tip.isShown() && !close.isShown() && tips.findViewById(R.id.tipSummary).isShown());
    }
}
