/*
 * Supplies the on-disk path of the segmentation model and a readiness callback hook.
 */
package prilaren.com.pack.manager;

import java.io.File;

import prilaren.com.pack.MyApplication;

public class SegModelManager {
    public interface ModelCallback{
        void onModelReady();
    }
    /**
     * Stores the callback, then calls onModelReady at once on the caller's thread, so the callback
     * must be non-null.
     */
    public static void setCallback(ModelCallback callback) {
        SegModelManager.callback = callback;
        callback.onModelReady();
    }

    public static ModelCallback callback;


    public static String getModelPath() {
        File dir = MyApplication.appContext.getExternalFilesDir("humanSeg");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getPath() + File.separator + "seg_4.bin";
    }


}
