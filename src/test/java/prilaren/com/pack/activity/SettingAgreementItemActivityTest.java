/*
 * Robolectric test that the Settings privacy and terms rows can be scrolled fully into view. Each
 * row opens SettingAgreementItemActivity, whose WebView loads the bundled PDF viewer page with the
 * document's address as its query. assertServedPdf fetches that address from the local server
 * started first and checks that the reply is a PDF containing the title.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;

/** Terms and privacy (J16): Settings' privacy and terms items open the agreement page, whose WebView loads the bundled PDF viewer with the document's address; the server serves the PDF there. */
@RunWith(RobolectricTestRunner.class)
public class SettingAgreementItemActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void privacyAndTermsShowTheirServedDocumentsInTheBundledViewer() throws Exception {
        LocalServer.start();
        ShellSteps.freshClicks();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // on a 360x640dp window every row keeps its full height and the user's drags bring Privacy and Terms on screen
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.tabTerms).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                // Remeasures each visible row at its laid-out width with unbounded height. A
                // measured height equal to the laid-out height means the row was not squeezed.
                row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The row's resource name is the failure message, so a squeezed row is named.
                assertEquals(settings.getResources().getResourceEntryName(row.getId()), row.getMeasuredHeight(), row.getHeight());
            }
        }
        // The rows' parent is the view that scrolls.
        View scroller = (View) rows.getParent();
        // Scrolls in 50 px steps until the bottom is reached.
        while (scroller.canScrollVertically(1)) {
            scroller.scrollBy(0, 50);
        }
        Rect seen = new Rect();
        for (int id : new int[]{R.id.tabPrivacy, R.id.tabTerms}) {
            // getLocalVisibleRect returns false for a row off screen, and a full height means it
            // is not cut off.
            assertTrue(settings.findViewById(id).getLocalVisibleRect(seen) && seen.height() == settings.findViewById(id).getHeight());
        }
        ToolScreens.click(settings.findViewById(R.id.tabPrivacy));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingAgreementItemActivity.class.getName(), intent.getComponent().getClassName());
        // Privacy is sent as agreement type 1.
        assertEquals(1, intent.getIntExtra("agreementType", 0));

        SettingAgreementItemActivity page = Robolectric.buildActivity(SettingAgreementItemActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/doc/pdf.html?"));
        assertTrue(url, url.endsWith("privacypolicy.pdf"));
        assertServedPdf(url, "Privacy Policy");

        ToolScreens.click(settings.findViewById(R.id.tabTerms));
        SettingAgreementItemActivity terms = Robolectric.buildActivity(SettingAgreementItemActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertServedPdf(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl(), "Terms of Use");
    }

    /** The document the viewer is given (its query) is served as a PDF whose text is its title. */
    private static void assertServedPdf(String viewerUrl, String title) throws Exception {
        // The document address is the text after the first question mark in the viewer URL.
        HttpURLConnection c = (HttpURLConnection) new URL(viewerUrl.substring(viewerUrl.indexOf('?') + 1)).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("application/pdf", c.getContentType());
        // ISO-8859-1 maps each byte to one char, so the binary PDF survives for the text checks.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        // PDF text is written as string literals in parentheses, hence the title is searched with
        // them.
        assertTrue(body, body.startsWith("%PDF-") && body.contains("(" + title + ")"));
    }
}
