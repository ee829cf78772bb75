/*
 * Checks the template preference round trip. Settings starts TemplatePreferenceActivity for result
 * with isModifyPreference set to true. A group is tapped and confirmed, and its id must end up
 * stored in TemplatePreference. On the OK result, Settings must then post a BaseEvent of type 1002
 * on the default EventBus. The subscriber is registered only around that result delivery, so it
 * records just what this step posts, and the finally block unregisters it even when the assertion
 * fails.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.bean.template.PreferenceGroup;
import prilaren.com.pack.bean.template.TemplatePreference;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.manager.ConfigManager;

/** Template preference (J17): Settings → pick a group → Confirm saves it, returns RESULT_OK, and Settings posts event 1002. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePreferenceActivityTest {

    /**
     * EventBus only delivers to public subscriber methods, so this collector and its handler are
     * public and record each posted event's type.
     */
    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(BaseEvent e) {
            types.add(e.getEventType());
        }
    }

    @Test
    public void chosenGroupIsSavedAndTemplatesAreTold() throws Exception {
        ShellSteps.freshClicks();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToolScreens.click(settings.findViewById(R.id.tabTemplates));
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(TemplatePreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("isModifyPreference", false));

        TemplatePreferenceActivity page = Robolectric.buildActivity(TemplatePreferenceActivity.class, started.intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rvPreferences);
        // Giving the list a size by hand lays out its rows, so getChildAt(0) returns a view.
        // measure(0, 0) passes UNSPECIFIED specs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Row 0 is expected to show the first group in ConfigManager's list, whose id is checked
        // after saving.
        PreferenceGroup group = ConfigManager.getInstance().getPreferenceGroups().get(0);
        ToolScreens.click(list.getChildAt(0));
        // Confirm becomes enabled only once a group has been tapped.
        assertTrue(page.findViewById(R.id.btnChoose).isEnabled());
        ToolScreens.click(page.findViewById(R.id.btnChoose));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(ToolScreens.until(() -> TemplatePreference.getPreferenceGroupId() == group.groupId));

        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // A null data intent suffices: Settings reacts to the result code alone.
            shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
            assertTrue(events.types.contains(1002));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
