package prilaren.com.pack.helper;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.bean.feature.FeatureLayer;
import prilaren.com.pack.bean.feature.FeatureStep;
import prilaren.com.pack.bean.feature.RemouldParams;
import prilaren.com.pack.dialog.FeaturesProgressDialog;
import prilaren.com.pack.download.DownloadManager;

/** Downloads the remote images a feature's steps use (clip, lookup and dripping images), one after another. */
public class FeatureHandlerHelper {

    public interface FeatureCallback {
        void onResult(boolean success, FeaturesProgressDialog dialog);
    }

    /** Queues each image of the feature that is not on the device yet, then downloads the queue. */
    public static void checkFeatureResources(Feature feature, Boolean flag, FeaturesProgressDialog dialog, FeatureCallback callback) {
        List<String[]> missing = new ArrayList<>();
        if (feature != null && feature.params != null && feature.params.ls != null) {
            for (FeatureLayer layer : feature.params.ls) {
                if (layer.steps == null) continue;
                for (FeatureStep step : layer.steps) {
                    RemouldParams p = step.params == null ? null : step.params.remouldParams;
                    if (p == null) continue;
                    if (!TextUtils.isEmpty(p.sourceImgName)) addIfMissing(missing, p.getSourceImgUrl(), p.getSourceImgLocalPath());
                    if (!TextUtils.isEmpty(p.lookupImgName)) addIfMissing(missing, p.getLookupImgUrl(), p.getLookupImgLocalPath());
                    if (!TextUtils.isEmpty(p.drippingMask)) addIfMissing(missing, p.getDrippingMaskUrl(), p.getDrippingMaskLocalPath());
                }
            }
        }
        updateNext(missing, flag, dialog, callback);
    }

    private static void addIfMissing(List<String[]> list, String url, String path) {
        if (!new File(path).exists()) list.add(new String[]{url, path});
    }

    /** Downloads the head of the list ({url, local path}); reports success once the list is empty. */
    static void updateNext(List list, Boolean flag, FeaturesProgressDialog dialog, FeatureCallback callback) {
        if (list.isEmpty()) {
            callback.onResult(true, dialog);
            return;
        }
        String[] item = (String[]) list.get(0);
        DownloadManager.getInstance().download(item[0], item[0], item[1], new FeatureUpdateCallback(callback, dialog, list, flag));
    }
}
