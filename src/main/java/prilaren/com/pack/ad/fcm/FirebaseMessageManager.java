/*
 * Registers this device's Firebase messaging token with a push server, asks that server to
 * schedule one notification per configured feature, and shows in-app dialogs for those features.
 * init fetches the token; a successful upload stores it in preferences and calls
 * scheduleCustomMessages. Scheduling proceeds only while the stored schedule state is 1; a
 * successful send sets it to 2 and saves the config into the config directory. Feature config is
 * looked up in this order: the static cachedConfig, the saved file, the bundled asset, then a
 * remote download that falls back to the asset on error. Results can arrive on network or Firebase
 * threads, so dialogs are posted to the UI thread.
 */
package prilaren.com.pack.ad.fcm;

import com.prilaren.network.NetworkHelper;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import prilaren.com.pack.ad.fcm.requestBean.CustomMessageDTO;
import prilaren.com.pack.ad.fcm.requestBean.CustomMessageRequest;
import prilaren.com.pack.ad.fcm.requestBean.TokenRequest;
import prilaren.com.pack.ad.fcm.resposeBean.FeatureMessage;
import prilaren.com.pack.ad.fcm.resposeBean.FeatureMessageCfg;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.dialog.FeatureMessageDialog;
import prilaren.com.pack.dialog.FeatureStickersDialog;
import prilaren.com.pack.dialog.NotifySettingDialog;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.http.resposeBean.ResponseBase;
import prilaren.com.pack.http.resposeBean.ResponseBean;
import prilaren.com.pack.net.NetRequest;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.util.ThreadUtil;

public class FirebaseMessageManager {
    /**
     * Memo filled lazily by loadFeatureMessageCfg; once non-null it is never replaced, and
     * getFeatureMessage reads it but does not fill it.
     */
    private static FeatureMessageCfg cachedConfig;

    /**
     * Called only after the server accepts the token, so uploadFmTokenToServer's equality check
     * skips tokens already registered and retries ones that failed.
     */
    public static void saveTokenToPrefs(String fmToken) {
        PrefsManager.getInstance().getPrefs().putString("FIREBASE_MESSAGE_TOKEN", fmToken);
    }

    // rounds up to whole hours
    private static int millisToHours(long millis) {
        // Ceil moves negatives toward zero: 90 minutes (5,400,000 ms) gives 1.5, so 2; minus 30
        // minutes gives 0; minus 90 minutes gives -1.
        return (int) Math.ceil(millis / 3600000.0);
    }

    public static void uploadFmTokenToServer(String newToken) {
        Log.i("FirebaseMessageManager", "uploadFmTokenToServer: " + newToken);
        String oldToken = getFmToken();
        // A null stored token never equals the new one, so the first token is always uploaded; an
        // empty new token is never sent.
        if (!TextUtils.isEmpty(newToken) && !newToken.equals(oldToken)) {
            ApiClient.postJson(NetworkHelper.getInstance().resolveHost("https://push.app.example/picskitapps/user/token/sign"),
                    new TokenRequest(
                            newToken,
                            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT),
                            2,
                            "2.7",
                            Locale.getDefault().getCountry(),
                            Locale.getDefault().getLanguage()
                    ),
                    clientResponse -> {
                        // On failure nothing is stored, so the same token is uploaded again the
                        // next time it is delivered.
                        if (clientResponse.getResultCode() == ResponseBase.SUCCESS.getResultCode()) {
                            Log.i("FirebaseMessageManager", "uploadFmTokenToServer: " + clientResponse.toString() + " url:https://push.app.example/picskitapps/user/token/sign");
                            saveTokenToPrefs(newToken);
                            scheduleCustomMessages();
                        } else {
                            Log.e("FirebaseMessageManager", "uploadFmTokenToServer: " + clientResponse.toString() + " url:https://push.app.example/picskitapps/user/token/sign");
                        }
                    }
            );
        }
    }

    /**
     * Needs schedule state 1 and a stored token. The config may arrive synchronously from memory
     * or the file, or later from a download.
     */
    private static void scheduleCustomMessages() {
        if (getScheduleState() != 1) {
            return;
        }
        String token = getFmToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        loadFeatureMessageCfg(cfg -> {
            if (cfg == null || cfg.featureMessages == null || cfg.featureMessages.isEmpty()) {
                return;
            }
            // Sets today's date at notifyHourOfDay:00. If that hour has already passed, the
            // difference is negative. Example: at 14:30 with hour 20 the difference is 5.5 h, so
            // 6; at 21:30 it is -1.5 h, so -1.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, cfg.notifyHourOfDay);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long milliDiff = calendar.getTimeInMillis() - System.currentTimeMillis();
            int firstTimeFromNow = millisToHours(milliDiff);
            List<CustomMessageDTO> messages = new ArrayList<>();
            for (FeatureMessage featureMessage : cfg.featureMessages) {
                // Logged for each message before the request is sent, so the event fires even if
                // the send later fails.
                EventTracker.logEvent("消息推送_" + featureMessage.featureName + "_登记推送");
                // Each message's offset is the hour count to the notify hour plus the feature's
                // periodFromInitTime. For example, 6 + 24 gives 30.
                messages.add(new CustomMessageDTO(firstTimeFromNow + featureMessage.periodFromInitTime, featureMessage.getLcTitle(), featureMessage.getLcBody(), featureMessage.featureName, false));
            }
            ApiClient.postJson(NetworkHelper.getInstance().resolveHost("https://push.app.example/picskitapps/custom/msg/send"),
                    new CustomMessageRequest(
                            token, 2,
                            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT),
                            messages
                    ),
                    clientResponse -> {
                        // State 2 makes later calls return at the state gate. Saving the config
                        // lets restoreFeatureMessageCfg return the same messages that were
                        // scheduled.
                        if (clientResponse.getResultCode() == ResponseBase.SUCCESS.getResultCode()) {
                            Log.i("FirebaseMessageManager", "checkAndScheduleFmDTOToServer: " + clientResponse.toString() + " url:https://push.app.example/picskitapps/custom/msg/send");
                            setScheduleState(2);
                            saveFeatureMessageCfg(cfg);
                        } else {
                            Log.e("FirebaseMessageManager", "checkAndScheduleFmDTOToServer: " + clientResponse.toString() + " url:https://push.app.example/picskitapps/custom/msg/send");
                        }
                    }
            );

        });
    }

    /**
     * Token retrieval is asynchronous; a failed task is only logged. The catch covers exceptions
     * thrown synchronously by getInstance or getToken.
     */
    private static void fetchFcmToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseMessageManager", "getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        uploadFmTokenToServer(token);
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first message whose name matches exactly; returns null when any
     * input is null or nothing matches.
     */
    @Nullable
    public static FeatureMessage findFeatureMessage(String featureName, FeatureMessageCfg cfg) {
        if (featureName == null || cfg == null || cfg.featureMessages == null) {
            return null;
        }
        for (FeatureMessage fm : cfg.featureMessages) {
            if (fm.featureName.equals(featureName)) {
                return fm;
            }
        }
        return null;
    }

    /**
     * The one-element array lets the download lambda write the result. Each source is tried only
     * if the previous one found nothing. The callback runs synchronously unless the download is
     * needed. cachedConfig is not updated here.
     */
    public static void getFeatureMessage(String featureName, ResultCallback<FeatureMessage> callback) {
        FeatureMessage[] featureMessage = new FeatureMessage[]{null};
        if (cachedConfig != null) {
            featureMessage[0] = findFeatureMessage(featureName, cachedConfig);
        }
        if (featureMessage[0] == null) {
            FeatureMessageCfg fromRestore = restoreFeatureMessageCfg();
            featureMessage[0] = findFeatureMessage(featureName, fromRestore);
        }
        if (featureMessage[0] == null) {
            try {
                // readLocalConfigFile returns null when the asset cannot be read; the resulting
                // parse failure is swallowed by the catch below.
                String localJson = readLocalConfigFile();
                FeatureMessageCfg fromLocal = JsonUtil.readValue(localJson, FeatureMessageCfg.class);
                featureMessage[0] = findFeatureMessage(featureName, fromLocal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (featureMessage[0] == null) {
            // On a network error the download hands back the asset JSON, so the asset can be
            // parsed twice and the callback may still receive null.
            downloadConfigFile(s -> {
                try {
                    FeatureMessageCfg fromRemote = JsonUtil.readValue(s, FeatureMessageCfg.class);
                    featureMessage[0] = findFeatureMessage(featureName, fromRemote);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                callback.onResult(featureMessage[0]);
            });
        } else {
            callback.onResult(featureMessage[0]);
        }
    }

    /**
     * The callback receives null only when the saved file, the download and its asset fallback all
     * fail to produce a parsable config.
     */
    public static void loadFeatureMessageCfg(@NonNull ResultCallback<FeatureMessageCfg> callback) {
        if (cachedConfig != null) {
            callback.onResult(cachedConfig);
            return;
        }
        // Assigned even when null, so the download branch below still runs and can fill the memo.
        cachedConfig = restoreFeatureMessageCfg();
        if (cachedConfig != null) {
            callback.onResult(cachedConfig);
            return;
        }
        downloadConfigFile(s -> {
            try {
                cachedConfig = JsonUtil.readValue(s, FeatureMessageCfg.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onResult(cachedConfig);
        });
    }

    /**
     * Values used here: 0 by default, 1 allows scheduling, 2 after a successful schedule, -1 after
     * the notification settings dialog opens.
     */
    public static int getScheduleState() {
        return PrefsManager.getInstance().getPrefs().getInt("FIREBASE_MESSAGE_SCHEDULE", 0);
    }

    /**
     * Stays null until an upload succeeds.
     */
    public static String getFmToken() {
        return PrefsManager.getInstance().getPrefs().getString("FIREBASE_MESSAGE_TOKEN", null);
    }

    /**
     * Scheduling here uses the token stored by an earlier run, because the fetch is still in
     * flight. If that scheduling succeeds, state 2 stops the second attempt that follows the fresh
     * token's upload.
     */
    public static void init() {
        fetchFcmToken();
        scheduleCustomMessages();
    }

    /**
     * Both the success and error paths hand a string to the callback: the remote body, or the
     * bundled asset as a fallback (which may be null).
     */
    private static void downloadConfigFile(@NonNull ResultCallback<String> callback) {
        String url = ConfigManager.getInstance().resolveConfigUrl("config/cfg_user_notification.json");
        NetRequest.getString(url, new NetRequest.ResponseCallback<String>() {

            @Override
            public void onError(ResponseBean responseBean) {
                Log.e("FirebaseMessageManager", "download config file error:" + url);
                String localJson = readLocalConfigFile();
                callback.onResult(localJson);
            }

            @Override
            public void onSuccess(String s) {
                callback.onResult(s);
            }
        });
    }

    /**
     * Returns null when the asset is missing or unreadable; callers must handle that.
     */
    private static String readLocalConfigFile() {
        String localJson = null;
        try {
            localJson = FileUtils.readText(AssetUtil.instance.openAsset("config/cfg_user_notification.json"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return localJson;
    }

    /**
     * Names containing "Stickers" (case-sensitive) need a sticker group, looked up off the UI
     * thread; no dialog is shown if the group is not found. The lookup uses the message's own
     * name, which equals featureName because findFeatureMessage matched it exactly.
     */
    public static void showFeatureMessageDialog(Activity activity, @NonNull String featureName) {
        FirebaseMessageManager.getFeatureMessage(featureName, featureMessage -> {
            if (featureMessage == null) {//检查本次弹窗内容
                return;
            }
            if (featureName.contains("Stickers")) {
                ThreadUtil.execute(() -> {
                    StickerGroup group = StickerHelper.instance.findGroupByFeatureName(featureMessage.featureName);
                    if (group == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> new FeatureStickersDialog(activity, featureMessage, group).show());
                });
            } else {
                activity.runOnUiThread(() -> new FeatureMessageDialog(activity, featureMessage).show());
            }
        });
    }

    public static void showNotifySettingDialog(Activity activity) {
        // Set before the dialog opens, so scheduleCustomMessages stops, since it requires state 1.
        setScheduleState(-1);
        new NotifySettingDialog(activity).show();
    }

    @Nullable
    private static FeatureMessageCfg restoreFeatureMessageCfg() {
        // Same path that saveFeatureMessageCfg writes. A missing, unreadable or unparsable file
        // yields null.
        String savePath = PathManager.getInstance().getConfigDir() + "config/cfg_user_notification.json";
        File file = new File(savePath);
        if (file.exists()) {
            try {
                String string = FileUtils.readFile(savePath);
                if (string != null) {
                    return JsonUtil.readValue(string, FeatureMessageCfg.class);
                }
            } catch (Exception e) {
                Log.e("FirebaseMessageManager", "restoreFeatureMessageCfg: ", e);
            }
        }
        return null;
    }

    private static void saveFeatureMessageCfg(FeatureMessageCfg cfg) {
        try {
            String str = JsonUtil.writeValueAsString(cfg);
            if (str != null) {
                // Failures are only logged; the schedule state stays 2 even if this write fails.
                FileUtils.writeFile(str, PathManager.getInstance().getConfigDir() + "config/cfg_user_notification.json");
            }
        } catch (Exception e) {
            Log.e("FirebaseMessageManager", "restoreFeatureMessageCfg: ", e);
        }
    }

    public static void setScheduleState(int state) {
        PrefsManager.getInstance().getPrefs().putInt("FIREBASE_MESSAGE_SCHEDULE", state);
    }
}
