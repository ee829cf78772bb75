/*
 * freeLimitUser puts the user inside the free-limit band (flag 1, rate 100, offer unclaimed at -1,
 * no lifetime) with the given rank flag, and resets a prefs counter. The After method clears the
 * flags and the config's popFreeLimitOnVip, so later tests see an ordinary user. The first test
 * checks the home screen's gift, taps a VIP tab and waits through the gift dialog to the lifetime
 * dialog. It then checks the grant, that a second offer is refused, the dialog's text and that
 * closing leaves nothing showing. The second test uses rank flag -2 and checks the share dialog's
 * 10-second delay and the rank flag after "Got it".
 */
package prilaren.com.pack.dialog.freelimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.PrefsManager;

/**
 * Free lifetime offer (J24), for a user in the free-limit band (flag 1, lucky number within the
 * rate): a paywall tap while the offer is still unclaimed (-1) plays the gift animation, then the
 * lifetime dialog (its text with the prices; closing it closes the gift), and sets free lifetime
 * once; in the share band, sharing unlocks it only after 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeLimitOfferTest {

    private static void freeLimitUser(int rankFlag) throws InterruptedException {
        // The config is settled before the flags are written, so the writes below are the last
        // ones made.
        ShellSteps.settledConfig();
        StatusManager s = StatusManager.getInstance();
        s.setFreeLimitFlag(1);
        s.setFreeLimitRate(100);
        s.setFreeLimitRankFlag(rankFlag);
        // -1 marks the offer as unclaimed; after the grant the first test expects 0.
        s.setFreeLimitTimes(-1);
        s.setFreeLifeTime(false);
        // Resets the prefs counter popFreeLimitRankTimes to 0 before each test.
        PrefsManager.getInstance().getPrefs().putInt("popFreeLimitRankTimes", 0);
    }

    @After
    public void ordinaryUserAgain() {
        StatusManager s = StatusManager.getInstance();
        s.setFreeLimitFlag(0);
        s.setFreeLimitRankFlag(0);
        s.setFreeLifeTime(false);
        // The first test sets popFreeLimitOnVip to 101; resetting it to 0 keeps the VIP-page offer
        // from leaking into later tests.
        ConfigManager.getInstance().getConfig().popFreeLimitOnVip = 0;
    }

    @Test
    public void paywallTapPlaysTheGiftThenGrantsFreeLifetimeOnce() throws Exception {
        ShellSteps.freshClicks();
        freeLimitUser(0);
        android.view.View gift = Robolectric.buildActivity(prilaren.com.pack.activity.MainActivity.class).setup().get().findViewById(R.id.lottieFreeLimit);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(gift.getWidth(), gift.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        gift.draw(new android.graphics.Canvas(drawn));
        // Drawing the gift view and checking the alpha at its centre shows that the animation
        // actually drew something, not just that the view is visible.
        assertTrue(gift.isShown() && android.graphics.Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)) > 0);  // the home screen's gift entry shows
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Set after the VIP page is built but before the tap, so the value is in force when the
        // tab is tapped.
        ConfigManager.getInstance().getConfig().popFreeLimitOnVip = 101;  // offered on the VIP page for lucky numbers below it
        vip.findViewById(R.id.tabYearly).performClick();
        // The first wait accepts either dialog, because the gift dialog may already have given way
        // to the lifetime dialog by the time polling starts.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()),
                ShellSteps.until(() -> ShadowDialog.getLatestDialog() instanceof FreeLimitGifDialog
                        || ShadowDialog.getLatestDialog() instanceof LifetimeVipDialog));

        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()),
                ShellSteps.until(() -> ShadowDialog.getLatestDialog() instanceof LifetimeVipDialog));
        assertTrue(StatusManager.getInstance().isFreeLifeTime());
        // The unclaimed count goes from -1 to 0 when free lifetime is granted.
        assertEquals(0, StatusManager.getInstance().getFreeLimitTimes());
        // Returns false now that the offer is used, so the grant can happen only once.
        assertFalse(FreeLimitDialog.showGifThenShare(vip, null));

        // the lifetime dialog shows the offer with its prices; closing it closes the gift dialog too
        Dialog life = ShadowDialog.getLatestDialog();
        assertTrue(life.isShowing());
        String content = ((TextView) life.findViewById(R.id.tvContent)).getText().toString();
        String price = ((TextView) life.findViewById(R.id.tvPrice)).getText().toString();
        // The content must contain both the price text from tvPrice and the Free string, and must
        // not contain the literal checked last.
        assertTrue(content, content.contains(price) && content.contains(vip.getString(R.string.Free)) && !content.contains("[占位,"));
        life.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown in the test, the gift included, must be closed after the single Close
        // tap.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void sharingUnlocksFreeLifetimeAfterTenSeconds() throws Exception {
        ShellSteps.freshClicks();
        freeLimitUser(-2);
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        VipActivity.launchGated(host, true, 1, 1, 1, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With rank flag -2, a gated launch shows FreeShareLifeDialog; the dialog's string is the
        // failure message.
        assertTrue(String.valueOf(dialog), dialog instanceof FreeShareLifeDialog);

        dialog.findViewById(R.id.tvShareOther).performClick();
        // Idling 9 s and then 2 more brackets the 10-second delay: there is no grant at 9 s, and
        // the grant is in place by 11 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(StatusManager.getInstance().isFreeLifeTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(StatusManager.getInstance().isFreeLifeTime());
        assertFalse(dialog.findViewById(R.id.tvShareOther).isShown());  // only "Got it" is left

        dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping "Got it" moves the rank flag from -2 to 2.
        assertEquals(2, StatusManager.getInstance().getFreeLimitRankFlag());
    }
}
