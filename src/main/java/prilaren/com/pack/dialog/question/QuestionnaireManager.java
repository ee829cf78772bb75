/*
 * Decides whether the questionnaire is offered, picks the questionnaire entry for the device
 * locale, tracks when the user left to fill it in, and grants the reward. One shared instance
 * holds cachedDetail, which is filled on the first successful resolveDetail and then returned for
 * the rest of the process. The leave time lives in preferences under writeTimeKey: recordWriteTime
 * sets it, and isReturnDue reads it and clears it once the return counts.
 */
package prilaren.com.pack.dialog.question;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.PrefsManager;

public class QuestionnaireManager {

    public static QuestionnaireManager instance = new QuestionnaireManager();

    /**
     * Only a non-null result is cached; a null result is worked out again on the next call.
     */
    private Config.QuestionnaireDetail cachedDetail = null;
    private String writeTimeKey = "sp.questionnaire.writetime202103";

    private QuestionnaireManager() {}

    private String currentCountry() {
        return Locale.getDefault().getCountry();
    }

    private String currentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * exposure only controls whether the analytics events are logged; the returned decision is the
     * same either way.
     */
    public boolean shouldShow(boolean exposure) {
        if (BillingManager.isBillingReady() || StatusManager.getInstance().isFreeLimitAvailable()) {
            return false;
        }

        Config config = ConfigManager.getInstance().getConfig();
        if (config == null || config.questionnaireConfig == null)
            return false;

        if (!config.questionnaireConfig.isOpen()) {
            return false;
        }

        if (exposure) {
            EventTracker.logEvent("Research_On");
        }

        // The number is drawn once in 0 to 99 and stored, so a device stays in or out for a given
        // rate. With rate 30, the values 0 to 30 pass, which is 31 of 100.
        int num = PrefsManager.getInstance().getSettings().getInt("questionnaireLuckNumber202103", -1);
        if (num == -1) {
            num = (int) (Math.random() * 100);
            PrefsManager.getInstance().getSettings().putInt("questionnaireLuckNumber202103", num);
        }

        if (num > config.questionnaireConfig.rate) {
            return false;
        }

        Config.QuestionnaireDetail detail = resolveDetail();
        if (detail != null && exposure) {
            EventTracker.logEvent("Research_On_Fit");
        }

        return detail != null;
    }

    /**
     * wholeType 1 gives wholeConfig to everyone. Otherwise the first detailConfig entry whose
     * country and lng contain the current locale's codes wins. For en_US, that needs "US" and
     * "en". wholeType 2 then falls back to wholeConfig.
     */
    public Config.QuestionnaireDetail resolveDetail() {
        if (cachedDetail != null) {
            return cachedDetail;
        }

        Config config = ConfigManager.getInstance().getConfig();
        if (config == null || config.questionnaireConfig == null)
            return null;

        Config.QuestionnaireConfig qnrConfig = config.questionnaireConfig;
        if (!qnrConfig.isOpen()) {
            return null;
        }

        if (qnrConfig.wholeType == 1) {
            return cachedDetail = qnrConfig.wholeConfig;
        }

        if (qnrConfig.detailConfig == null)
            return null;

        List<Config.QuestionnaireDetail> detail = qnrConfig.detailConfig;
        for (int i = 0; i < detail.size(); i++) {
            Config.QuestionnaireDetail detailConfig = detail.get(i);

            if (detailConfig.country.contains(currentCountry()) && detailConfig.lng.contains(currentLanguage())) {
                cachedDetail = detailConfig;
                break;
            }
        }

        if (cachedDetail == null && qnrConfig.wholeType == 2) {
            cachedDetail = qnrConfig.wholeConfig;
        }

        return cachedDetail;
    }

    public void recordWriteTime() {
        PrefsManager.getInstance().getSettings().putLong(writeTimeKey, System.currentTimeMillis());
    }

    public void clearWriteTime() {
        PrefsManager.getInstance().getSettings().putLong(writeTimeKey, -1L);
    }

    public boolean isReturnDue() {
        long writeTime = PrefsManager.getInstance().getSettings().getLong(writeTimeKey, -1L);
        // -1, the default and the cleared value, means no questionnaire is pending.
        if (writeTime == -1) {
            return false;
        }

        Config config = ConfigManager.getInstance().getConfig();
        if (config == null || config.questionnaireConfig == null)
            return false;

        if (!config.questionnaireConfig.isOpen()) {
            return false;
        }

        // more than 30 seconds away from the app counts as a finished questionnaire
        long current = System.currentTimeMillis();
        // Example: written at t, a return at t+45,000 clears the time and returns true. A return
        // at t+20,000 returns false and keeps the time, so a later return can still pass; exactly
        // 30,000 is not enough.
        if (current - writeTime > 30000) {
            clearWriteTime();
            return true;
        }

        return false;
    }

    public void grantReward() {
        EventTracker.logEvent("Research_Popup_reward");
        // Starts the free trial with an argument of 10, then posts a BaseEvent with code 1000 on
        // the default EventBus for its subscribers.
        BillingManager.startFreeTrial(10);
        EventBus.getDefault().post(new BaseEvent(1000));
    }
}
