/*
 * Opens the VIP page through Settings' upgrade item and checks its layout: Back is fully visible
 * and the yearly tab is drawn in its chosen colour. It then taps each purchase tab and confirms
 * that the user has no VIP and no purchase and that the page is still open. The intent may name a
 * subclass of VipActivity, so the page class is loaded from the intent by reflection. A second
 * test builds VipActivity directly and checks the text of the first feature row.
 */
package prilaren.com.pack.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.billing.BillingManager;

/**
 * Buy VIP (J20): Settings' upgrade item opens the VIP page; each purchase button goes to the store,
 * which (the stand-in) answers unpaid, so the user stays unpaid and the page stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    @Test
    public void purchaseAttemptsEndUnpaid() throws Exception {
        ShellSteps.freshClicks();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tabVip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Accepts VipActivity or any subclass of it, and puts the class name in the failure
        // message.
        assertTrue(intent.getComponent().getClassName(),
                VipActivity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName())));

        @SuppressWarnings("unchecked")
        Class<? extends VipActivity> page = (Class<? extends VipActivity>) Class.forName(intent.getComponent().getClassName());
        VipActivity vip = Robolectric.buildActivity(page, intent).setup().get();
        // One simulated second of idling lets delayed work posted on the main looper run before
        // any view is measured or drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the prices and Back show without scrolling (no blank top pushes them down)
        android.view.View back = vip.findViewById(R.id.ivBack);
        android.graphics.Rect seen = new android.graphics.Rect();
        // getGlobalVisibleRect returns false for a view that is entirely off screen, and comparing
        // the visible height with the full height also rejects a Back button that is only partly
        // clipped.
        assertTrue(back.getGlobalVisibleRect(seen) && seen.height() == back.getHeight());
        // the yearly tab shows its price, chosen (cyan)
        android.view.View yearly = vip.findViewById(R.id.tabYearly);
        // The height is clamped to at least 1 because createBitmap throws on a zero dimension,
        // which would happen if the tab had not been laid out.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(yearly.getWidth(), Math.max(1, yearly.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        yearly.draw(new android.graphics.Canvas(drawn));
        // Samples the pixel two pixels in from the left edge at mid height and compares it as an
        // opaque ARGB value.
        assertEquals(0xFF00BCD4, drawn.getPixel(2, drawn.getHeight() / 2));
        // Each tab is tapped in turn, followed by one idle second, so every purchase attempt can
        // return from the store before the next tap.
        for (int id : new int[]{R.id.tabMonthly, R.id.tabYearly, R.id.tabOneTime}) {
            vip.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(BillingManager.isVip());
        assertFalse(BillingManager.isPurchased("com.cerdillac.phototool.newyearly"));
        assertFalse(BillingManager.isPurchased("com.cerdillac.phototool.yearly20200811"));
        assertFalse(vip.isFinishing());
    }

    @Test
    public void featureNamesShowTheirEnglishText() {
        // Built with no intent, so no launch extras reach the page.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup features = vip.findViewById(R.id.arvFeatures);
        // Reads only the first row, so the list must have at least one child; otherwise getChildAt
        // returns null and the test fails on a NullPointerException.
        String shown = ((android.widget.TextView) features.getChildAt(0).findViewById(R.id.tvName)).getText().toString();
        // the config's English text, not the feature's key ("Filters", "Stickers", "NoAds")
        assertTrue(shown, java.util.Arrays.asList("All filters", "All stickers", "No ads").contains(shown));
    }
}
