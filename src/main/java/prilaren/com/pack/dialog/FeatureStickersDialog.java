/*
 * Shows a push message about a sticker group with its localized title and body. Creating the
 * dialog logs a popup event under the message's feature name. The try button dismisses, starts
 * StickerStoreActivity with fromFlag 2 and the group's category as extras, and logs a click event;
 * the close icon only dismisses.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.activity.StickerStoreActivity;
import prilaren.com.pack.ad.fcm.resposeBean.FeatureMessage;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.feature.text.StickerGroup;

/**
 * The in-app form of a push message about a sticker pack: title and body, and a button that opens
 * the sticker store at that group.
 */
public class FeatureStickersDialog extends BaseDialog {

    private final Activity activity;
    private final FeatureMessage featureMessage;
    /**
     * Must be non-null by the time the try button is tapped, because its category is read then.
     */
    private final StickerGroup group;

    public FeatureStickersDialog(Activity activity, FeatureMessage featureMessage, StickerGroup group) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.featureMessage = featureMessage;
        this.group = group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feature_stickers);
        ((TextView) findViewById(R.id.tvTitle)).setText(featureMessage.getLcTitle());
        ((TextView) findViewById(R.id.tvMessage)).setText(featureMessage.getLcBody());
        findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnTry).setOnClickListener(v -> {
            // Dismissed before the store starts, so the dialog is not left over this activity when
            // the user comes back.
            dismiss();
            Intent intent = new Intent(activity, StickerStoreActivity.class);
            intent.putExtra("fromFlag", 2);
            intent.putExtra("stickerGroupCategory", group.category);
            activity.startActivity(intent);
            EventTracker.logTaggedEvent("推送", featureMessage.featureName, "点击");
        });
        // Logged in onCreate, once per dialog instance, before any tap.
        EventTracker.logTaggedEvent("推送", featureMessage.featureName, "弹窗");
    }
}
