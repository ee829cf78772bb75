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
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.download.DownloadStatus;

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
        tutorial.findViewById(R.id.btnNext).performClick();
        Async.settle(300);
        View frame = tutorial.getWindow().getDecorView();
        frame.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(tutorial.findViewById(R.id.imageView2).getGlobalVisibleRect(seen) && !tutorial.findViewById(R.id.imageView1).getGlobalVisibleRect(seen));
        tutorial.findViewById(R.id.btnCancel).performClick();   // Close
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();   // expands the first group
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
     * Lessons 1 (cutout), 4 (crop), 5 (eraser) and 7 (scissors), each downloaded and opened in the editor as the list does:
     * each step the tools show has its words in the lesson, and the lesson runs to its tool's return and the finish dialog.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = Gl.class)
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
            if (id == 1) {   // the album's demo photo (原图.jpg) becomes a layer, the eraser's Auto puts on the lesson's cut-out (抠图.png), the outline ends it
                assertTrue(Async.until(() -> ((ViewGroup) editor.findViewById(R.id.okStickersLayout)).getChildCount() > 0));
                click(editor.findViewById(R.id.tvAddPhoto));
                Activity album = open(editor);
                click(steps(lesson, 1, 1).findViewById(R.id.btnGuide));
                back(editor, album);
                click(editor.findViewById(R.id.tvEraser));
                up(tool = open(editor), R.id.surfaceView);
                next(steps(lesson, 1, 1)); next(steps(lesson, 1, 2));
                assertTrue(prilaren.com.pack.helper.EraserHelper.INSTANCE.maskTexture > 0);   // the picture shows the lesson's cut-out
                back(editor, tool);
                click(editor.findViewById(R.id.tvOutline));
                up(tool = open(editor), R.id.textureView);
                steps(lesson, 2, 2);
                drag(tool.findViewById(R.id.outlineSeekBar), 0.1f, 0.5f, 0.5f, 0.5f);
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
    private static void back(Activity from, Activity screen) throws Exception { assertTrue(Async.until(screen::isFinishing)); shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()); }

    /** The GL surface of the screen comes up, as the window's would; waits for its loading to end. */
    private static void up(Activity screen, int surface) throws Exception {
        android.view.TextureView v = screen.findViewById(surface); v.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), v.getWidth(), v.getHeight());
        assertTrue(Async.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof prilaren.com.pack.dialog.LoadingDialog && d.isShowing())));
    }

    /** A one-finger drag through the points (fractions of v's size). */
    private static void drag(View v, float... xy) throws Exception { long t = android.os.SystemClock.uptimeMillis(); int n = (xy.length / 2 - 1) * 5; for (int i = 0; i <= n; i++) { int k = Math.min(i / 5, xy.length / 2 - 2); float f = (i - k * 5) / 5f; android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 16, i == 0 ? 0 : i == n ? 1 : 2, v.getWidth() * (xy[2 * k] + (xy[2 * k + 2] - xy[2 * k]) * f), v.getHeight() * (xy[2 * k + 1] + (xy[2 * k + 3] - xy[2 * k + 1]) * f), 0); v.dispatchTouchEvent(e); e.recycle(); Async.settle(50); } }

    /** The device's read-back of a GL picture (blank off a device): opaque white. */
    @org.robolectric.annotation.Implements(android.opengl.GLES20.class)
    public static class Gl extends org.robolectric.shadows.ShadowGLES20 { @org.robolectric.annotation.Implementation protected static void glReadPixels(int x, int y, int w, int h, int format, int type, java.nio.Buffer pixels) { for (int i = 0; i < w * h; i++) ((java.nio.ByteBuffer) pixels).putInt(i * 4, -1); } }
}
