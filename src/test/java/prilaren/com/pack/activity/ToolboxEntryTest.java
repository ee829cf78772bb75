/*
 * Robolectric tests that open the home screen's toolbox page, tap its banners or demo dialogs, and
 * check the screen started next and its extras. home() builds MainActivity, switches to the
 * toolbox tab and drains start-up intents, so that later tap() and tapTag() calls return only the
 * intent their own click started. toolbox() looks up the page fragment in the fragment manager,
 * and own() finds a dialog's own views while skipping list rows. Each test relies on LocalServer
 * having been started once for the class.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.collage.CollagePhotosActivity;
import prilaren.com.pack.dialog.AgingShowDialog;
import prilaren.com.pack.dialog.ExposureShowDialog;
import prilaren.com.pack.dialog.GlitchFiltersShowDialog;
import prilaren.com.pack.dialog.MagicFiltersShowDialog;
import prilaren.com.pack.fragment.Toolbox1Fragment;
import prilaren.com.pack.fragment.ToolboxFragment;

/** J7 Toolbox entry: each toolbox banner (tag = tool index) and demo dialog opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxEntryTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so all three tests share one server.
        LocalServer.start();
    }

    @Test
    public void bannersOpenTheirTools() throws Exception {
        MainActivity main = home();
        ToolboxFragment toolbox = toolbox(main);
        // With no toolbox version set, the fragment at page 0 is the Toolbox1Fragment subtype. The
        // cast in toolbox() succeeding here shows it extends ToolboxFragment.
        assertTrue(toolbox instanceof Toolbox1Fragment);   // a new user's test version

        Intent next = tap(main, toolbox.getView().findViewById(R.id.rvBannerEraser));
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(next));
        // The default of -1 makes a missing extra fail the check instead of reading as a valid
        // index.
        assertEquals(2, next.getIntExtra("toolboxIndex", -1));

        next = tap(main, toolbox.getView().findViewById(R.id.rvBannerCollage));
        assertEquals(CollagePhotosActivity.class.getName(), StartJobs.screen(next));
        assertEquals(10, next.getIntExtra("selectPhotosCount", -1));

        next = tap(main, toolbox.getView().findViewById(R.id.rvBannerSticker));
        assertEquals(StickerStoreActivity.class.getName(), StartJobs.screen(next));
        assertEquals(1, next.getIntExtra("sourceFlag", -1));

        next = tap(main, toolbox.getView().findViewById(R.id.tabMaterials));
        assertEquals(StickerStoreActivity.class.getName(), StartJobs.screen(next));
        // Here the expected value is 0, so the -1 default is what tells an absent extra apart from
        // a real 0.
        assertEquals(0, next.getIntExtra("fromFlag", -1));

        // A tag without a banner in this layout reaches the same handler from a tagged view.
        next = tapTag(main, toolbox, 10);
        // tapTag(main, toolbox, 10) above passed the tag "10". The handler maps it to the tutorial
        // screen with fromTutorialType 1.
        assertEquals(TutorialAdvanceActivity.class.getName(), StartJobs.screen(next));
        assertEquals(1, next.getIntExtra("fromTutorialType", -1));
    }

    @Test
    public void theReorderableVersionOpensItsBannersToo() throws Exception {
        // This must be set before home() builds the activity, because the fragment class is chosen
        // when the page is created.
        StatusManager.getInstance().setToolboxTestVersion114(0);
        MainActivity main = home();
        ToolboxFragment toolbox = toolbox(main);
        // Exact class equality rules out the Toolbox1Fragment subtype, which an instanceof check
        // would accept.
        assertEquals(ToolboxFragment.class, toolbox.getClass());

        Intent next = tap(main, toolbox.getView().findViewById(R.id.rvBannerArt));
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(next));
        assertEquals(1, next.getIntExtra("toolboxIndex", -1));

        next = tap(main, toolbox.getView().findViewById(R.id.rl_banner));   // the video banner
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(next));
        assertEquals(7, next.getIntExtra("toolboxIndex", -1));
    }

    @Test
    public void demoDialogsHandTheirPickToANewProject() throws Exception {
        MainActivity main = home();
        ToolboxFragment toolbox = toolbox(main);

        tap(main, toolbox.getView().findViewById(R.id.rvBannerFilter));
        // This banner opens a dialog instead of a screen, so the intent returned by tap() is
        // ignored and the newest dialog is inspected.
        Dialog magic = ShadowDialog.getLatestDialog();
        assertTrue(magic instanceof MagicFiltersShowDialog);
        Intent next = pickFirstFilter(main, magic);
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(next));
        assertEquals(9, next.getIntExtra("toolboxIndex", -1));
        // The default is -2 rather than -1 because -1 is itself a real value, as in the glitch
        // case below.
        assertEquals(0, next.getIntExtra("toolboxSubIndex", -2));
        // Picking a filter both starts the project and closes the demo dialog.
        assertFalse(magic.isShowing());

        tap(main, toolbox.getView().findViewById(R.id.rvBannerGlitch));
        Dialog glitch = ShadowDialog.getLatestDialog();
        assertTrue(glitch instanceof GlitchFiltersShowDialog);
        // own() is used so that a tvDone inside a list row cannot be matched instead of the
        // dialog's own button.
        next = tap(main, own(glitch, R.id.tvDone));   // the whole group, no single filter
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(next));
        assertEquals(11, next.getIntExtra("toolboxIndex", -1));
        assertEquals(-1, next.getIntExtra("toolboxSubIndex", -2));

        // An empty file is created at the cached video path before the banner is tapped. The
        // dialog then finds the video present and shows no progress; doing this after the tap
        // would be too late.
        java.io.File video = new java.io.File(prilaren.com.pack.util.FileUtils.getCacheDirPath(".aging") + "double_exposure.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();   // the video was fetched before
        tap(main, toolbox.getView().findViewById(R.id.rvBannerDouble));
        Dialog exposure = ShadowDialog.getLatestDialog();
        assertTrue(exposure instanceof ExposureShowDialog);
        assertFalse(own(exposure, R.id.circleProgressView).isShown());   // no download, no progress
        assertEquals(main.getString(R.string.Double_Exposure), ((android.widget.TextView) own(exposure, R.id.tvTitle)).getText().toString());
        next = tap(main, own(exposure, R.id.tvDone));
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(next));
        assertEquals(12, next.getIntExtra("toolboxIndex", -1));
        // The exposure dialog is closed through its back button before the aging dialog is opened.
        own(exposure, R.id.ivBack).performClick();

        // Tag 8 matches the toolboxIndex 8 asserted below.
        tapTag(main, toolbox, 8);
        Dialog aging = ShadowDialog.getLatestDialog();
        assertTrue(aging instanceof AgingShowDialog);
        // getChildAt(1) is the second row of the dialog's list.
        View older = ((RecyclerView) own(aging, R.id.rvList)).getChildAt(1);   // a pro look: its badge says PRO
        android.graphics.Bitmap badge = FaceScreens.draw(older.findViewById(R.id.ivPro));
        // The badge is drawn to a bitmap and sampled at its left edge, half way down, against the
        // opaque ARGB colour 0xFFF5B700.
        assertEquals(0xFFF5B700, badge.getPixel(0, badge.getHeight() / 2));
        next = tap(main, own(aging, R.id.tvDone));
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(next));
        assertEquals(8, next.getIntExtra("toolboxIndex", -1));
    }

    private static MainActivity home() throws Exception {
        // Called before the activity is built, so no permission step interrupts start-up.
        StartJobs.grantAll();
        // setup() runs create, start and resume, so the views exist when the next line clicks the
        // tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvToolbox).performClick();
        // Idling the main looper runs the work the tab click posted, so the toolbox fragment is in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call pops one queued intent, so the empty loop empties the queue. After it,
        // getNextStartedActivity returns only intents from this test's taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // start-up screens are not part of this job
        }
        return main;
    }

    private static ToolboxFragment toolbox(MainActivity main) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
        // fragments, so this is position 0 of the pager with id pageFragment.
        return (ToolboxFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pageFragment + ":0");
    }

    private static Intent tap(MainActivity main, View view) throws Exception {
        // ShellSteps.freshClicks is called before every click.
        ShellSteps.freshClicks();
        // performClick returns true only when a click listener is attached, so a view with no
        // handler fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no screen, for example when it opened a dialog.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent tapTag(MainActivity main, ToolboxFragment toolbox, int tag) {
        // The view is never attached to a window. Only onViewClicked sees it.
        View view = new View(main);
        // A generated id belongs to no view in the layout, so the string tag set next is what
        // identifies the view.
        view.setId(View.generateViewId());
        view.setTag(String.valueOf(tag));
        toolbox.onViewClicked(view);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The dialog's own view with this id, not one inside its list's rows. */
    private static View own(Dialog dialog, int id) {
        // The search starts at the window's decor view, which holds everything the dialog shows.
        View view = own(dialog.getWindow().getDecorView(), id);
        // Fails the test at the lookup rather than later with a NullPointerException.
        assertTrue(view != null);
        return view;
    }

    private static View own(View view, int id) {
        // Pre-order, depth-first search: the view itself is checked before its children.
        if (view.getId() == id) return view;
        // The search does not descend into a RecyclerView, so ids inside list rows are never
        // returned. A leaf with another id yields null.
        if (!(view instanceof ViewGroup) || view instanceof RecyclerView) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = own(((ViewGroup) view).getChildAt(i), id);
            // The first match in child order wins, so duplicate ids deeper or later in the tree
            // are not reached.
            if (found != null) return found;
        }
        return null;
    }

    private static Intent pickFirstFilter(MainActivity main, Dialog dialog) throws Exception {
        RecyclerView list = dialog.findViewById(R.id.rvFilters);
        // Exact 1080×1920 measure and layout make the RecyclerView create its rows. Without them
        // getChildCount() would be 0 and there would be no row to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildCount() > 0);
        // The first row is the filter whose toolboxSubIndex 0 the caller asserts.
        return tap(main, list.getChildAt(0));
    }
}
