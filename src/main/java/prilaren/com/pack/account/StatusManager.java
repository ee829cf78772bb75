/*
 * Holds per-user app state in a preference store named from a fixed prefix plus the user token:
 * guide and hint flags, usage counters, split-test versions, rating flags and the free-limit
 * offer. Several getters decide a value on their first call, from a random draw, the SIM country
 * or remote config, and persist it so later calls return the same answer. The free-limit path
 * chains these: isFreeLimitAvailable needs the country-based flag, a per-feature lucky number
 * compared with a rate, and a rank flag derived from config ranges.
 */
package prilaren.com.pack.account;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.helper.AppHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.CountryUtil;
import prilaren.com.pack.util.PreferenceEditor;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.util.RandomUtil;

public class StatusManager {
    private static volatile StatusManager instance;

    public static StatusManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new StatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resolved once, when the singleton is built, so the token read at that moment picks the
     * store; a later token change does not switch stores. A null token produces the name
     * "StatusDatanull" through Java string concatenation.
     */
    private PreferenceEditor store = PrefsManager.getInstance().getEditor(getStoreName());

    private StatusManager() {
    }

    //region config
    public boolean isShowDoodleGuide(){
        return store.getBoolean("showDoodleGuide", true);
    }
    public void setShowDoodleGuide(boolean showDoodleGuide){
        store.putBoolean("showDoodleGuide", showDoodleGuide);
    }

    public boolean isShowSplashGuidePreference() {
        return store.getBoolean("showSplashGuidePreference", true);
    }
    public void setShowSplashGuidePreference(boolean showGuidePreference) {
        store.putBoolean("showSplashGuidePreference", showGuidePreference);
    }

    public boolean isShowFeedbackNew() {
        return store.getBoolean("showFeedbackNew", true);
    }
    public void setShowFeedbackNew(boolean showFeedBackNew) {
        store.putBoolean("showFeedbackNew", showFeedBackNew);
    }

    public int getShowDownScrollHint(){
        return store.getInt("showDownScrollHint", 0);
    }
    public void setShowDownScrollHint(int selectScene){
        store.putInt("showDownScrollHint", selectScene);
    }

    public int getTemplateGuideTimes(){
        return store.getInt("templateGuideTimes", 0);
    }
    public void setTemplateGuideTimes(int times){
        store.putInt("templateGuideTimes", times);
    }

    public int getInteractiveInitTimes(){
        return store.getInt("interactiveInitTimes", 0);
    }
    public void setInteractiveInitTimes(int times){
        store.putInt("interactiveInitTimes", times);
    }

    public int getInteractiveDownVersion(){
        return store.getInt("interactiveDownVersion", 0);
    }
    public void setInteractiveDownVersion(int times){
        store.putInt("interactiveDownVersion", times);
    }

    public int getRetouchLottieTimes(){
        return store.getInt("retouchLottieTimes", 0);
    }
    public void setRetouchLottieTimes(int times){
        store.putInt("retouchLottieTimes", times);
    }

    public int getColorSplashLottieTimes(){
        return store.getInt("colorSplashLottieTimes", 0);
    }
    public void setColorSplashLottieTimes(int times){
        store.putInt("colorSplashLottieTimes", times);
    }

    public int getEraserLottieTimes(){
        return store.getInt("eraserLottieTimes", 0);
    }
    public void setEraserLottieTimes(int times){
        store.putInt("eraserLottieTimes", times);
    }

    public int getExposureCustomTimes(){
        return store.getInt("exposureCustomTimes", 0);
    }
    public void setExposureCustomTimes(int exposureCustomTimes){
        store.putInt("exposureCustomTimes", exposureCustomTimes);
    }

    public int getOutputFormat(){
        return store.getInt("outputFormat", 0);
    }
    public void setOutputFormat(int format){
        store.putInt("outputFormat", format);
    }

    public int getVipTestVersion106(){
        // -1 marks an unassigned version. The first call assigns a version and persists it, so the
        // user stays in the same group afterwards.
        int version = store.getInt("VIP_TEST_VERSION_106", -1);
        if(version == -1){
            int r = RandomUtil.randomInt(1, 100);
            if(r <= 100){
                version = 2;
            }else{
                version = 0;
            }
            setVipTestVersion106(version);
        }
        return version;
    }
    public void setVipTestVersion106(int version){
        store.putInt( "VIP_TEST_VERSION_106", version);
    }

    public int getToolboxTestVersion114(){
        // The first call pins version 1 and persists it. A value later written through
        // setToolboxTestVersion114 is then returned instead.
        int version = store.getInt("TOOLBOX_TEST_VERSION_114", -1);
        if(version == -1){
            version = 1;
            setToolboxTestVersion114(version);
        }
        return version;
    }
    public void setToolboxTestVersion114(int version){
        store.putInt( "TOOLBOX_TEST_VERSION_114", version);
    }

    public int getRateUsRate(){
        return store.getInt("rateUsRate", 0);
    }
    public void setRateUsRate(int rate){
        store.putInt("rateUsRate", rate);
    }

    public void setFollowUsRate(int rate){
        store.putInt("followUsRate", rate);
    }
    //endregion

    //region save
    public int getLuckyNum(){
        int num = store.getInt("luckyNum", -1);
        // The default -1, or any stored non-positive value, triggers a fresh draw. The draw is
        // persisted, so the number stays stable for this user.
        if(num <= 0){
            num = RandomUtil.randomInt(1,100);
            store.putInt("luckyNum", num);
        }
        return num;
    }
    public int getLuckyNumFor(String requireOrModule){//每个功能都有一个luckynumber
        // Each key keeps its own persisted number, so the "FreeLimit" and "FreeLimitRank" draws
        // are independent of each other and of getLuckyNum.
        int num = store.getInt("luckyNum_" + requireOrModule, -1);
        if(num <= 0){
            num = RandomUtil.randomInt(1,100);
            store.putInt("luckyNum_" + requireOrModule, num);
        }
        return num;
    }

    public int getRateUsFlag() {
        return store.getInt("rateUsFlag", 0);
    }
    public void setRateUsFlag(int rateUsFlag) {
        store.putInt("rateUsFlag", rateUsFlag);
    }

    public void setQuestionnaireCount(int count) {
        store.putInt("questionnaireCount", count);
    }

    public int getFollowUsFlag() {
        return store.getInt("followUsFlag", 0);
    }
    public void setFollowUsFlag(int followUsFlag) {
        store.putInt("followUsFlag", followUsFlag);
    }

    public int getSaveRateUsFlag() {
        return store.getInt("saveRateUsFlag", 0);
    }
    public void setSaveRateUsFlag(int saveRateUsFlag) {
        store.putInt("saveRateUsFlag", saveRateUsFlag);
    }

    //endregion

    //region free limit
    public int getFreeLimitTimes(){
        return store.getInt("freeLimitTimes", -1);
    }

    public void setFreeLimitTimes(int times){
        store.putInt("freeLimitTimes", times);
    }

    public int getFreeLimitFlag() {
        int flag = store.getInt("freeLimitFlag", -1);
        // Decided once from the SIM country and persisted. The event is logged only on that first
        // decision, and only while billing is not ready.
        if(flag == -1){
            if(CountryUtil.isInIndiaOrIndonesia()){
                flag = 1;
                if(!BillingManager.isBillingReady()){
                    EventTracker.logEvent("限免状态_获得次数_" + CountryUtil.getSimCountry(false));
                }
            }else{
                flag = 0;
            }
            setFreeLimitFlag(flag);
        }
        return flag;
    }
    public void setFreeLimitFlag(int flag) {
        store.putInt("freeLimitFlag", flag);
    }

    public int getFreeLimitRate(){
        // A stored rate overrides the config value. The config default is still fetched on every
        // call, because Java evaluates the argument before the lookup.
        return store.getInt("freeLimitRate", ConfigManager.getInstance().getConfig().freeLimitRate);
    }

    public void setFreeLimitRate(int rate) {
        store.putInt("freeLimitRate", rate);
    }

    public boolean isFreeLimitAvailable(){
        // Example: with flag 1, no lifetime grant and a rate of 40, a lucky number of 30 passes
        // this part and 50 fails it.
        boolean isAvailable = (getFreeLimitFlag() == 1 && (isFreeLifeTime() || getLuckyNumFor("FreeLimit") <= getFreeLimitRate()));
        // This short-circuits, so the rank flag, which may log and persist, is computed only when
        // the first part holds. A rank of -1, -2 or the unassigned Integer.MIN_VALUE makes the
        // offer unavailable.
        isAvailable = isAvailable && (getFreeLimitRankFlag() >= 0);
        return isAvailable;
    }

    public boolean isFreeLifeTime(){
        return store.getBoolean("isFreeLifeTime", false);
    }

    public void setFreeLifeTime(boolean flag) {
        store.putBoolean("isFreeLifeTime", flag);
    }

    //0 直接获取
    //-1 评星解锁
    //-2 分享解锁
    //未命中任何区间时保持 Integer.MIN_VALUE，不写入
    public int getFreeLimitRankFlag() {
        int flag = store.getInt("freeLimitRankFlag", Integer.MIN_VALUE);
        if(flag == Integer.MIN_VALUE){
            // Outside fresh mode, or without the free-limit flag, rank 0 is stored directly.
            if(AppHelper.instance.getMode() == AppHelper.MODE_FRESH && getFreeLimitFlag() == 1){
                Config.FreeLimitRank freeLimitRank = ConfigManager.getInstance().getConfig().freeLimitRank;
                // A missing rank config leaves the flag unassigned and unstored. Each later call
                // then repeats the check, so it can still assign once config is present.
                if (freeLimitRank != null) {
                    // The ranges are cumulative. With immediate 20, ratting 30 and share 10: lucky
                    // 15 gives 0; lucky 40 gives -1, since 40-20=20 <= 30; lucky 55 gives -2,
                    // since 55-50=5 <= 10; lucky 70 matches no range.
                    int luckyNum = getLuckyNumFor("FreeLimitRank");
                    if(luckyNum <= freeLimitRank.freeLimitImmediate){
                        flag = 0;
                        EventTracker.logEvent("限免_直接获取_" + CountryUtil.getSimCountry(false));
                        setFreeLimitRankFlag(flag);
                    }else if(luckyNum - freeLimitRank.freeLimitImmediate <= freeLimitRank.freeLimitRatting){
                        flag = -1;
                        EventTracker.logEvent("限免_评星解锁_" + CountryUtil.getSimCountry(false));
                        setFreeLimitRankFlag(flag);
                    }else if (luckyNum - freeLimitRank.freeLimitImmediate - freeLimitRank.freeLimitRatting <= freeLimitRank.freeLimitShare){
                        flag = -2;
                        EventTracker.logEvent("限免_分享解锁_" + CountryUtil.getSimCountry(false));
                        setFreeLimitRankFlag(flag);
                    }
                }
            }else{
                flag = 0;
                setFreeLimitRankFlag(flag);
            }
        }
        return flag;
    }

    public void setFreeLimitRankFlag(int flag) {
        store.putInt("freeLimitRankFlag", flag);
    }
    //endregion

    public boolean isDevelopedCountry(){
        // Works as a tri-state cache. -1 triggers a region check whose result is stored as 1 or 0;
        // any other stored value reads as false.
        int flag = store.getInt("developedCountryFlag", -1);
        if(flag == -1){
            if(CountryUtil.isInWesternRegion()){
                setDevelopedCountryFlag(1);
                return true;
            }else{
                setDevelopedCountryFlag(0);
                return false;
            }
        }else if(flag == 0){
            return false;
        }else if(flag == 1){
            return true;
        }
        return false;
    }

    public void setDevelopedCountryFlag(int flag) {
        store.putInt("developedCountryFlag", flag);
    }

    //region helper
    public String getStoreName() {
        return "StatusData" + UserManager.getInstance().getToken();
    }
    //endregion
}
