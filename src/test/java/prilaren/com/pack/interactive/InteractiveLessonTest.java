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
        Async.settle(100);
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
        assertTrue(more.getLayout().getLineCount() == 1 && more.getLayout().getHeight() <= more.getHeight());   // "More" whole on one line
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
     * Lessons 8, 9 and 11 picked in the list open colour splash, dispersion and doodle, whose guide shows each
     * step's hint (N: Do Next, T: a drag over the tool's view, H: a drag over the step's highlight, C: the colour
     * panel's OK); a finger's down alone leaves the step in place; the last step returns the tool's picture and
     * the editor shows the finish dialog.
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
        Object[][] lessons = {{8, ColorSplashActivity.class, 2, "NN", 0}, {9, DispersionActivity.class, 2, "TN", R.id.mainContainer},
                {11, DoodleActivity.class, 1, "NTNTNHHCTN", R.id.container}};
        for (Object[] l : lessons) {
            Interactive lesson = InteractiveManager.getInstance().findInteractiveById((int) l[0]);
            com.prilaren.utils.FileUtils.deleteDir(lesson.getFileDir());
            lesson.downloadState = DownloadStatus.FAIL;
            list.onBindViewHolder(row, basics.items.indexOf(lesson));
            row.itemView.performClick();
            Intent[] next = new Intent[1];
            assertTrue(Async.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
            EditActivity editor = Robolectric.buildActivity(EditActivity.class, next[0]).setup().get();
            ShadowActivity.IntentForResult[] tool = new ShadowActivity.IntentForResult[1];
            assertTrue(Async.until(() -> (tool[0] = shadowOf(editor).getNextStartedActivityForResult()) != null));
            assertEquals(((Class<?>) l[1]).getName(), tool[0].intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) l[1], tool[0].intent).setup().get();
            Async.settle(100);
            View surface = screen.findViewById(R.id.surfaceView);
            if (surface instanceof TextureView) ((TextureView) surface).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), surface.getWidth(), surface.getHeight());
            String actions = (String) l[3];
            for (int i = 0; i < actions.length(); i++) {
                int step = (int) l[2] + i;
                InteractiveDialog[] guide = new InteractiveDialog[1];
                assertTrue(Async.until(() -> (guide[0] = guideOnTop()) != null && guide[0].getStep() == step));
                assertEquals(Interactive.Step.class.getMethod("getLcHint" + step).invoke(lesson.getSteps().get(1)),
                        ((TextView) guide[0].findViewById(R.id.tvHint)).getText().toString());
                char a = actions.charAt(i);
                if (a == 'N') guide[0].findViewById(R.id.tvDoNext).performClick();
                if (a == 'C') ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.tv_confirm) != null)
                        .findFirst().get().findViewById(R.id.tv_confirm).performClick();
                if (a == 'T' || a == 'H') {   // from the centre of the tool's view or of the highlight, given to the guide's root
                    // (the colour panel steps place the highlight from the panel's heights: over our stand-in panel it lies above the window)
                    View over = guide[0].findViewById(R.id.okStickersLayoutGrand), spot = a == 'H' ? guide[0].findViewById(R.id.ivHint) : screen.findViewById((int) l[4]);
                    int[] o = new int[2], p = new int[2];
                    over.getLocationOnScreen(o);
                    spot.getLocationOnScreen(p);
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
}
