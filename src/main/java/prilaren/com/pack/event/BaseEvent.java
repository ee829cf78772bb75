/*
 * Carries an integer event type between senders and receivers. The constants name the known types,
 * and the type can be replaced after construction.
 */
package prilaren.com.pack.event;

public class BaseEvent {
    public static final int BillingVipUpdate = 1000;
    public static final int SplashDataInited = 1001;
    public static final int TemplatePreferenceUpdate = 1002;
    public static final int ResultBackToHome = 1003;
    public static final int EditBackToHome = 1004;
    public static final int BillingStickerUpdate = 1005;
    public static final int InteractiveFinishBackToHome = 1006;
    /**
     * Sits at 2000, apart from the consecutive 1000 to 1006 run used by the other types.
     */
    public static final int MoveSandboxDone = 2000;

    private int eventType;

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
