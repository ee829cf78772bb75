package prilaren.com.pack.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cerdillac.phototoom.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.event.PackPurchaseEvent;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

/**
 * A page of the store: a list (rvShops) that the subclass fills in initViews, refreshed on purchase
 * and VIP events through the bus, which the fragment is on from onCreate to onDestroy.
 */
public abstract class ShopBaseFragment extends Fragment {

    protected WrapRecyclerView rvShops;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        rvShops = view.findViewById(R.id.rvShops);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected abstract void initViews();

    /** Shows the current purchase and download states. */
    public void refresh() {
        refreshSelectProject();
    }

    public void refreshSelectProject() {
        if (rvShops != null && rvShops.getAdapter() != null) {
            rvShops.getAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPackagePurchase(PackPurchaseEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
    }
}
