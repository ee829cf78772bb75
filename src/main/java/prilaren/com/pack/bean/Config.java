/*
 * Jackson-mapped bean for remote configuration: rating and survey rates, questionnaire entry
 * rules, free-limit ranking and several time-boxed sales. FestivalSale windows come from the
 * configured start and end dates. VipCountdownSale windows are anchored to a start time kept in
 * preferences under "VipCountdownSaleStartTime" and stretched by durationSeconds. Callers check
 * isOpenSale for the version or eligibility gate and isOnSale for the time window; the VIP variant
 * already folds isOnSale into its own isOpenSale.
 */
package prilaren.com.pack.bean;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.PrefsManager;

public class Config {

    public int versionCode;

    public int rating;
    public int surveyRate;
    public int nonIncentiveRate;

    @Nullable
    public QuestionnaireConfig questionnaireConfig;

    public int following;
    public int freeLimitRate;
    @Nullable
    public FreeLimitRank freeLimitRank;

    public int popFreeLimitOnVip;

    @Nullable
    public FestivalSale christmasSale;

    @Nullable
    public FestivalSale newYearSale;

    @Nullable
    public FestivalSale countdownSale;

    @Nullable
    public VipCountdownSale VipCountdownSale;

    public static class FreeLimitRank {
        public int freeLimitRatting;
        public int freeLimitShare;
        public int freeLimitImmediate;
    }

    public static class FestivalSale {
        public int switchVersion;
        /**
         * Both dates are parsed with this pattern; the millisecond getters and formatters
         * dereference them, so a missing date throws NullPointerException.
         */
        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        public Date startTime;
        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        public Date endTime;

        public long getStartTimeMills() {
            return startTime.getTime();
        }

        public long getEndTimeMills() {
            return endTime.getTime();
        }

        /**
         * 是否持续有效:即配置switchVersion有效
         */
        public boolean isOpenSale() {
            // Open while the configured switchVersion is at least the running app's version code;
            // e.g. switchVersion 120 keeps the sale open on builds up to 120 and closes it from
            // 121.
            return switchVersion >= FeatureFlags.getVersionCode();
        }

        public boolean isOnSale(long timePoint) {
            // Both bounds are inclusive, so a timePoint equal to endTime still counts as on sale.
            return timePoint >= getStartTimeMills() && timePoint <= getEndTimeMills();
        }

        /**
         * 是否处于活动时间内
         */
        public boolean isOnSale() {
            return isOnSale(System.currentTimeMillis());
        }

        public String formatStartTimeNoYear() {
            // Gives a zero-padded month and day joined by a dot, with the same digits whatever the
            // device locale.
            DateFormat df = new SimpleDateFormat("MM.dd", Locale.ROOT);
            return df.format(startTime);
        }

        public String formatEndTimeNoYear() {
            DateFormat df = new SimpleDateFormat("MM.dd", Locale.ROOT);
            return df.format(endTime);
        }
    }

    public static class VipCountdownSale {
        /**
         * 等待时间
         */
        public int durationSeconds;
        /**
         * 改版出现概率
         */
        public int rate;

        public long getStartTimeMills() {
            // Returns -1 when nothing has been stored yet; isOnSale and isSecondOpenSale treat 0,
            // not -1, as the special value.
            return PrefsManager.getInstance().getPrefs().getLong("VipCountdownSaleStartTime", -1);
        }

        public void setStartTimeMills(long startTime) {
            PrefsManager.getInstance().getPrefs().putLong("VipCountdownSaleStartTime", startTime);
        }

        public long getEndTimeMills(long startTime) {
            // The 1000L literal makes the multiplication long, so large durations do not overflow
            // int; e.g. 3600 seconds gives startTime + 3,600,000.
            return startTime + durationSeconds * 1000L;
        }

        /**
         * 是否处于活动时间内
         */
        public boolean isOnSale() {
            return isOnSale(System.currentTimeMillis());
        }

        public boolean isOnSale(long timePoint) {
            long startTime = getStartTimeMills();
            // A stored start of 0 means the countdown has not been anchored yet, and the sale is
            // treated as running.
            if (startTime == 0) {
                return true;
            } else {
                // Otherwise the window is inclusive; if the key was never written, startTime is -1
                // and the window ends durationSeconds after the epoch, so current times fall
                // outside it.
                return timePoint >= startTime && timePoint <= getEndTimeMills(startTime);
            }
        }

        /**
         * 是否开启了best offer功能: vip无效 & 没有免费功能点 & 概率检测 & 处于活动时间内
         */
        public boolean isOpenSale() {
            // All four checks must hold; e.g. rate 30 passes the lucky-number check only when
            // getLuckyNumFor returns 29 or less. isOnSale, which reads preferences, runs only once
            // the earlier checks have passed.
            return !BillingManager.isVipValid() && StatusManager.getInstance().getFreeLimitFlag() == 0
                    && rate > StatusManager.getInstance().getLuckyNumFor("VipCountdownSale") && isOnSale();
        }


        public boolean isSecondOpenSale(long startTime) {
            // True only for the stored value 0, the same case isOnSale accepts unconditionally.
            return startTime == 0;
        }

        public boolean isSecondOpenSale() {
            return isSecondOpenSale(getStartTimeMills());
        }
    }

    public static class QuestionnaireConfig {
        /**
         * 问卷总入口配置：
         * 0：随机下载
         * 1：全部国家的全部语言
         * 2：所有国家为key，按语言配置
         */
        public int wholeType;

        /**
         * 问卷总入口配置:随机下载的概率
         */
        public int rate;

        /**
         * 问卷总入口配置：对所有国家的所有语言都有效
         */
        public QuestionnaireDetail wholeConfig;

        /**
         * 问卷细节配置
         */
        public List<QuestionnaireDetail> detailConfig;

        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        public Date startTime;

        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        public Date endTime;

        public boolean isOpen() {
            long currentTimeMillis = System.currentTimeMillis();
            // Inclusive window; both dates must be present or this throws.
            return currentTimeMillis >= startTime.getTime() && currentTimeMillis <= endTime.getTime();
        }
    }

    public static class QuestionnaireDetail {
        public List<String> country;
        public List<String> lng;
        public String url;
    }

}
