/*
 * Shows the privacy policy or the terms of use in a WebView. The agreementType extra picks the
 * title and the document name. The page loaded is a bundled pdf.html asset, with the document
 * location as its query string.
 */
package prilaren.com.pack.activity;

import com.prilaren.network.NetworkHelper;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.net.NetworkUtil;

public class SettingAgreementItemActivity extends AppCompatActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_agreement_item);
        ButterKnife.bind(this);

        loadAgreementUrl();
    }

    private void loadAgreementUrl() {
        String url;
        // A missing extra defaults to 0, so any value other than 1, including none, shows the
        // terms of use.
        int type = getIntent().getIntExtra("agreementType", 0);
        if (type == 1) {
            tvTitle.setText(R.string.Privacy_Policy);
            url = "privacypolicy.pdf";
        } else {
            tvTitle.setText(R.string.Terms_of_Use);
            url = "termsofuse.pdf";
        }

        // Offline, url stays the bare file name. Online, it becomes whatever
        // NetworkHelper.resolveHost returns for the full remote address.
        if (NetworkUtil.isNetworkAvailable()) {
            url = NetworkHelper.getInstance().resolveHost("https://docs.example/as/config/YOUR_APP_ID/doc/" + url);
        }

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.loadUrl("file:///android_asset/doc/pdf.html?" + url);
    }


    @OnClick(R.id.ivBack)
    void clickBack() {
        finish();
    }
}
