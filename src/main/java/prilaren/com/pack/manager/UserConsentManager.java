/*
 * Runs the consent flow of Google's User Messaging Platform for users who have not unlocked the
 * ad-removal SKU. initConsent refreshes consent information, and on success showFormIfRequired
 * checks the status. When consent is REQUIRED, requestConsentInfo loads the form, which loadForm
 * stores in loadedForm and shows at once only if FeatureFlags allows. Each error callback only
 * writes a log line. showLoadedForm and resetConsent can later reopen the stored form or the
 * privacy options form.
 */
package prilaren.com.pack.manager;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.util.FeatureFlags;

public class UserConsentManager {
    private ConsentForm loadedForm;
    private static final String[] testDeviceIds = new String[]{
            "796B4D8818FFE19E8D8EEC341441AB75",
            "CC0075747156A907CA97F4B641176CD4",
            "E43B957B65A8553B886596657BDE60C9",
            "305479A00B64C911220A187C900FB2D9",
            "3111C4673B91B9F66F9D62EC78ED0E15",
            "12502E8196F6A4A00853C1902EC1FDF8",
            "C87001AAE46BF11DA196E52ACFC7D52D",
            "D9D99911A4094E255693FA8AC6CD5245",
            "7FCF2B837E750C7314A6E3FA64F3E972",
            "D3A37EBAB7EA5BB505F0ECCD5D928C98",
            "EA28BE47E8180FF023E745A8ED772C54",
            "1F272365A8F34345957C074F3BE2E7C0",
            "BDA188E2945B927D26432C8192C39828",
    };
    /**
     * Null until initConsent passes the SKU check. showFormIfRequired and isConsentRequired read
     * it.
     */
    private ConsentInformation consentInfo;

    private static volatile UserConsentManager instance;

    private UserConsentManager(){

    }

    public static UserConsentManager getInstance(){
        if(instance==null){
            synchronized (UserConsentManager.class){
                if(instance==null){
                    instance = new UserConsentManager();
                }
            }
        }
        return instance;
    }


    /**
     * Only reached from initConsent's success callback, after consentInfo has been assigned.
     */
    private void showFormIfRequired(Activity activity) {
        Log.e("UserConsentManager", "initConsentForm: "+ consentInfo.getConsentStatus());
        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            requestConsentInfo(activity);
        }
    }

    private void loadForm(Activity activity, ConsentForm consentForm) {
        loadedForm = consentForm;
        Log.e("UserConsentManager", "load: "+Thread.currentThread().getName());

        // With the flag off, the form is only stored, and showLoadedForm must be called later to
        // display it.
        if (FeatureFlags.isConsentEnabled(activity)) {
            showLoadedForm(activity);
        }
    }

    private void requestConsentInfo(Activity activity) {
        UserMessagingPlatform.loadConsentForm(
                activity,
                consentForm -> loadForm(activity, consentForm),
                formError -> {
                    // 错误处理，这里进行了简化处理
                    Log.w("UserConsentManager", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                }
        );
    }

    public void initConsent(Activity activity){
        Log.e("UserConsentManager", "initConsentForm: " + BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads"));
        if(BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads")){
            return;
        }
        Log.e("UserConsentManager", "initConsentForm: ");

        // Marks the user as not under the age of consent for this request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        Log.e("UserConsentManager", "initConsentForm: "+ consentInfo.getConsentStatus());
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> showFormIfRequired(activity),
                formError -> {
                    // 错误处理，这里进行了简化处理
                    Log.w("UserConsentManager", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                });
    }

    /**
     * Returns false before initConsent has run, or when it returned early for an unlocked SKU,
     * because consentInfo is still null. It tests the privacy-options status, not the consent
     * status.
     */
    public boolean isConsentRequired(){
        return consentInfo!=null&&consentInfo.getPrivacyOptionsRequirementStatus()== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }


    /**
     * Opens the privacy options form without checking consentInfo. A non-null error is only
     * logged.
     */
    public void resetConsent(Activity activity) {
        UserMessagingPlatform
                .showPrivacyOptionsForm(activity, formError -> {
                    if (formError != null) {
                        // 错误处理，这里进行了简化处理
                        Log.w("UserConsentManager", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                    }
                });
    }

    public void showLoadedForm(final Activity activity) {
        if(BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads")){
            return;
        }

        // Does nothing until loadForm has stored a form.
        if (loadedForm != null) {
            loadedForm.show(activity,
                    formError -> {
                        // 错误处理，这里进行了简化处理
                        if (formError != null) {
                            Log.w("UserConsentManager", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        }
                    }
            );
        }
    }
}
