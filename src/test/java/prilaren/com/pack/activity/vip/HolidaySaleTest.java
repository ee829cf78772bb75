/*
 * Robolectric tests for time-limited sales. Each test edits the shared Config returned by
 * ConfigManager, so config() records the original sale fields and restoreConfig writes them back
 * after every test. The first test puts a New Year sale window around the current time and checks
 * the home screen's pop-up, sale icon and sale page. The second shows the countdown dialog and the
 * home screen's countdown pop-up with under a day left. The third leaves the VIP page twice and
 * expects the free-limit dialog, then the countdown sale page.
 */
package prilaren.com.pack.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.freelimit.FreeLimitGifDialog;
import prilaren.com.pack.dialog.holiday.NewYearDialog;
import prilaren.com.pack.dialog.holiday.NewYearGifDialog;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.PrefsManager;

/**
 * Holiday and countdown sales (J22): during the New Year sale the home screen pops the sale 1 s
 * after start (animation first) and its sale icon opens the New Year page, whose buy button ends
 * unpaid with the billing stand-in; leaving the VIP page a second time offers the countdown sale page.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidaySaleTest {
    /**
     * The last config read by config(), kept so that restoreConfig can write the saved fields back
     * into it. It stays null in a test that never calls config().
     */
    private Config config;
    /**
     * Original sale fields, captured before a test replaces them.
     */
    private Config.FestivalSale newYear, christmas, countdownSale;
    private Config.VipCountdownSale countdown;

    /** The config in force once the start-up fetch (from the local server, when it runs) is over. */
    private Config config() throws InterruptedException {
        // The first call and the 500 ms wait let a start-up fetch finish, so the second read gets
        // the config actually in force.
        ConfigManager.getInstance().getConfig();
        Thread.sleep(500);
        config = ConfigManager.getInstance().getConfig();
        newYear = config.newYearSale;
        christmas = config.christmasSale;
        countdown = config.VipCountdownSale;
        countdownSale = config.countdownSale;
        return config;
    }

    @After
    public void restoreConfig() {
        // Nothing to restore in a test that never read the config.
        if (config != null) {
            config.newYearSale = newYear;
            config.christmasSale = christmas;
            config.VipCountdownSale = countdown;
            config.countdownSale = countdownSale;
        }
    }

    @Test
    public void newYearSalePopsUpAndItsPageBuysUnpaid() throws Exception {
        ShellSteps.freshClicks();
        Config config = config();
        Config.FestivalSale sale = new Config.FestivalSale();
        // The sale started one hour ago (3,600,000 ms) and ends in three days, so the current time
        // falls inside it.
        sale.startTime = new Date(System.currentTimeMillis() - 3600_000);
        sale.endTime = new Date(System.currentTimeMillis() + 3 * 24 * 3600_000L);
        config.newYearSale = sale;
        // With no Christmas sale, only the New Year sale can pop up.
        config.christmasSale = null;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1500 ms covers the 1 s delay before the sale pops up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Dialog first = ShadowDialog.getLatestDialog();
        // Either dialog is accepted at this point, since the animation dialog may still be
        // showing. The next check waits for NewYearDialog itself.
        assertTrue(String.valueOf(first), first instanceof NewYearGifDialog || first instanceof NewYearDialog);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()),
                ShellSteps.until(() -> ShadowDialog.getLatestDialog() instanceof NewYearDialog));

        View saleIcon = main.findViewById(R.id.ivSale);
        assertEquals(View.VISIBLE, saleIcon.getVisibility());
        // The icon is drawn into an ARGB_8888 bitmap of its own size so a pixel can be sampled.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(saleIcon.getWidth(), saleIcon.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        saleIcon.draw(new android.graphics.Canvas(drawn));
        // The pixel is sampled at the horizontal centre, a quarter of the way down.
        assertEquals(0xFFF5B700, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 4));  // the sale badge shows
        saleIcon.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VipNewYearActivity.class.getName(), intent.getComponent().getClassName());

        VipNewYearActivity page = Robolectric.buildActivity(VipNewYearActivity.class, intent).setup().get();
        page.findViewById(R.id.tvUnlock).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The purchase does not complete in the test, so the user is still not VIP and the page
        // stays open.
        assertFalse(BillingManager.isVip());
        assertFalse(page.isFinishing());
    }

    @Test
    public void countdownDialogUnderADayShowsNoDays() throws Exception {
        Config.FestivalSale sale = new Config.FestivalSale();
        sale.startTime = new Date(System.currentTimeMillis() - 3600_000);
        // The sale window is one hour on each side of now, so the time left is under a day.
        sale.endTime = new Date(System.currentTimeMillis() + 3600_000);
        // config() also records the original countdownSale, which restoreConfig puts back.
        config().countdownSale = sale;
        Dialog dialog = new prilaren.com.pack.dialog.holiday.VipCountdownDialog(Robolectric.setupActivity(android.app.Activity.class), false, "test");
        dialog.show();
        // Two seconds let the dialog's timer fill in its fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.tvHour).isShown());
        // With under 24 hours left, the day field is hidden and the hour field shows.
        assertFalse(dialog.findViewById(R.id.tvDay).isShown());
        // The home screen's own countdown pop-up is built from a new MainActivity.
        Dialog popup = Robolectric.buildActivity(MainActivity.class).setup().get().createPopup();  // the home screen's countdown
        popup.show();
        View close = popup.findViewById(R.id.iv_close);
        // The close button is hidden right after show().
        assertFalse(close.isShown());  // the close comes after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(popup.findViewById(R.id.tvHoursShort).isShown());
        assertFalse(popup.findViewById(R.id.tvHours).isShown());
        // The buy view's text must include a "$" price.
        assertTrue(((android.widget.TextView) popup.findViewById(R.id.tv_now)).getText().toString().contains("$"));  // price on the buy view
        assertTrue(ShellSteps.until(close::isShown));
        close.performClick();
        assertTrue(ShellSteps.until(() -> !popup.isShowing()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void leavingTheVipPageAgainOffersTheCountdownSale() throws Exception {
        ShellSteps.freshClicks();
        Config config = config();
        config.VipCountdownSale = new Config.VipCountdownSale();
        // 24 × 3600 = 86,400 s, a one-day countdown.
        config.VipCountdownSale.durationSeconds = 24 * 3600;
        config.VipCountdownSale.rate = 101;
        // The free-limit flag and the saved start time of -1 are set before either VIP page is
        // built.
        StatusManager.getInstance().setFreeLimitFlag(0);
        PrefsManager.getInstance().getPrefs().putLong("VipCountdownSaleStartTime", -1);

        VipActivity first = Robolectric.buildActivity(VipActivity.class).setup().get();
        // On the first visit, back finishes the page without offering the sale.
        first.onBackPressed();
        assertTrue(first.isFinishing());

        VipActivity second = Robolectric.buildActivity(VipActivity.class).setup().get();
        second.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // On the second visit, back shows the free-limit dialog first.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FreeLimitGifDialog);
        // Waits until the page finishes or the latest dialog has closed, before the started intent
        // is read.
        assertTrue(ShellSteps.until(() -> second.isFinishing() || ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(second).getNextStartedActivity();
        assertEquals(VipCountdownSaleActivity.class.getName(), intent.getComponent().getClassName());

        VipCountdownSaleActivity page = Robolectric.buildActivity(VipCountdownSaleActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        assertFalse(BillingManager.isVip());
        // the features strip shows its items' labels whole
        android.widget.TextView label = ((android.view.ViewGroup) page.findViewById(R.id.arvFeatures)).getChildAt(0).findViewById(R.id.tvName);
        // The label counts as whole when it has text and its height is at least one line plus its
        // top and bottom padding.
        assertTrue(label.getText().length() > 0 && label.getHeight() >= label.getPaddingTop() + label.getLineHeight() + label.getPaddingBottom());
    }
}
