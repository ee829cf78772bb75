/*
 * Shows a guide screen from the restore-pro layout whose only action, the ivBack view, closes it.
 * Both that view's click and the system back key end in finish, so no result is set.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

public class RestoreProGuideActivity extends Activity {

    // ---------------------------- 生命周期
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_pro);
        ButterKnife.bind(this);

    }

    // ---------------------------- UI事件
    @OnClick(R.id.ivBack)
    void clickBack() {
        onBackPressed();
    }

    // ---------------------------- 回调事件
    @Override
    public void onBackPressed() {
        finish();
    }

}
