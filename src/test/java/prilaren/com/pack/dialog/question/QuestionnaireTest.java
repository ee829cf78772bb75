/*
 * Checks the survey offer end to end: it configures a live survey on the shared config, opens the
 * paywall from a settings screen, and clicks the survey dialog's OK. It then moves the stored open
 * time back to test the 30-second return rule. The survey stays set on the config singleton until
 * the after-method clears it, so the steps here must all run within the one test.
 */
package prilaren.com.pack.dialog.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.cerdillac.phototoom.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.PrefsManager;

/**
 * Questionnaire (J25): the paywall's rate path offers the survey; filling it opens the browser on
 * the configured address; coming back after more than 30 s shows the thank-you dialog and a
 * 10-day trial, and not before.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    @After
    public void closeSurvey() {
        // The config comes from a process-wide singleton, so the survey set by the test would
        // otherwise still be offered to later tests in the same run.
        ConfigManager.getInstance().getConfig().questionnaireConfig = null;
    }

    @Test
    public void surveyReturnAfterThirtySecondsGrantsTenDays() throws Exception {
        ShellSteps.freshClicks();
        Config config = ShellSteps.settledConfig();
        Config.QuestionnaireConfig survey = new Config.QuestionnaireConfig();
        survey.wholeType = 1;
        survey.rate = 100;
        // The window opened a minute ago, so the survey is already active when the paywall checks
        // it.
        survey.startTime = new Date(System.currentTimeMillis() - 60_000);
        // The 30L keeps the product in long: 30 * 24 * 3,600,000 is 2,592,000,000 ms, which
        // overflows int (max 2,147,483,647).
        survey.endTime = new Date(System.currentTimeMillis() + 30L * 24 * 3600_000);
        survey.wholeConfig = new Config.QuestionnaireDetail();
        survey.wholeConfig.url = "https://survey.example/form";
        config.questionnaireConfig = survey;
        StatusManager.getInstance().setRateUsFlag(1);
        StatusManager.getInstance().setRateUsRate(100);

        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        VipActivity.launchGated(host, true, 1, 1, 1, null, null, null);
        // Runs the main looper's queued work so the dialog posted by the launch is shown before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure message prints whichever dialog did appear instead.
        assertTrue(String.valueOf(dialog), dialog instanceof QuestionDialog);

        dialog.findViewById(R.id.btnOk).performClick();
        // The click starts a chooser, and the actual browser intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent browser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://survey.example/form", browser.getDataString());

        // back after more than 30 s: thanks, and ten days of VIP
        dialog.onWindowFocusChanged(false);
        // back after 20 s: not done yet, no reward
        String key = "sp.questionnaire.writetime202103";
        // Reads the open time stored when the form was opened, with -1 as the default if it is
        // absent. The two writes below shift it back from that value rather than from the current
        // clock.
        long wrote = PrefsManager.getInstance().getSettings().getLong(key, -1);
        // 20 s is under the 30 s threshold, so the return is not yet due and no VIP is granted.
        PrefsManager.getInstance().getSettings().putLong(key, wrote - 20_000);
        assertFalse(QuestionnaireManager.instance.isReturnDue());
        assertFalse(BillingManager.isVip());
        // the survey was opened 31 s ago
        PrefsManager.getInstance().getSettings().putLong(key, wrote - 31_000);
        // Focus coming back is what triggers the return check, now with the open time 31 s in the
        // past.
        dialog.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof QuestionDoneDialog);
        assertTrue(BillingManager.isVip());
        long end = RuntimeEnvironment.getApplication().getSharedPreferences("billing", 0).getLong("trialEnd", 0);
        // The trial end must be within a minute of now plus 864,000,000 ms (10 days), allowing for
        // the time the test itself takes.
        assertTrue(Math.abs(end - (System.currentTimeMillis() + Duration.ofDays(10).toMillis())) < 60_000);
    }
}
