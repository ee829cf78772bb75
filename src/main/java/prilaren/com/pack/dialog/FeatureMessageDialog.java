/*
 * Shows a push message as a dialog with its localized title and body, a close icon and a try
 * button. Creating the dialog logs a popup event tagged with the message's feature name. The try
 * button dismisses, looks that name up in ConfigManager and, when a feature is found, starts
 * FeaturesActivity with it in the feature extra and logs a click event.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.activity.FeaturesActivity;
import prilaren.com.pack.ad.fcm.resposeBean.FeatureMessage;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.manager.ConfigManager;

/**
 * The in-app form of a push message: its localized title and body, and a button that opens the
 * feature it names in FeaturesActivity.
 */
public class FeatureMessageDialog extends BaseDialog {

    private final Activity activity;
    private final FeatureMessage featureMessage;

    public FeatureMessageDialog(Activity activity, FeatureMessage featureMessage) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.featureMessage = featureMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feature_message);
        ((TextView) findViewById(R.id.tvTitle)).setText(featureMessage.getLcTitle());
        ((TextView) findViewById(R.id.tvMessage)).setText(featureMessage.getLcBody());
        findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnTry).setOnClickListener(v -> openFeature());
        // Logged in onCreate, which runs once for a dialog instance, so showing the same instance
        // again logs nothing more.
        EventTracker.logTaggedEvent("推送", featureMessage.featureName, "弹窗");
    }

    private void openFeature() {
        dismiss();
        Feature feature = ConfigManager.getInstance().findFeatureByName(featureMessage.featureName);
        // An unknown feature name ends here after the dismiss: no screen opens and no click event
        // is logged.
        if (feature == null) return;
        Intent intent = new Intent(activity, FeaturesActivity.class);
        intent.putExtra("feature", feature);
        // Started from the activity, which stays the context for the new screen after the dialog
        // is gone.
        activity.startActivity(intent);
        EventTracker.logTaggedEvent("推送", featureMessage.featureName, "点击");
    }
}
