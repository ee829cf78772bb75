/*
 * Throttles clicks per view id through one app-wide queue. It keeps at most 20 records, and views
 * with equal ids share a record.
 */
package prilaren.com.pack.helper.click;

import android.view.View;
import android.widget.CompoundButton;

public class FastClickHelper {
    private static final FixedSizeQueue<ClickRecord> recentClicks = new FixedSizeQueue<>(20);

    public static boolean isFastClick(View view) {
        // Null views and CompoundButtons are never reported as fast clicks.
        if(view == null || view instanceof CompoundButton) return false;

        int id = view.getId();

        for(ClickRecord clickRecord : recentClicks.toList()) {
            if(clickRecord.getId() == id) {
                return clickRecord.isRecentlyClicked();
            }
        }
        // An unseen id gets a new record whose first check returns false. Adding a 21st id evicts
        // the oldest record, which loses that id's last click time.
        ClickRecord record = new ClickRecord(id);
        recentClicks.add(record);
        return record.isRecentlyClicked();
    }
}
