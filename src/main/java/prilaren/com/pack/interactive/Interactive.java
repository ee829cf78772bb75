package prilaren.com.pack.interactive;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

public class Interactive implements Serializable {

    public int id;
    public String name;
    public String preview;
    /**
     * Folder and archive name: file "abc" gives the directory interactive/abc/ and the zip
     * interactive/abc.zip under the images directory.
     */
    public String file;
    public LocalizedCategory localizedName;
    public int experience;
    /**
     * Null before any download; set to ING once the download starts, then SUCCESS or FAIL when the
     * listener reports a final status.
     */
    @JsonIgnore
    public DownloadStatus downloadState;

    @JsonIgnore
    public boolean isFinished;

    @JsonIgnore
    private Template template;

    @JsonIgnore
    private List<Step> steps;

    /**
     * Built lazily and set to null after success or failure, so the next download call creates a
     * new dialog.
     */
    @JsonIgnore
    private ProgressDialog progressDialog;
    /**
     * Set when the user cancels the dialog and passed as the callback's boolean, so the callback
     * gets true when the user cancelled.
     */
    @JsonIgnore
    private boolean isDownloadCancel;

    /**
     * Reads up to four numbers (x, y, width, height as fractions) and scales them by the given
     * size; for "0.1 0.2 0.5 0.5" at 1000x800 the result is x=100, y=160, width=500, height=400.
     * If the read or parse throws, including a fifth number overflowing nums, the unscaled
     * (0,0,1,1) is returned.
     */
    @JsonIgnore
    public LayoutUtils.CropRect getMotion(float width, float height, int templateSize) {
        LayoutUtils.CropRect result = new LayoutUtils.CropRect(0, 0, 1, 1);
        try {
            double[] nums = {0, 0, 1, 1};
            String string = FileUtils.readFileToString(getFileAssetsDir() + "位移.txt");
            if (string != null) {
                // At a minus sign the first alternative cannot match, so the second one captures
                // the sign; the effect is that signed and unsigned decimals are both collected.
                String regex = "([0-9]\\d*\\.?\\d*)|((-)?[0-9]\\d*\\.?\\d*)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(string);
                int index = 0;
                while (matcher.find()) {
                    nums[index++] = Float.valueOf(matcher.group());
                }
            }
            // Any value missing from the file keeps its default in nums, so an empty file yields
            // the full width-by-height rectangle.
            result.x = (float) (nums[0] * width);
            result.y = (float) (nums[1] * height);
            result.width = (float) (width * nums[2]);
            result.height = (float) (height * nums[3]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    @JsonIgnore
    public void downloadAndLoading(Context context, ResultCallback<Boolean> callback) {
        // Already downloaded: returns without showing anything and without calling the callback.
        if (downloadState == DownloadStatus.SUCCESS) {
            return;
        }
        isDownloadCancel = false;

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, context.getString(R.string.Downloading));
            progressDialog.setCancelCallback(new ProgressDialog.CancelCallback() {
                @Override
                public void onCancel() {
                    // Only hides the dialog; the download keeps running and still reports, with
                    // the cancel flag now true.
                    isDownloadCancel = true;

                    if (progressDialog != null) {
                        progressDialog.hide();
                    }
                }
            });
        }
        // Shown before the ING check, so a repeated call while downloading only re-shows the
        // dialog. The earlier call's listener, context and callback stay the ones that report.
        progressDialog.show();

        if (downloadState == DownloadStatus.ING) {
            return;
        }
        // Keyed by name, fetched from the decoded relative zip path and written to the absolute
        // zip path that unZipFile later opens.
        DownloadManager.getInstance().download(name, getFileUrl(),
                getFileZipPath(), new DownloadManager.DownloadListener() {

                    private void updateProgress(float progress) {
                        if (progressDialog != null) {
                            progressDialog.setProgress(progress);
                        }
                    }

                    private void onFailure(Context context, ResultCallback callback) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        progressDialog = null;
                        // Uses the context captured from the call that started the download.
                        new ErrorTipsDialog(context, context.getString(R.string.Something_went_wrong),
                                context.getString(R.string.Got_it)).show();
                        if (callback != null) {
                            // The boolean is the cancel flag rather than success, so callers must
                            // read downloadState to tell success from failure.
                            callback.onResult(isDownloadCancel);
                        }
                    }

                    private void onSuccess(ResultCallback callback) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        progressDialog = null;

                        if (callback != null) {
                            callback.onResult(isDownloadCancel);
                        }
                    }

                    @Override
                    public void onProgress(String url, long downloaded, long total, DownloadStatus status) {
                        if (status == DownloadStatus.ING) {
                            // Float division: a total of 0 gives Infinity, or NaN when nothing has
                            // been downloaded yet.
                            float progress = downloaded * 1.0f / total;
                            ThreadUtil.postToMain(() -> updateProgress(progress));
                        } else {
                            // Runs on the listener's thread before posting to main, and
                            // short-circuiting skips unzipping when the status is FAIL.
                            if (status == DownloadStatus.FAIL || !unZipFile()) {
                                downloadState = DownloadStatus.FAIL;
                                ThreadUtil.postToMain(() -> onFailure(context, callback));
                            } else {
                                downloadState = DownloadStatus.SUCCESS;
                                ThreadUtil.postToMain(() -> onSuccess(callback));
                            }
                        }
                    }
                });
        downloadState = DownloadStatus.ING;
    }

    @JsonIgnore
    public String getFileAssetsDir() {
        return getFileDir() + "assets/";
    }

    @JsonIgnore
    public String getFileDir() {
        // For file "abc" this is <imagesDir>interactive/abc/.
        return PathManager.getInstance().getImagesDir() + getFileDirName() + "/";
    }

    @JsonIgnore
    public String getFileDirName() {
        return "interactive/" + file;
    }

    @JsonIgnore
    public String getFileTemplateDir() {
        return getFileDir() + "template/";
    }

    @JsonIgnore
    public String getFileUrl() {
        return ParamCodec.decode(getZipPath());
    }

    @JsonIgnore
    public String getFileZipPath() {
        return PathManager.getInstance().getImagesDir() + getZipPath();
    }

    @JsonIgnore
    public String getLcName() {
        // Localized name, falling back to name; the Zh variant below is the one used in analytics
        // events.
        return FeatureFlags.getLocalizedText(localizedName, name);
    }

    @JsonIgnore
    public String getLcZhName() {
        return FeatureFlags.getZhText(localizedName, name);
    }

    @JsonIgnore
    public List<Step> getSteps() {
        if (steps == null) {
            try {
                // Step texts are read from a JSON file in the assets folder. A failed read or
                // parse leaves steps null, so the next call retries.
                String string = FileUtils.readFileToString(getFileAssetsDir() + "文案.json");
                TypeReference<List<Step>> typeReference = new TypeReference<List<Step>>() {
                };
                steps = JsonUtil.readValue(string, typeReference);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return steps;
    }

    @JsonIgnore
    public Template getTemplate() {
        if (template == null) {
            try {
                // Template comes from template/base.json; like the steps, it is cached only when
                // parsing succeeds.
                String templateJson = FileUtils.readFileToString(getFileTemplateDir() + "base.json");
                template = JsonUtil.readValue(templateJson, Template.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return template;
    }

    @JsonIgnore
    public String getZipPath() {
        return getFileDirName() + ".zip";
    }

    @JsonIgnore
    public void loadThumbnail(ImageView imageView) {
        String path = "interactive/thumbnail/" + preview;
        // A thumbnail bundled in the APK assets is preferred; otherwise the same relative path is
        // decoded by ParamCodec and loaded remotely.
        if (AssetUtil.isAssetExists(imageView.getContext(), path)) {
            String url = "file:///android_asset/" + path;
            Glide.with(imageView).load(url).into(imageView);
        } else {
            GlideLoader.loadImageView(imageView, ParamCodec.decode(path)).
                    into(imageView);
        }
    }

    @JsonIgnore
    public boolean unZipFile() {
        boolean success = false;
        File zipFile = new File(getFileZipPath());
        if (zipFile.exists()) {
            // Extracts into the zip's parent, <imagesDir>interactive/, so entry paths inside the
            // archive decide the final folder layout.
            success = FileUtils.unzip(zipFile.getAbsolutePath(),
                    zipFile.getParent());
            // The zip is deleted on a background thread whether or not unzipping succeeded, so a
            // failed extract means a new download.
            ThreadUtil.execute(() -> FileUtils.deleteFile(zipFile));
        }
        return success;
    }

    /**
     * One tutorial step's localized texts, one element of the list parsed by getSteps. Each getter
     * passes a null fallback, so a missing entry gives whatever FeatureFlags returns for null.
     */
    public static class Step implements Serializable {

        public LocalizedCategory title;
        public LocalizedCategory message;
        public LocalizedCategory hint1;
        public LocalizedCategory hint2;
        public LocalizedCategory hint3;
        public LocalizedCategory hint4;
        public LocalizedCategory hint5;
        public LocalizedCategory hint6;
        public LocalizedCategory hint7;
        public LocalizedCategory hint8;
        public LocalizedCategory hint9;
        public LocalizedCategory hint10;

        public LocalizedCategory alternativeMessage;
        public LocalizedCategory alternativeHint1;
        public LocalizedCategory alternativeHint2;

        @JsonIgnore
        public String getLcName() {
            // Uses the title field despite the method's name.
            return FeatureFlags.getLocalizedText(title, null);
        }

        @JsonIgnore
        public String getLcMessage() {
            return FeatureFlags.getLocalizedText(message, null);
        }

        @JsonIgnore
        public String getLcHint1() {
            return FeatureFlags.getLocalizedText(hint1, null);
        }

        @JsonIgnore
        public String getLcHint2() {
            return FeatureFlags.getLocalizedText(hint2, null);
        }

        @JsonIgnore
        public String getLcHint3() {
            return FeatureFlags.getLocalizedText(hint3, null);
        }

        @JsonIgnore
        public String getLcHint4() {
            return FeatureFlags.getLocalizedText(hint4, null);
        }

        @JsonIgnore
        public String getLcHint5() {
            return FeatureFlags.getLocalizedText(hint5, null);
        }

        @JsonIgnore
        public String getLcHint6() {
            return FeatureFlags.getLocalizedText(hint6, null);
        }

        @JsonIgnore
        public String getLcHint7() {
            return FeatureFlags.getLocalizedText(hint7, null);
        }

        @JsonIgnore
        public String getLcHint8() {
            return FeatureFlags.getLocalizedText(hint8, null);
        }

        @JsonIgnore
        public String getLcHint9() {
            return FeatureFlags.getLocalizedText(hint9, null);
        }

        @JsonIgnore
        public String getLcHint10() {
            return FeatureFlags.getLocalizedText(hint10, null);
        }
        
        @JsonIgnore
        public String getLcAlternativeMessage() {
            return FeatureFlags.getLocalizedText(alternativeMessage, null);
        }   
        
        @JsonIgnore
        public String getLcAlternativeHint1() {
            return FeatureFlags.getLocalizedText(alternativeHint1, null);
        }  
        
        @JsonIgnore
        public String getLcAlternativeHint2() {
            return FeatureFlags.getLocalizedText(alternativeHint2, null);
        }
    }
}
