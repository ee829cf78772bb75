package prilaren.com.pack.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.ColorSplashActivity;
import prilaren.com.pack.activity.CutoutActivity;
import prilaren.com.pack.activity.DispersionActivity;
import prilaren.com.pack.activity.DoodleActivity;
import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.PermissionHelper;

/** J36 Interactive lessons: a lesson picked in the list is downloaded, unpacked and opened in the editor; its end offers the next lesson or home. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveLessonTest {

    private static RecyclerView lessons(View v) {
        if (v.getId() == R.id.rvInteractiveGroup && v.getVisibility() == View.VISIBLE) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = lessons(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void tappingALessonDownloadsItAndOpensTheEditor() throws Exception {
        LocalServer.start();
        ShellSteps.freshClicks();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Async.fresh(InteractiveManager.class, "instance");
        for (int id = 1; id <= 2; id++) InteractiveManager.getInstance().setFinishInteractive(id, false);   // the prefs outlive a test
        InteractiveManager.getInstance().setRecentInteractiveId(0);   // no recent lesson: every group starts shut
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Async.settle(500);
        while (shadowOf(main).getNextStartedActivity() != null) { }

        View learn = main.findViewById(R.id.tvInteractive);
        assertTrue(learn.isShown());   // the Learn entry the user sees in the home top bar
        learn.performClick();
        ViewGroup tab = main.findViewById(R.id.tabInteractive);
        RecyclerView groups = main.findViewById(R.id.rvInteractive);
        assertTrue(Async.until(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 1
                && groups.findViewHolderForAdapterPosition(1) != null));
        // the two-page tutorial: Next scrolls the second page into view in place of the first (a drawn frame runs the scroll)
        MainActivity.showInteractiveTutorialIfReady(main, null);
        assertTrue(Async.until(() -> ShadowDialog.getLatestDialog() instanceof InteractiveTutorialDialog));
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.thumbView13).performClick();   // a thumb shows its picture (its tag is the index)
        View thumb = tutorial.findViewById(R.id.thumbView13), border = tutorial.findViewById(R.id.borderView1);
        assertTrue(Async.until(() -> Math.abs(border.getX() - thumb.getX()) < 1 && border.getY() == thumb.getY())   // the frame slides over the tapped thumb
                && thumb.isShown() && thumb.getWidth() > 0 && thumb.getHeight() > 0 && border.getBackground() != null);
        Async.settle(100);
        View pages = tutorial.findViewById(R.id.scrollView), picture = tutorial.findViewById(R.id.imageView1);   // a tap on the first page's picture keeps the first page
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, picture.getLeft() + 9, picture.getTop() + 9, 0));
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.btnNext).getVisibility());
        tutorial.findViewById(R.id.btnNext).performClick();
        Async.settle(100);
        tutorial.findViewById(R.id.thumbView22).performClick();
        Async.settle(300);
        View frame = tutorial.getWindow().getDecorView();
        frame.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(tutorial.findViewById(R.id.imageView2).getGlobalVisibleRect(seen) && !tutorial.findViewById(R.id.imageView1).getGlobalVisibleRect(seen));
        tutorial.findViewById(R.id.btnCancel).performClick();   // Close
        android.widget.TextView more = groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnMore);
        assertTrue(more.getLayout().getLineCount() == 1 && more.getLayout().getHeight() <= more.getHeight());   // the arrow whole on one line
        View row = groups.findViewHolderForAdapterPosition(1).itemView, rv = row.findViewById(R.id.rvInteractiveGroup);
        for (int tap = 0; tap < 3; tap++) {   // shut, open, shut, open: each tap flips the list and More stays whole in the row
            android.graphics.RectF r = new android.graphics.RectF(0, 0, more.getWidth(), more.getHeight());
            more.getMatrix().mapRect(r);
            assertTrue(r.top + more.getTop() >= 0 && r.right + more.getLeft() <= row.getWidth());
            int was = rv.getVisibility();
            row.performClick();
            assertTrue(rv.getVisibility() != was);
        }
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Async.until(() -> (list[0] = lessons(tab)) != null && list[0].findViewHolderForAdapterPosition(0) != null));
        View bar = (View) main.findViewById(R.id.ivCloseInteractive).getParent();
        assertTrue(tab.getChildAt(tab.getChildCount() - 1).getTop() >= bar.getBottom());   // the list leaves the close bar visible
        assertTrue(main.findViewById(R.id.tvLevelTips).getHeight() > 0);   // the level line stays under the opened list

        Interactive lesson = InteractiveManager.getInstance().getInteractiveGroups().get(0).items.get(0);
        com.prilaren.utils.FileUtils.deleteDir(lesson.getFileDir());
        lesson.downloadState = DownloadStatus.FAIL;
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent[] next = new Intent[1];
        assertTrue(Async.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(EditActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(lesson.id, next[0].getIntExtra("interactiveId", 0));
        assertEquals(DownloadStatus.SUCCESS, lesson.downloadState);
        assertTrue(LocalServer.requests.contains("GET /interactive/" + lesson.file + ".zip"));
        assertTrue(new File(lesson.getFileAssetsDir(), "文案.json").isFile());
        assertTrue(new File(lesson.getFileTemplateDir(), "photo.png").isFile());
        assertNotNull(lesson.getTemplate());
        assertTrue(lesson.getSteps().size() > 0);

        // lesson 1 ends when its last tool, the outline at step 2, returns to the editor: the finish dialog
        // offers the next lesson, and going home closes the lesson panel (BaseEvent 1006)
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, next[0]).setup().get();
        assertTrue(Async.until(() -> ((ViewGroup) editor.findViewById(R.id.okStickersLayout)).getChildCount() > 0));
        editor.findViewById(R.id.tvOutline).performClick();
        Intent outline = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(2, outline.getIntExtra("stepIdx", 0));
        shadowOf(editor).receiveResult(outline, Activity.RESULT_OK, new Intent()
                .putExtra("imagePath", new File(lesson.getFileTemplateDir(), "photo.png").getPath()));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof InteractiveFinishDialog && done.isShowing());
        assertEquals(View.VISIBLE, done.findViewById(R.id.btnNextTutorial).getVisibility());
        assertTrue(InteractiveManager.getInstance().isFinishInteractive(lesson.id));
        assertEquals(View.VISIBLE, tab.getVisibility());
        done.findViewById(R.id.btnExitHome).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(Async.until(() -> tab.getVisibility() == View.GONE));
    }

    /**
     * Lessons 8 (also with the user's own picture, which skips step 3), 9 and 11 picked in the list open colour splash,
     * dispersion and doodle, whose guide shows each step's hint (N: Do Next, T: a drag over the tool's view, H: a drag
     * over the step's highlight, C: the colour panel's OK, B: the bottom menu's bar dragged through the guide, then Do
     * Next); a finger's down alone leaves the step in place; the last step returns the tool's picture and the editor
     * shows the finish dialog.
     */
    @Test
    public void colourSplashDispersionAndDoodleLessonsRunToTheirFinish() throws Exception {
        LocalServer.start();
        Async.fresh(InteractiveManager.class, "instance");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        InteractiveGroup basics = InteractiveManager.getInstance().getInteractiveGroups().get(0);
        InteractiveListAdapter list = new InteractiveListAdapter(home, null);
        list.setGroup(basics);
        RecyclerView.ViewHolder row = list.onCreateViewHolder(new android.widget.FrameLayout(home), 0);
        Object[][] lessons = {{8, ColorSplashActivity.class, 2, "NN", 0}, {8, ColorSplashActivity.class, 2, "N-TB", R.id.container, R.id.radiusSeekBar},
                {9, DispersionActivity.class, 2, "TN", R.id.mainContainer}, {11, DoodleActivity.class, 1, "NTNTNHHCTB", R.id.container, R.id.seekBar}};
        for (Object[] l : lessons) {
            Interactive lesson = InteractiveManager.getInstance().findInteractiveById((int) l[0]);
            com.prilaren.utils.FileUtils.deleteDir(lesson.getFileDir());
            lesson.downloadState = DownloadStatus.FAIL;
            list.onBindViewHolder(row, basics.items.indexOf(lesson));
            while (shadowOf(home).getNextStartedActivity() != null) { }   // the last lesson's tool start, newest first
            row.itemView.performClick();
            Intent[] next = new Intent[1];
            assertTrue(Async.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
            EditActivity editor = Robolectric.buildActivity(EditActivity.class, next[0]).setup().get();
            ShadowActivity.IntentForResult[] tool = new ShadowActivity.IntentForResult[1];
            assertTrue(Async.until(() -> (tool[0] = shadowOf(editor).getNextStartedActivityForResult()) != null));
            assertEquals(((Class<?>) l[1]).getName(), tool[0].intent.getComponent().getClassName());
            tool[0].intent.putExtra("isUseSelfPic", ((String) l[3]).contains("-"));
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) l[1], tool[0].intent).setup().get();
            Async.settle(100);
            View surface = screen.findViewById(R.id.surfaceView);
            if (surface instanceof TextureView) ((TextureView) surface).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), surface.getWidth(), surface.getHeight());
            String actions = (String) l[3];
            for (int i = 0; i < actions.length(); i++) {
                int step = (int) l[2] + i;
                if (actions.charAt(i) == '-') continue;
                InteractiveDialog[] guide = new InteractiveDialog[1];
                assertTrue(Async.until(() -> (guide[0] = guideOnTop()) != null && guide[0].getStep() == step));
                assertEquals(Interactive.Step.class.getMethod("getLcHint" + step).invoke(lesson.getSteps().get(1)),
                        ((TextView) guide[0].findViewById(R.id.tvHint)).getText().toString());
                char a = actions.charAt(i);
                if (a == 'B') {
                    android.widget.SeekBar bar = screen.findViewById((int) l[5]);
                    int was = bar.getProgress();
                    bar.requestRectangleOnScreen(new android.graphics.Rect(0, 0, bar.getWidth(), bar.getHeight()), true);   // the panel scrolled to it
                    drag(guide[0].getWindow().getDecorView(), bar, 0.5f, 0.5f, 0.9f, 0.5f);
                    assertTrue(bar.getProgress() > was);
                }
                if (a == 'N' || a == 'B') guide[0].findViewById(R.id.tvDoNext).performClick();
                if (a == 'C') ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.tv_confirm) != null)
                        .findFirst().get().findViewById(R.id.tv_confirm).performClick();
                if (a == 'T' || a == 'H') {   // from the centre of the tool's view or of the highlight, given to the guide's window
                    View over = guide[0].getWindow().getDecorView(), spot = a == 'H' ? guide[0].findViewById(R.id.ivHint) : screen.findViewById((int) l[4]);
                    int[] o = new int[2], p = new int[2];
                    over.getLocationOnScreen(o);
                    spot.getLocationOnScreen(p);
                    if (a == 'H') {   // the colour panel steps place the highlight from the panel's heights: it lies on screen, over the picker of the bottom-anchored panel
                        View panel = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.tv_confirm) != null)
                                .findFirst().get().getWindow().getDecorView(), picker = panel.findViewById(R.id.color_picker_view);
                        int[] q = new int[2];
                        picker.getLocationInWindow(q);
                        int top = over.getHeight() - panel.getHeight() + q[1];
                        assertTrue(p[1] - o[1] >= Math.max(0, top) && p[1] - o[1] + spot.getHeight() <= Math.min(over.getHeight(), top + picker.getHeight())
                                && p[0] - o[0] >= q[0] && p[0] - o[0] + spot.getWidth() <= q[0] + picker.getWidth());
                    }
                    float x = p[0] - o[0] + spot.getWidth() / 2f, y = p[1] - o[1] + spot.getHeight() / 2f;
                    long t = android.os.SystemClock.uptimeMillis();
                    for (int k = 0; k <= 5; k++) {
                        boolean taken = over.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 16,
                                k == 0 ? MotionEvent.ACTION_DOWN : k == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + k * 10, y, 0));
                        if (k == 0) Async.settle(200);   // a finger's down alone keeps the step
                        assertEquals(step, guide[0].getStep());
                        if (!taken && k == 0) break;   // as in a window, the rest of a gesture goes nowhere when its down was not taken
                    }
                }
            }
            assertTrue(Async.until(screen::isFinishing));
            shadowOf(editor).receiveResult(tool[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            Dialog done = ShadowDialog.getLatestDialog();
            assertTrue(done instanceof InteractiveFinishDialog && done.isShowing());
            assertTrue(InteractiveManager.getInstance().isFinishInteractive(lesson.id));
            done.dismiss();
        }
    }

    /** The topmost dialog still showing, when it is a lesson's guide. */
    private static InteractiveDialog guideOnTop() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i) instanceof InteractiveDialog ? (InteractiveDialog) shown.get(i) : null;
        }
        return null;
    }

    /** A project opened in the editor offers lessons 1 and 2; page 1's Try Now opens lesson 2, the scissors, whose steps run to the finish. */
    @Test
    public void theEditorOffersLessonTwoWhichRunsToItsFinish() throws Exception {
        LocalServer.start();
        ShellSteps.freshClicks();
        Async.fresh(InteractiveManager.class, "instance");
        for (int id = 1; id <= 2; id++) InteractiveManager.getInstance().setFinishInteractive(id, false);   // the prefs outlive a test
        InteractiveManager.getInstance().setRecentInteractiveId(0);   // no recent lesson: every group starts shut
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSIONS);
        String photo = new File(app.getCacheDir(), "lesson2.png").getPath();
        BitmapUtil.saveBitmap(Async.picture(40, 30, Color.RED, Color.GREEN), photo);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)
                .putExtra("projectId", DataManager2.getInstance().createImageProject(photo).id)).setup().get();
        assertTrue(Async.until(() -> ShadowDialog.getLatestDialog() instanceof InteractiveTutorialDialog));
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.btnNext).performClick();
        Async.settle(100);
        tutorial.findViewById(R.id.btnOk).performClick();   // Try Now on page 1: lesson 2, downloaded first
        Intent[] next = new Intent[1];
        assertTrue(Async.until(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null));
        assertEquals(2, next[0].getIntExtra("interactiveId", 0));

        // the lesson's editor opens the scissors, whose guide shows step 2 of the lesson's second part
        EditActivity lesson = Robolectric.buildActivity(EditActivity.class, next[0]).setup().get();
        ShadowActivity.IntentForResult[] tool = new ShadowActivity.IntentForResult[1];
        assertTrue(Async.until(() -> (tool[0] = shadowOf(lesson).getNextStartedActivityForResult()) != null && tool[0].requestCode > 0));
        assertEquals(CutoutActivity.class.getName(), tool[0].intent.getComponent().getClassName());
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, tool[0].intent).setup().get();
        assertTrue(Async.until(() -> ShadowDialog.getLatestDialog() instanceof InteractiveDialog));
        InteractiveDialog steps = (InteractiveDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, steps.getStep());
        View tips = steps.findViewById(R.id.tvStepTips), spot = steps.findViewById(R.id.ivHint);   // the step's tips clear of the highlight
        assertTrue(tips.isShown() && !android.graphics.Rect.intersects(new android.graphics.Rect(tips.getLeft(), tips.getTop(), tips.getRight(), tips.getBottom()),
                new android.graphics.Rect(spot.getLeft(), spot.getTop(), spot.getRight(), spot.getBottom())));
        assertEquals("Trace the line around the square.", InteractiveManager.getInstance().findInteractiveById(2).getSteps().get(steps.getStepIdx()).getLcHint2());
        // an outline round the whole picture covers the guide (path.png): step 3, then Next hands the cut on to the eraser
        View select = cutout.findViewById(R.id.touchSelectView), image = cutout.findViewById(R.id.imageView);
        assertTrue(Async.until(() -> ((ImageView) image).getDrawable() != null && !image.isLayoutRequested()));
        float l = image.getLeft() + 2, t = image.getTop() + 2, r = image.getRight() - 2, b = image.getBottom() - 2;
        float[][] outline = {{l, t}, {r, t}, {r, b}, {l, b}, {l, t + 1}};
        for (int i = 0; i < outline.length; i++) {
            select.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, outline[i][0], outline[i][1], 0));
            Async.settle(50);
        }
        assertEquals(3, steps.getStep());
        steps.findViewById(R.id.tvDoNext).performClick();
        ShadowActivity.IntentForResult[] eraser = new ShadowActivity.IntentForResult[1];
        assertTrue(Async.until(() -> (eraser[0] = shadowOf(cutout).getNextStartedActivityForResult()) != null && eraser[0].requestCode == 1001));
        shadowOf(cutout).receiveResult(eraser[0].intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo));
        // the scissors return to the lesson's editor: lesson 2 is finished
        shadowOf(lesson).receiveResult(tool[0].intent, Activity.RESULT_OK, shadowOf(cutout).getResultIntent());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof InteractiveFinishDialog && done.isShowing());
        assertTrue(InteractiveManager.getInstance().isFinishInteractive(2));
    }

    /**
     * Lessons 1 (cutout), 4 (crop), 5 (eraser) and 7 (scissors), each downloaded and opened in the editor as the list does:
     * each step the tools show has its words in the lesson, and the lesson runs to its tool's return and the finish dialog.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = Gl.class, qualifiers = "w360dp-h640dp-xhdpi")
    public void cutoutCropEraserAndScissorsLessonsRunToTheirFinish() throws Exception {
        LocalServer.start();
        ShellSteps.freshClicks();
        Async.fresh(InteractiveManager.class, "instance");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prilaren.com.pack.util.PermissionHelper.PERMISSIONS);   // the album and the scissors read photos
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        for (int id : new int[]{1, 4, 5, 7}) {
            Interactive lesson = InteractiveManager.getInstance().findInteractiveById(id);
            com.prilaren.utils.FileUtils.deleteDir(lesson.getFileDir());
            lesson.downloadState = DownloadStatus.FAIL;
            lesson.downloadAndLoading(home, null);
            assertTrue("lesson " + id, Async.until(() -> lesson.downloadState == DownloadStatus.SUCCESS));
            EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent(home, EditActivity.class).putExtra("interactiveId", id)).setup().get();
            Activity tool;
            if (id == 1) {   // the editor opens each part: the album's demo photo (原图.jpg) becomes a layer, the eraser's Auto puts on the lesson's cut-out (抠图.png), the outline ends it
                Activity album = open(editor);
                InteractiveDialog guide = steps(lesson, 0, 1);   // the album's own words
                assertEquals("Tap the photo to start.", ((TextView) guide.findViewById(R.id.tvStepTips)).getText().toString());
                // the highlight lies on the lesson's picture (after the camera), clear of the guide's panel; a tap on the picture through the guide's window picks it
                View hint = guide.findViewById(R.id.ivHint), panel = guide.findViewById(R.id.rootView), over = guide.getWindow().getDecorView();
                RecyclerView grid = album.findViewById(R.id.rvFileItem);
                int[] h = new int[2], p = new int[2], o = new int[2];
                assertTrue(Async.until(() -> {
                    View demo = grid.getLayoutManager().findViewByPosition(1), picture = demo == null ? hint : demo.findViewById(R.id.ivShow);
                    hint.getLocationOnScreen(h);
                    picture.getLocationOnScreen(p);
                    return demo != null && h[0] == p[0] && h[1] == p[1] && hint.getWidth() == picture.getWidth() && hint.getHeight() == picture.getHeight();
                }));
                panel.getLocationOnScreen(o);
                assertTrue(o[1] + panel.getHeight() <= p[1]);
                over.getLocationOnScreen(o);
                float x = p[0] - o[0] + hint.getWidth() / 2f, y = p[1] - o[1] + hint.getHeight() / 2f;
                ShellSteps.freshClicks();
                over.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                Async.settle(100);
                assertTrue(!album.isFinishing());
                over.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
                back(editor, album);
                assertTrue(shadowOf(album).getResultIntent().getStringExtra("imagePath").endsWith("原图.jpg"));
                up(tool = open(editor), R.id.surfaceView);
                next(steps(lesson, 1, 1)); next(steps(lesson, 1, 2));
                assertTrue(prilaren.com.pack.helper.EraserHelper.INSTANCE.maskTexture > 0);   // the picture shows the lesson's cut-out
                back(editor, tool);
                up(tool = open(editor), R.id.textureView);
                guide = steps(lesson, 2, 2);   // the slider dragged through the guide's window
                drag(guide.getWindow().getDecorView(), tool.findViewById(R.id.outlineSeekBar), 0.1f, 0.5f, 0.5f, 0.5f);
                next(steps(lesson, 2, 3));
            } else if (id == 4) {   // the editor opens each other lesson's tool itself
                tool = open(editor);
                next(steps(lesson, 1, 4)); next(steps(lesson, 1, 3));   // 4:3 picked, then the crop
            } else {
                up(tool = open(editor), R.id.surfaceView);
                View touch = tool.findViewById(R.id.touchPointView);
                if (id == 5) {   // erase, restore, done
                    steps(lesson, 1, 2); drag(touch, 0.3f, 0.5f, 0.7f, 0.5f);
                    next(steps(lesson, 1, 3));
                    steps(lesson, 1, 4); drag(touch, 0.3f, 0.5f, 0.7f, 0.5f);
                    next(steps(lesson, 1, 5));
                } else {   // the scissors, traced round the guide (path.png); then Auto puts on the lesson's mask (mask.png)
                    next(steps(lesson, 1, 1));
                    Activity scissors = open(tool);
                    steps(lesson, 1, 2);
                    prilaren.com.pack.view.TouchCutoutView select = scissors.findViewById(R.id.touchSelectView);
                    assertTrue(Async.until(() -> select.touchListener != null));   // the guide read, the picture laid out
                    assertNotNull(((prilaren.com.pack.view.TouchCutoutRenderView) scissors.findViewById(R.id.touchRenderView)).outlinePath);   // the guide is drawn
                    drag(select, 0.05f, 0.05f, 0.95f, 0.05f, 0.95f, 0.95f, 0.05f, 0.95f, 0.05f, 0.06f);
                    next(steps(lesson, 1, 3));
                    back(tool, scissors);
                    next(steps(lesson, 1, 4)); steps(lesson, 1, 5);
                    assertTrue(prilaren.com.pack.helper.EraserHelper.INSTANCE.undoStack.peek().fromIndex > 0);   // the last step put on the picture is the lesson's mask (its texture)
                    next(steps(lesson, 1, 5));
                }
            }
            back(editor, tool);
            Dialog done = ShadowDialog.getLatestDialog();
            assertTrue(done instanceof InteractiveFinishDialog && done.isShowing());
            InteractiveManager.getInstance().setFinishInteractive(id, false);   // the app's store outlives the test: the home tutorial waits for lesson 1 unfinished
        }
    }

    /** The lesson's step dialog, once it shows step (stepIdx, step); the lesson's words have that step's hint. */
    private static InteractiveDialog steps(Interactive lesson, int stepIdx, int step) throws Exception {
        InteractiveDialog[] d = new InteractiveDialog[1];
        assertTrue(Async.until(() -> (d[0] = (InteractiveDialog) ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof InteractiveDialog && x.isShowing() && ((InteractiveDialog) x).getInteractiveId() == lesson.id
                && ((InteractiveDialog) x).getStepIdx() == stepIdx && ((InteractiveDialog) x).getStep() == step).reduce((x, y) -> y).orElse(null)) != null));
        assertNotNull(Interactive.Step.class.getMethod("getLcHint" + step).invoke(lesson.getSteps().get(stepIdx)));
        return d[0];
    }

    private static void click(View v) throws Exception { ShellSteps.freshClicks(); v.performClick(); }

    private static void next(Dialog steps) throws Exception { click(steps.findViewById(R.id.tvDoNext)); }

    /** The screen the activity started for a result, opened. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity from) throws Exception {
        Intent[] f = new Intent[1];
        assertTrue(Async.until(() -> shadowOf(from).peekNextStartedActivityForResult() != null && (f[0] = shadowOf(from).getNextStartedActivityForResult().intent) != null));
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(f[0].getComponent().getClassName()), f[0]).setup().get();
    }

    /** The screen finishes; its result goes back to the one that opened it. */
    private static void back(Activity from, Activity screen) throws Exception {
        assertTrue(Async.until(screen::isFinishing));
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The GL surface of the screen comes up, as the window's would; waits for its loading to end. */
    private static void up(Activity screen, int surface) throws Exception {
        android.view.TextureView v = screen.findViewById(surface);
        v.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), v.getWidth(), v.getHeight());
        assertTrue(Async.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof prilaren.com.pack.dialog.LoadingDialog && d.isShowing())));
    }

    private static void drag(View v, float... xy) throws Exception { drag(v, v, xy); }

    /** A one-finger drag through the points (fractions of v's size), given to the window of to. */
    private static void drag(View to, View v, float... xy) throws Exception {
        int[] o = new int[2], p = new int[2];
        to.getLocationOnScreen(o);
        v.getLocationOnScreen(p);
        long t = android.os.SystemClock.uptimeMillis();
        int n = (xy.length / 2 - 1) * 5;   // five events a leg
        for (int i = 0; i <= n; i++) {
            int k = Math.min(i / 5, xy.length / 2 - 2);
            float f = (i - k * 5) / 5f;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16,
                    i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    p[0] - o[0] + v.getWidth() * (xy[2 * k] + (xy[2 * k + 2] - xy[2 * k]) * f),
                    p[1] - o[1] + v.getHeight() * (xy[2 * k + 1] + (xy[2 * k + 3] - xy[2 * k + 1]) * f), 0);
            to.dispatchTouchEvent(e);
            e.recycle();
            Async.settle(50);
        }
    }

    /** The device's read-back of a GL picture (blank off a device): opaque white. */
    @org.robolectric.annotation.Implements(android.opengl.GLES20.class)
    public static class Gl extends org.robolectric.shadows.ShadowGLES20 {
        @org.robolectric.annotation.Implementation
        protected static void glReadPixels(int x, int y, int w, int h, int format, int type, java.nio.Buffer pixels) {
            for (int i = 0; i < w * h; i++) ((java.nio.ByteBuffer) pixels).putInt(i * 4, -1);
        }
    }
}
