/*
 * Loads the app's bundled JSON configuration from assets on first request and keeps each parsed
 * list in a field of a single shared instance, so later calls return the same objects. Most
 * getters parse with JsonUtil or fastjson, then walk the result to mark items whose files already
 * exist on disk as downloaded, copying a few chosen items out of assets first. Lookup methods scan
 * these cached lists and fall back to an "original" item or null. The main Config is read from
 * assets and then replaced by a copy fetched over the network, which also updates StatusManager
 * rates. preloadAll warms every cache in one pass.
 */
package prilaren.com.pack.manager;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.ArtStyle;
import prilaren.com.pack.bean.ArtStyleGroup;
import prilaren.com.pack.bean.ArtType;
import prilaren.com.pack.bean.Blend;
import prilaren.com.pack.bean.Brush;
import prilaren.com.pack.bean.BrushGroup;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.bean.DoodleGroup;
import prilaren.com.pack.bean.Effect;
import prilaren.com.pack.bean.EffectGroup;
import prilaren.com.pack.bean.Exposure;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.FilterGroup;
import prilaren.com.pack.bean.Frame;
import prilaren.com.pack.bean.NewFeature;
import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.bean.SkyFilterGroup;
import prilaren.com.pack.bean.Tutorial;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.bean.VipFeature;
import prilaren.com.pack.bean.Watercolor;
import prilaren.com.pack.bean.adjust.HSLColorIcon;
import prilaren.com.pack.bean.collage.CollageGroup;
import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.bean.shop.ShopGroup;
import prilaren.com.pack.bean.template.PreferenceGroup;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.dialog.question.QuestionnaireManager;
import prilaren.com.pack.http.resposeBean.ResponseBean;
import prilaren.com.pack.net.NetRequest;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.point.model.BlendModeRenderer;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.PrefsManager;

/**
 * Every cached field stays null until its getter first succeeds; when reading throws an
 * IOException the error is logged and the field stays null, so the next call tries to parse again.
 */
public class ConfigManager {

    /**
     * Built once when the class loads, so the canvas size file chosen depends on
     * CanvasSize.MAX_SIZE at that moment.
     */
    private static final String CANVAS_SIZE_CONFIG_PATH = "config/canvasSize_" + CanvasSize.MAX_SIZE + ".json";
    private static ConfigManager instance;
    private List<FilterGroup> filterGroups;
    /**
     * Parsed from its own asset and kept apart from filterGroups, so updateFilterState does not
     * change these Filter objects.
     */
    private List<FilterGroup> favoriteFilterGroups;
    private List<Blend> blends;
    private List<EffectGroup> glitchGroups;
    private List<DoodleGroup> doodleGroups;
    /**
     * Set first from the bundled asset by loadConfig, then replaced by the network copy when
     * fetchConfig succeeds.
     */
    private Config config;
    private List<BrushGroup> brushGroups;
    private List<ArtStyleGroup> artStyleGroups;
    private List<CanvasSize> canvasSizes;
    private List<Exposure> exposures;
    private List<Watercolor> watercolors;
    private List<TemplateGroup> templateGroups;
    private List<PreferenceGroup> preferenceGroups;
    private List<Feature> features;
    private List<SkyFilterGroup> skyFilterGroups;
    private List<ShopGroup> shopGroups;
    private List<Frame> frames;
    private List<CollageGroup> collageGroups;
    private List<VipFeature> vipFeatures;
    private List<Tutorial> tutorials;
    private List<TutorialAdvance> tutorialAdvances;
    private List<HSLColorIcon> hslColors;

    /**
     * Filled only by loadNewFeatures, which preloadAll calls.
     */
    private NewFeature newFeature;

    private ConfigManager() {

    }

    /**
     * Checks for null before and again inside the class lock, so the lock is taken only while the
     * instance is still missing, and two threads racing here build only one manager.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires config to be non-null. If the running app's version code is lower than
     * config.versionCode, the rate-us and follow-us rates come from the config; otherwise both are
     * set to 0. For example, app 130 with config 140 copies the config rates, while app 140 with
     * config 140 sets both to 0. freeLimitRate is copied only when netParse is true, which happens
     * only after a network parse in fetchConfig.
     */
    private void updateStatusFromConfig(boolean netParse) {
        if (FeatureFlags.getAppVersionCode() < config.versionCode) {
            StatusManager.getInstance().setRateUsRate(config.rating);
            StatusManager.getInstance().setFollowUsRate(config.following);
        } else {
            StatusManager.getInstance().setRateUsRate(0);
            StatusManager.getInstance().setFollowUsRate(0);
        }

        if (netParse) {
            StatusManager.getInstance().setFreeLimitRate(config.freeLimitRate);
        }
    }

    /**
     * Runs readEntity through ThreadUtil.execute and calls the callback from inside that task
     * rather than from the caller's thread. The callback gets null when the asset could not be
     * read.
     */
    public static <T> void readEntityAsync(String path, TypeReference<T> type, @NonNull final ResultCallback<T> resultCallback) {
        ThreadUtil.execute(() -> {
            final T model = readEntity(path, type);
            resultCallback.onResult(model);
        });
    }

    /**
     * The early return keeps a config that has already been loaded, including one that fetchConfig
     * stored from the network, from being replaced by the bundled asset. The ObjectMapper uses the
     * device's default time zone for any date fields in Config.
     */
    private void loadConfig() {
        if (config != null) {
            return;
        }

        // Used here only for the error log; the read below calls getConfigPath again and gets the
        // same channel-based path.
        String path = getConfigPath();

        try {
            String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(getConfigPath()));
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setTimeZone(TimeZone.getDefault());
            config = objectMapper.readValue(json, Config.class);

            // false means freeLimitRate in StatusManager is left unchanged until a network config
            // arrives.
            updateStatusFromConfig(false);
        } catch (IOException e) {
            Log.e("ConfigManager", "getEntity: " + path + " ", e);
        }
    }

    /**
     * Catches any Exception, not only IOException, so a malformed file leaves newFeature null and
     * does not abort preloadAll.
     */
    private void loadNewFeatures() {
        if (newFeature != null) {
            return;
        }
        try {
            String path = "config/new_features.json";
            String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
            newFeature = JsonUtil.readValue(json, new TypeReference<NewFeature>() {});
        } catch (Exception e) {
            LogUtil.e("ConfigManager", "loadNewFeatures: ", e);
        }
    }

    /**
     * Channel 1 maps to config_cn.json, channel 2 to config_hw.json, and any other value to
     * config.json. Both loadConfig and fetchConfig use this, so the asset and the remote request
     * follow the same channel.
     */
    private String getConfigPath() {
        String configPath;
        int channel = FeatureFlags.getChannel();
        if (channel == 1) {
            configPath = "config/config_cn.json";
        } else if (channel == 2) {
            configPath = "config/config_hw.json";
        } else {
            configPath = "config/config.json";
        }

        return configPath;
    }

    /**
     * Parses any asset into the given type without caching. It returns null when reading throws an
     * IOException, so callers must handle null.
     */
    @Nullable
    public static <T> T readEntity(String path, TypeReference<T> type) {
        T model = null;
        try {
            String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
            model = JsonUtil.readValue(json, type);
        } catch (IOException e) {
            Log.e("ConfigManager", "getEntity: " + path + " ", e);
        }
        return model;
    }

    /**
     * Searches getFeatures in order and returns the first Feature whose name equals the argument.
     * A null name returns null right away, and no match also gives null.
     */
    @Nullable
    public Feature findFeatureByName(String featureName) {
        if (featureName == null) {
            return null;
        }
        for (Feature feature : getFeatures()) {
            if (featureName.equals(feature.name)) {
                return feature;
            }
        }
        return null;
    }

    /**
     * Loaded once from features.json and used by findFeatureByName.
     */
    public List<Feature> getFeatures() {
        if (features == null) {
            String path = "config/features.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                features = JsonUtil.readValue(json, new TypeReference<List<Feature>>() {});
            } catch (IOException e) {
                Log.e("ConfigManager", "getFeatures: ", e);
            }
        }
        return features;
    }

    /**
     * Returns the first filter with a matching id in group order. Filter.original is the fallback,
     * and getFilterGroups also puts that object at the head of the first group.
     */
    public Filter getFilterById(int id) {
        for (FilterGroup filterGroup : getFilterGroups()) {
            for (Filter filter : filterGroup.filters) {
                if (filter.id == id) {
                    return filter;
                }
            }
        }
        return Filter.original;
    }

    /**
     * Unlike getFilterById, this returns null when no filter in any group has the id.
     */
    public FilterGroup getFilterGroupById(int id) {
        for (FilterGroup filterGroup : getFilterGroups()) {
            for (Filter filter : filterGroup.filters) {
                if (filter.id == id) {
                    return filterGroup;
                }
            }
        }
        return null;
    }


    /**
     * After parsing, it puts Filter.original in front, makes sure its preview image exists on
     * disk, then marks each filter whose image file exists as SUCCESS. Of the filters without a
     * file, only ids 0 and 10086 are copied from assets.
     */
    public List<FilterGroup> getFilterGroups() {
        if (filterGroups == null) {
            String path = "config/filters.json";
            try {
                File file;
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                filterGroups = JsonUtil.readValue(json, new TypeReference<List<FilterGroup>>() {});
                // Expects the parsed list to have at least one group; the original filter becomes
                // index 0 of group 0, so it is the first match for its id and tag.
                filterGroups.get(0).filters.add(0, Filter.original);
                // original
                file = new File(Filter.original.getImagePath());
                if (!file.exists()) {
                    AssetUtil.INSTANCE.copyAsset(Filter.original.getImageAsset(), file.getAbsolutePath());
                }

                for (FilterGroup filterGroup : filterGroups) {
                    for (Filter filter : filterGroup.filters) {
                        file = new File(filter.getImagePath());
                        // An existing image file counts as already downloaded, whatever state was
                        // parsed from JSON.
                        if (file.exists()) {
                            filter.downloadState = DownloadStatus.SUCCESS;
                            continue;
                        }

                        // Only these two ids are copied from bundled assets. They become SUCCESS
                        // only when copyAsset reports true; other missing filters keep the state
                        // they were parsed with.
                        if (filter.id == 0 || filter.id == 10086) {
                            if (AssetUtil.INSTANCE.copyAsset(filter.getImageAsset(), file.getAbsolutePath())) {
                                filter.downloadState = DownloadStatus.SUCCESS;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getFilterGroups: ", e);
            }
        }
        return filterGroups;
    }

    /**
     * tag must be non-null because tag.equals is called on it. No match returns Filter.original.
     */
    public Filter getFilterByTag(String tag) {
        for (FilterGroup filterGroup : getFilterGroups()) {
            for (Filter filter : filterGroup.filters) {
                if (tag.equals(filter.tag)) {
                    return filter;
                }
            }
        }
        return Filter.original;
    }

    /**
     * Frames with an existing frame file are marked SUCCESS; among missing ones, only id 1 is
     * copied from assets and then marked SUCCESS if the copy works.
     */
    public List<Frame> getFrames() {
        if (frames == null) {
            String path = "config/cfg_frame_categories.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                frames = JsonUtil.readValue(json, new TypeReference<List<Frame>>() {});
                for (Frame f : frames) {
                    File f1 = new File(f.getFramePath());
                    if (f1.exists()) {
                        f.downloadState = DownloadStatus.SUCCESS;
                    } else if (f.id == 1) {
                        boolean b = AssetUtil.INSTANCE.copyAsset(f.getAssetPath(), f1.getAbsolutePath());
                        if (b) {
                            f.downloadState = DownloadStatus.SUCCESS;
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getFrames: ", e);
            }
        }
        return frames;
    }

    /**
     * Searches the glitch groups and falls back to Effect.originalGlitch, never null.
     */
    public Effect getEffectById(int id) {
        for (EffectGroup effectGroup : getGlitchGroups()) {
            for (Effect effect : effectGroup.effects) {
                if (effect.id == id) {
                    return effect;
                }
            }
        }

        return Effect.originalGlitch;
    }

    /**
     * For channels 1 and 2, each effect whose state is 3 is changed to 1 right after parsing. The
     * change is kept in the cached objects, so every later lookup sees state 1.
     */
    public List<EffectGroup> getGlitchGroups() {
        if (glitchGroups == null) {
            String path = "config/glitch.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                glitchGroups = JsonUtil.readValue(json, new TypeReference<List<EffectGroup>>() {});

                if (FeatureFlags.getChannel() == 1 || FeatureFlags.getChannel() == 2) {
                    for (EffectGroup effectGroup : glitchGroups) {
                        for (int i = 0; i < effectGroup.effects.size(); i++) {
                            if (effectGroup.effects.get(i).state == 3) {
                                effectGroup.effects.get(i).state = 1;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getGlitchGroups: ", e);
            }
        }
        return glitchGroups;
    }

    /**
     * A null title skips the search and returns Effect.originalGlitch, the same result as a title
     * that matches nothing.
     */
    public Effect getEffectByTitle(String title) {
        if (title != null) {
            for (EffectGroup effectGroup : getGlitchGroups()) {
                for (Effect effect : effectGroup.effects) {
                    if (title.equals(effect.title)) {
                        return effect;
                    }
                }
            }
        }
        return Effect.originalGlitch;
    }


    /**
     * Plain lazy parse of color_hsl.json with no file checks.
     */
    public List<HSLColorIcon> getHSLColors() {
        if (hslColors == null) {
            String path = "config/color_hsl.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                hslColors = JsonUtil.readValue(json, new TypeReference<List<HSLColorIcon>>() {});

            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getHSLColor: ", e);
            }
        }

        return hslColors;
    }

    /**
     * Plain lazy parse of the template preference asset.
     */
    public List<PreferenceGroup> getPreferenceGroups() {
        if (preferenceGroups == null) {
            String path = "config/cfg_template_preference.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                preferenceGroups = JsonUtil.readValue(json, new TypeReference<List<PreferenceGroup>>() {});
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getPreferenceGroups: ", e);
            }
        }
        return preferenceGroups;
    }

    /**
     * Returns the first shop with the id across all groups, or null.
     */
    public Shop getShopById(int id) {
        for (ShopGroup shopGroup : getShopGroups()) {
            for (Shop shop : shopGroup.shops) {
                if (shop.id == id) {
                    return shop;
                }
            }
        }
        return null;
    }

    /**
     * Plain lazy parse of shops.json.
     */
    public List<ShopGroup> getShopGroups() {
        if (shopGroups == null) {
            String path = "config/shops.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                shopGroups = JsonUtil.readValue(json, new TypeReference<List<ShopGroup>>() {});
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getShopGroups: ", e);
            }
        }

        return shopGroups;
    }

    /**
     * Unlike most getters, this reads through AssetUtil2 with the application context and parses
     * with fastjson, with no try/catch, so a failure surfaces to the caller. A sky filter counts
     * as downloaded when its file directory exists.
     */
    public List<SkyFilterGroup> getSkyFilterGroups() {
        if (skyFilterGroups == null) {
            String path = "config/skyfilters.json";

            String json = AssetUtil2.readStringFromAsset(MyApplication.appContext, path);

            skyFilterGroups = JSON.parseArray(json, SkyFilterGroup.class);
            for (SkyFilterGroup skyFilterGroup : skyFilterGroups) {
                for (SkyFilter filter : skyFilterGroup.skyFilters) {
                    File file = new File(filter.getFileDir());
                    if (file.exists()) {
                        filter.downloadState = DownloadStatus.SUCCESS;
                    }
                }
            }
        }
        return skyFilterGroups;
    }

    /**
     * synchronized so only one caller parses and filters the list at a time. Items are dropped
     * when the minimum version code for the current channel exceeds 138: minVerCode for channel 0,
     * minVerCodeCN for 1, minVerCodeHW for 2. Any other channel keeps every item.
     */
    public synchronized List<TemplateGroup> getTemplateGroups() {
        if (templateGroups == null) {
            int channel = FeatureFlags.getChannel();
            String path = "config/cfg_template_categories_V2.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                templateGroups = JsonUtil.readValue(json, new TypeReference<List<TemplateGroup>>() {});

                for (int y = 0; y < templateGroups.size(); y++) {
                    TemplateGroup templateGroup = templateGroups.get(y);
                    List<TemplateProject> templateProjects = templateGroup.items;
                    if (templateProjects != null) {
                        // Walking backward keeps removal from shifting items not yet visited. With
                        // items [a, b, c] where a and c exceed 138, index 2 removes c, index 1
                        // keeps b, and index 0 removes a, which leaves [b].
                        for (int i = templateProjects.size() - 1; i >= 0; i--) {
                            if (channel == 0) {
                                if (templateGroup.items.get(i).minVerCode > 138) {
                                    templateGroup.items.remove(i);
                                }
                            } else if (channel == 1) {
                                if (templateGroup.items.get(i).minVerCodeCN > 138) {
                                    templateGroup.items.remove(i);
                                }
                            } else if (channel == 2) {
                                if (templateGroup.items.get(i).minVerCodeHW > 138) {
                                    templateGroup.items.remove(i);
                                }
                            }
                        }
                    }

                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getTemplateGroups: ", e);
            }
        }
        return templateGroups;
    }


    /**
     * Linear search by id over getTutorialAdvances, returning null when absent.
     */
    public TutorialAdvance getTutorialAdvanceById(int id) {
        for (TutorialAdvance ta : getTutorialAdvances()) {
            if (ta.id == id) {
                return ta;
            }
        }
        return null;
    }


    /**
     * Each material of each advanced tutorial is marked SUCCESS when its file path exists on disk.
     * Other materials keep their parsed state.
     */
    public List<TutorialAdvance> getTutorialAdvances() {
        if (tutorialAdvances == null) {
            String path = "config/tutorials_advance.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                tutorialAdvances = JsonUtil.readValue(json, new TypeReference<List<TutorialAdvance>>() {});

                for (TutorialAdvance tutorialAdvance : tutorialAdvances) {
                    for (TutorialAdvance.Material material : tutorialAdvance.materials) {
                        File file = new File(material.getFilePath());
                        if (file.exists()) {
                            material.downloadState = DownloadStatus.SUCCESS;
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getTutorialAdvances: ", e);
            }
        }
        return tutorialAdvances;
    }

    /**
     * Indexed scan of getTutorials; returns null when no tutorial has the id.
     */
    public Tutorial getTutorialById(int id) {
        List<Tutorial> tutorials = getTutorials();

        for (int i = 0; i < tutorials.size(); i++) {
            Tutorial tutorial = tutorials.get(i);
            if (tutorial.id == id) {
                return tutorial;
            }
        }

        return null;
    }


    /**
     * Plain lazy parse of tutorials.json.
     */
    public List<Tutorial> getTutorials() {
        if (tutorials == null) {
            String path = "config/tutorials.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                tutorials = JsonUtil.readValue(json, new TypeReference<List<Tutorial>>() {});
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getTutorials: ", e);
            }
        }
        return tutorials;
    }

    /**
     * Plain lazy parse of vip_features.json.
     */
    public List<VipFeature> getVipFeatures() {
        if (vipFeatures == null) {
            String path = "config/vip_features.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                vipFeatures = JsonUtil.readValue(json, new TypeReference<List<VipFeature>>() {});
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getVipFeatures: ", e);
            }
        }

        return vipFeatures;
    }

    /**
     * Falls back to Watercolor.original, so callers always get a non-null object.
     */
    public Watercolor getWatercolorById(int id) {
        for (Watercolor watercolor : getWatercolors()) {
            if (watercolor.id == id) {
                return watercolor;
            }
        }

        return Watercolor.original;
    }

    /**
     * Parsed with fastjson and no try/catch, so read or parse errors are not logged here. A
     * watercolor counts as downloaded when its file directory exists.
     */
    public List<Watercolor> getWatercolors() {
        if (watercolors == null) {
            String path = "config/watercolors.json";
            AssetUtil configFiles = AssetUtil.INSTANCE;
            String json = FileUtils.readToString(configFiles.openAsset(path));

            watercolors = JSON.parseArray(json, Watercolor.class);
            for (Watercolor watercolor : watercolors) {
                File file = new File(watercolor.getFileDir());
                if (file.exists()) {
                    watercolor.downloadState = DownloadStatus.SUCCESS;
                }
            }
        }
        return watercolors;
    }

    /**
     * Fills every cache, plus newFeature, in one pass. getConfig may start the network fetch,
     * whose result arrives later through a callback. Each getter returns at once when its cache is
     * already filled, so repeated calls only pay for lists that failed or were never loaded.
     */
    public void preloadAll() {
        loadNewFeatures();
        getConfig();
        getBlends();
        getFilterGroups();
        getGlitchGroups();
        getVipFeatures();
        getTutorials();
        getTutorialAdvances();
        getBrushGroups();
        getDoodleGroups();
        getArtStyleGroups();
        getCanvasSizes();
        getExposures();
        getWatercolors();
        getTemplateGroups();
        getPreferenceGroups();
        getFeatures();
        getSkyFilterGroups();
        getShopGroups();
        getFrames();
        getCollageGroups();
        getHSLColors();
    }

    /**
     * loadConfig runs first, so config holds the bundled copy while the request is pending. On
     * success the remote JSON replaces it, the questionnaire is flagged to show, and StatusManager
     * gets the rates, including freeLimitRate. On error only a log is written and the asset config
     * stays in place.
     */
    public void fetchConfig() {
        loadConfig();

        String path = getConfigPath();

        // The request URL is the result of ParamCodec.decode on the channel config path.
        String url = resolveConfigUrl(path);

        NetRequest.get(url, new TypeReference<String>() {
        }, new NetRequest.ResponseCallback<String>() {
            @Override
            public void onError(ResponseBean responseBean) {
                Log.e("ConfigManager", "download config file error:" + url);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.setTimeZone(TimeZone.getDefault());
                    // A parse failure here is caught below and leaves the earlier config and
                    // StatusManager values as they were.
                    config = objectMapper.readValue(json, Config.class);

                    QuestionnaireManager.instance.shouldShow(true);

                    updateStatusFromConfig(true);
                } catch (IOException e) {
                    LogUtil.e("ConfigManager", "onResponse: loadConfig->", e);
                }
            }
        });

    }

    /**
     * Copies the download state to every cached brush with the same id; the loop does not stop at
     * the first match.
     */
    public void updateBrushState(Brush brushChange) {
        for (BrushGroup brushGroup : getBrushGroups()) {
            for (Brush brush : brushGroup.brushes) {
                if (brush.id == brushChange.id) {
                    brush.downloadState = brushChange.downloadState;
                }
            }
        }
    }

    /**
     * Updates only the main filter groups; the favorite filter groups hold separate objects that
     * this does not change.
     */
    public void updateFilterState(Filter filterChange) {
        for (FilterGroup filterGroup : getFilterGroups()) {
            for (Filter filter : filterGroup.filters) {
                if (filter.id == filterChange.id) {
                    filter.downloadState = filterChange.downloadState;
                }
            }
        }
    }

    /**
     * Filters the given list in place with the same channel and 138 rule as getTemplateGroups,
     * then stores it as the cache. A null argument is ignored and the current cache stays.
     */
    public void setTemplateGroups(List<TemplateGroup> templateGroupListed) {
        if (templateGroupListed != null) {
            int channel = FeatureFlags.getChannel();
            for (int y = 0; y < templateGroupListed.size(); y++) {
                TemplateGroup tg = templateGroupListed.get(y);
                List<TemplateProject> templateProjects = tg.items;
                if (templateProjects != null) {
                    for (int i = templateProjects.size() - 1; i >= 0; i--) {
                        if (channel == 0) {
                            if (tg.items.get(i).minVerCode > 138) {
                                tg.items.remove(i);
                            }
                        } else if (channel == 1) {
                            if (tg.items.get(i).minVerCodeCN > 138) {
                                tg.items.remove(i);
                            }
                        } else if (channel == 2) {
                            if (tg.items.get(i).minVerCodeHW > 138) {
                                tg.items.remove(i);
                            }
                        }
                    }
                }

            }
            templateGroups = templateGroupListed;
        }
    }

    /**
     * Searches by id and falls back to ArtStyle.original.
     */
    public ArtStyle getArtStyleById(int id) {
        for (ArtStyleGroup artStyleGroup : getArtStyleGroups()) {
            for (ArtStyle artStyle : artStyleGroup.artStyles) {
                if (artStyle.id == id) {
                    return artStyle;
                }
            }
        }
        return ArtStyle.original;
    }


    /**
     * Before parsing, a stored flag makes sure the model directory is deleted only once. Then
     * channels 1 and 2 have state 3 changed to 1, and each style is marked SUCCESS when it is a
     * cartoon type or its model file exists.
     */
    public List<ArtStyleGroup> getArtStyleGroups() {
        if (artStyleGroups == null) {
            String path = "config/artstyles.json";
            try {
                // clear the stored models once so they are downloaded again
                int artstyleVer = PrefsManager.getInstance().getPrefs().getInt("reDownloadArtStyleVersion", 0);
                if (artstyleVer == 0) {
                    FileUtils.deleteDir(ArtStyle.getModelDir());
                    // Writing 1 makes later runs skip the deletion, because only a stored value of
                    // 0 triggers it.
                    PrefsManager.getInstance().getPrefs().putInt("reDownloadArtStyleVersion", 1);
                }

                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                artStyleGroups = JsonUtil.readValue(json, new TypeReference<List<ArtStyleGroup>>() {});

                int channel = FeatureFlags.getChannel();
                for (ArtStyleGroup artStyleGroup : artStyleGroups) {
                    for (ArtStyle artStyle : artStyleGroup.artStyles) {
                        if (channel == 1 || channel == 2) {
                            if (artStyle.state == 3) {
                                artStyle.state = 1;
                            }
                        }

                        // The three cartoon types count as available without a model file on disk.
                        ArtType type = artStyle.getType();
                        boolean originCartoon = type == ArtType.Cartoon || type == ArtType.Cartoon_1 || type == ArtType.Cartoon_2;
                        if (originCartoon || new File(artStyle.getModelPath()).exists()) {
                            artStyle.downloadState = DownloadStatus.SUCCESS;
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getArtStyleGroups: ", e);
            }
        }
        return artStyleGroups;
    }

    /**
     * Matches on displayName, not on any id. A null name or no match returns ArtStyle.original.
     */
    public ArtStyle getArtStyleByName(String artStyleName) {
        if (artStyleName != null) {
            for (ArtStyleGroup artStyleGroup : getArtStyleGroups()) {
                for (ArtStyle artStyle : artStyleGroup.artStyles) {
                    if (artStyleName.equals(artStyle.displayName)) {
                        return artStyle;
                    }
                }
            }
        }
        return ArtStyle.original;
    }

    /**
     * When the id is absent, a new default Blend is made on each call, so two misses return
     * different objects.
     */
    public Blend getBlendById(int id) {
        for (Blend blend : getBlends()) {
            if (blend.id == id) {
                return blend;
            }
        }
        return new Blend();
    }

    /**
     * Compares blend modes with ==, and like getBlendById returns a fresh default Blend when
     * nothing matches.
     */
    public Blend getBlendByMode(BlendModeRenderer.BlendMode blendMode) {
        for (Blend blend : getBlends()) {
            if (blend.blendMode == blendMode) {
                return blend;
            }
        }
        return new Blend();
    }

    /**
     * Plain lazy parse of blends.json.
     */
    public List<Blend> getBlends() {
        if (blends == null) {
            String path = "config/blends.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                blends = JsonUtil.readValue(json, new TypeReference<List<Blend>>() {});
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getBlends: ", e);
            }
        }
        return blends;
    }

    /**
     * Returns null when no brush in any group has the id.
     */
    public Brush getBrushById(int id) {
        for (BrushGroup brushGroup : getBrushGroups()) {
            for (Brush brush : brushGroup.brushes) {
                if (brush.id == id) {
                    return brush;
                }
            }
        }
        return null;
    }

    /**
     * A brush counts as downloaded when the file for its first image exists, so each brush must
     * list at least one image. Only brush 57 is copied from assets when that file is missing.
     */
    public List<BrushGroup> getBrushGroups() {
        if (brushGroups == null) {
            String path = "config/brushes.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                brushGroups = JsonUtil.readValue(json, new TypeReference<List<BrushGroup>>() {});

                for (BrushGroup brushGroup : brushGroups) {
                    for (Brush brush : brushGroup.brushes) {
                        File file = new File(brush.getFileDir() + brush.images.get(0));
                        if (file.exists()) {
                            brush.downloadState = DownloadStatus.SUCCESS;
                        } else if (brush.id == 57) {
                            // load asset 57
                            boolean success = true;
                            for (String image : brush.images) {
                                file = new File(brush.getFileDir() + image);
                                if (file.exists()) {
                                    continue;
                                }

                                // After the first failed copy, success stays false and the
                                // remaining missing images are not tried. The brush is marked
                                // SUCCESS only when every missing image was copied.
                                if (success) {
                                    success = AssetUtil.INSTANCE.copyAsset(brush.getAssetDir() + image, file.getAbsolutePath());
                                }
                            }
                            if (success) {
                                brush.downloadState = DownloadStatus.SUCCESS;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getBrushGroups: ", e);
            }
        }
        return brushGroups;
    }

    /**
     * Reads the size-specific file chosen by CANVAS_SIZE_CONFIG_PATH.
     */
    public List<CanvasSize> getCanvasSizes() {
        if (canvasSizes == null) {
            String path = CANVAS_SIZE_CONFIG_PATH;
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                canvasSizes = JsonUtil.readValue(json, new TypeReference<List<CanvasSize>>() {});
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getCanvasSizes: ", e);
            }
        }
        return canvasSizes;
    }

    /**
     * Returns the first group whose layerCount equals the argument, or null.
     */
    public CollageGroup getCollageGroupByLayerCount(int layerCount) {
        List<CollageGroup> collageGroups = getCollageGroups();
        for (CollageGroup group : collageGroups) {
            if (group.layerCount == layerCount) {
                return group;
            }
        }
        return null;
    }

    /**
     * After parsing, each layout is given its index in its group and each layer its index in its
     * layout, through init, before the list is cached.
     */
    public List<CollageGroup> getCollageGroups() {
        if (collageGroups == null) {
            String path = "config/cfg_collage_categories.json";
            try {

                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                collageGroups = JsonUtil.readValue(json, new TypeReference<List<CollageGroup>>() {});

                for (CollageGroup collageGroup : collageGroups) {
                    for (int i = 0; i < collageGroup.items.size(); i++) {
                        CollageLayout cl = collageGroup.items.get(i);
                        cl.init(i);
                        for (int j = 0; j < cl.layers.size(); j++) {
                            cl.layers.get(j).init(j);
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getCollageGroups: ", e);
            }
        }
        return collageGroups;
    }

    /**
     * layoutName must be non-null because equals is called on it. Returns the first layout with
     * that name, or null.
     */
    public CollageLayout getCollageLayoutByName(String layoutName) {
        List<CollageGroup> groups = getCollageGroups();
        for (CollageGroup collageGroup : groups) {
            for (CollageLayout layout : collageGroup.items) {
                if (layoutName.equals(layout.name)) {
                    return layout;
                }
            }
        }
        return null;
    }

    /**
     * synchronized so concurrent first calls do not both start fetchConfig. The value returned is
     * the one loadConfig read from assets, or null if that read failed; the network result
     * replaces it later without notifying this caller.
     */
    public synchronized Config getConfig() {
        if (config == null) {
            fetchConfig();
        }
        return config;
    }

    /**
     * Returns the raw JSON text without parsing or caching it.
     */
    public String getDefaultFaceResult() {
        return AssetUtil.INSTANCE.readAssetString("config/default_face_result.json");
    }

    /**
     * Plain lazy parse of doodles.json.
     */
    public List<DoodleGroup> getDoodleGroups() {
        if (doodleGroups == null) {
            String path = "config/doodles.json";
            try {
                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                doodleGroups = JsonUtil.readValue(json, new TypeReference<List<DoodleGroup>>() {});
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getDoodleGroups: ", e);
            }
        }
        return doodleGroups;
    }

    /**
     * Searches by id and falls back to Exposure.original.
     */
    public Exposure getExposureById(int id) {
        for (Exposure exposure : getExposures()) {
            if (exposure.id == id) {
                return exposure;
            }
        }

        return Exposure.original;
    }

    /**
     * Like getWatercolors: fastjson with no try/catch, and an exposure counts as downloaded when
     * its file directory exists.
     */
    public List<Exposure> getExposures() {
        if (exposures == null) {
            String path = "config/exposures.json";
            AssetUtil configFiles = AssetUtil.INSTANCE;
            String json = FileUtils.readToString(configFiles.openAsset(path));

            exposures = JSON.parseArray(json, Exposure.class);
            for (Exposure exposure : exposures) {
                File file = new File(exposure.getFileDir());
                if (file.exists()) {
                    exposure.downloadState = DownloadStatus.SUCCESS;
                }
            }
        }
        return exposures;
    }

    /**
     * Returns whatever ParamCodec.decode gives for the path; fetchConfig uses the result as the
     * request URL.
     */
    public String resolveConfigUrl(String path) {
        return ParamCodec.decode(path);
    }

    /**
     * Filters here are marked SUCCESS when their image file exists. Nothing is copied from assets,
     * and Filter.original is not added.
     */
    public List<FilterGroup> getFavoriteFilterGroups() {
        if (favoriteFilterGroups == null) {
            String path = "config/favorite_filters.json";
            try {

                String json = FileUtils.readToString(AssetUtil.INSTANCE.openAsset(path));
                favoriteFilterGroups = JsonUtil.readValue(json, new TypeReference<List<FilterGroup>>() {});

                for (FilterGroup favoriteFilterGroup : favoriteFilterGroups) {
                    for (Filter filter : favoriteFilterGroup.filters) {
                        File file = new File(filter.getImagePath());
                        if (file.exists()) {
                            filter.downloadState = DownloadStatus.SUCCESS;
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.e("ConfigManager", "getFavoriteFilterGroups: ", e);
            }
        }
        return favoriteFilterGroups;
    }
}
