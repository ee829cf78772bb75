package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.ShellSteps;

/** Terms and privacy (J16): Settings' privacy item opens the agreement page, whose WebView loads the bundled PDF viewer with the policy's address. */
@RunWith(RobolectricTestRunner.class)
public class SettingAgreementItemActivityTest {

    @Test
    public void privacyItemShowsThePolicyInTheBundledViewer() throws Exception {
        ShellSteps.freshClicks();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToolScreens.click(settings.findViewById(R.id.tabPrivacy));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingAgreementItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("agreementType", 0));

        SettingAgreementItemActivity page = Robolectric.buildActivity(SettingAgreementItemActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/doc/pdf.html?"));
        assertTrue(url, url.endsWith("privacypolicy.pdf"));
    }
}
