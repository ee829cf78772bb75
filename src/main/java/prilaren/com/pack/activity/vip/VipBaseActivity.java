/*
 * Shared base for the holiday sale purchase pages. Subclasses inflate their own layout after
 * super.onCreate, then call setupCommon with their price TextViews to size the banner, fill the
 * auto-scrolling features row and the tips list, and show region-dependent prices. onCreate
 * registers with the default EventBus and picks the analytics label from the runtime subclass, and
 * onDestroy unregisters. A BaseEvent of type 1000 arriving on the main thread runs
 * checkPurchaseSuccess, which closes the page once BillingManager reports VIP. Pause and resume
 * stop and restart the features row's polling.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.activity.RestoreProGuideActivity;
import prilaren.com.pack.adapter.AutoPollAdapter;
import prilaren.com.pack.adapter.ProTipsSaleAdapter;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.view.AutoPollRecyclerView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class VipBaseActivity extends Activity {

    /**
     * Label inside every analytics event name; onCreate sets it from the runtime subclass, so it
     * is null until super.onCreate has run.
     */
    protected String activityName; // 当前活动名
    /**
     * Read once per instance at construction; it selects prices, the product id and the region
     * prefix of event names.
     */
    protected boolean overseas = StatusManager.getInstance().isDevelopedCountry();
    /**
     * Stays null until setupCommon runs, which is why onPause and onResume null-check it.
     */
    protected AutoPollRecyclerView featuresView;

    /**
     * Must be called after setContentView, because it looks up tabBanner, arvFeatures and
     * rvProTips by id.
     */
    protected void setupCommon(TextView tvName, TextView tvOriPrice) {
        View tabBanner = findViewById(R.id.tabBanner);
        ViewGroup.LayoutParams params = tabBanner.getLayoutParams();
        int screenWidth = ScreenUtil.getCachedScreenWidth();
        // Keeps a 750:460 ratio at full screen width, e.g. 1080 px wide gives 460 * 1080 / 750 =
        // 662 px after integer division; multiplying first keeps the precision.
        int height = 460 * screenWidth / 750;
        params.width = screenWidth;
        params.height = height;
        tabBanner.setLayoutParams(params);
        // The listener returns false, so a long press is not consumed.
        tabBanner.setOnLongClickListener(view -> false);


        featuresView = findViewById(R.id.arvFeatures);
        AutoPollAdapter featureAdapter = new AutoPollAdapter(this);
        // Passes 0 as the second argument; the countdown sale page passes 2.
        featureAdapter.setFeatures(ConfigManager.getInstance().getVipFeatures(), 0);
        featuresView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        featuresView.setAdapter(featureAdapter);
        featuresView.setHasFixedSize(true);

        RecyclerView rvTips = findViewById(R.id.rvProTips);
        ProTipsSaleAdapter tipsAdapter = new ProTipsSaleAdapter(this);
        rvTips.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvTips.setAdapter(tipsAdapter);
        rvTips.setHasFixedSize(true);

        // The original price is a fixed string per region, while the sale price shown in tvName
        // comes from BillingManager for the same region.
        tvOriPrice.setText(overseas ? "$13.99" : "$9.99");
        tvName.setText(BillingManager.getXmasOneTimePrice(overseas));
    }

    /**
     * Only acts when VIP is valid; otherwise the page stays open and nothing is logged.
     */
    protected void checkPurchaseSuccess() {
        if (BillingManager.isVipValid()) {
            finish();
            EventTracker.logEvent((overseas ? "发达地区" : "其他地区") + "_" + activityName + "_活动内购页_购买成功");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        EventTracker.logEvent((overseas ? "发达地区" : "其他地区") + "_" + activityName + "_活动内购页_关闭");
    }

    /**
     * Dispatches by view id and ignores any other id. A purchase success is not handled here but
     * later, through updateVipState.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvUnlock:
                BillingManager.purchaseOneTime(this, overseas ? "com.cerdillac.phototool.christmasonetimepurchase" : "com.cerdillac.phototool.xmasonetimepurchase");
                EventTracker.logEvent((overseas ? "发达地区" : "其他地区") + "_" + activityName + "_活动内购页_购买");
                break;
            case R.id.tvGuide:
                startActivity(new Intent(this, RestoreProGuideActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Checked in this order; a subclass not listed here gets the last label.
        if (this instanceof VipChristmasActivity) {
            activityName = "圣诞";
        } else if (this instanceof VipNewYearActivity) {
            activityName = "新年";
        } else if (this instanceof VipCountdownActivity) {
            activityName = "倒计时";
        } else {
            activityName = "无活动";
        }
        EventTracker.logEvent((overseas ? "发达地区" : "其他地区") + "_" + activityName + "_活动内购页_进入");
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so a destroyed page stops receiving events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (featuresView != null) {
            featuresView.stopPolling();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (featuresView != null) {
            featuresView.startPolling();
        }
    }

    /**
     * Delivered on the main thread, so finish and the view work run on the UI thread; only type
     * 1000 is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        if (event.getEventType() == 1000) {
            checkPurchaseSuccess();
        }
    }
}
