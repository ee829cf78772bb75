package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.account.UserManager;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.billing.BillingManager;

/**
 * Settings (J15): opened from the home screen's settings button; a user who has not paid is held
 * to watermark on and HD off whatever was stored, and removing the watermark opens the VIP page;
 * with VIP the watermark can be turned off and that choice is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void nonVipIsHeldToWatermarkOnAndHdOff() throws Exception {
        ShellSteps.freshClicks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToolScreens.click(main.findViewById(R.id.ivSetting));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        UserManager.getInstance().setShowWatermark(false);
        UserManager.getInstance().setSaveHDImage(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertFalse(BillingManager.isVip());
        assertTrue(settings.findViewById(R.id.switchWatermark).isSelected());
        assertFalse(settings.findViewById(R.id.switchSaveHD).isSelected());
        assertTrue(UserManager.getInstance().isShowWatermark());
        assertFalse(UserManager.getInstance().isSaveHDImage());
        // each switch sits in its row: the hidden Save HD row hides its switch too
        assertFalse(settings.findViewById(R.id.switchSaveHD).isShown());
        assertEquals(settings.findViewById(R.id.tabWatermark), settings.findViewById(R.id.switchWatermark).getParent());
        // Back and the title sit in a bar above the first row; the badge updateFeedbackTag shows sits on the Feedback row
        java.util.function.IntUnaryOperator y = id -> { int[] p = new int[2]; settings.findViewById(id).getLocationInWindow(p); return p[1]; };
        assertTrue(y.applyAsInt(R.id.ivBack) + settings.findViewById(R.id.ivBack).getHeight() <= y.applyAsInt(R.id.tvAppVersion));
        assertTrue(y.applyAsInt(R.id.tvSettings) + settings.findViewById(R.id.tvSettings).getHeight() <= y.applyAsInt(R.id.tvAppVersion));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(settings, "updateFeedbackTag", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 7));
        assertTrue(settings.findViewById(R.id.tagCountFeedback).isShown());
        assertEquals(y.applyAsInt(R.id.tabFeedback), y.applyAsInt(R.id.tagCountFeedback), settings.findViewById(R.id.tabFeedback).getHeight());

        // the output format dialog shows the stored format (Auto) as chosen, and a tapped format too
        ToolScreens.click(settings.findViewById(R.id.tabOutput));
        android.app.Dialog formats = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View auto = formats.findViewById(R.id.btnAuto), png = formats.findViewById(R.id.btnPng);
        assertEquals(0xFF00BCD4, FaceScreens.draw(auto).getPixel(auto.getWidth() / 2, 2));
        ToolScreens.click(png);
        assertEquals(0xFF00BCD4, FaceScreens.draw(png).getPixel(png.getWidth() / 2, 2));

        // removing the watermark without VIP opens the VIP page and leaves it on
        ToolScreens.click(settings.findViewById(R.id.tabWatermark));
        Intent vip = shadowOf(settings).getNextStartedActivity();
        assertTrue(VipActivity.class.isAssignableFrom(Class.forName(vip.getComponent().getClassName())));
        assertTrue(UserManager.getInstance().isShowWatermark());

        // with VIP (a trial) the same tap removes it and the choice is stored
        BillingManager.startFreeTrial(7);
        Thread.sleep(1100);  // a second tap on the same item within 1 s is dropped (FastClickHelper)
        ToolScreens.click(settings.findViewById(R.id.tabWatermark));
        assertFalse(settings.findViewById(R.id.switchWatermark).isSelected());
        assertFalse(UserManager.getInstance().isShowWatermark());
    }
}
