/*
 * One push message for the server to send hoursFromNow hours after the request, with its title,
 * body and the feature it announces, and whether it has been sent.
 */
package prilaren.com.pack.ad.fcm.requestBean;

/** One scheduled push message. */
public class CustomMessageDTO {
    public int hoursFromNow;
    public String title;
    public String body;
    public String featureName;
    public boolean sent;

    public CustomMessageDTO(int hoursFromNow, String title, String body, String featureName, boolean sent) {
        this.hoursFromNow = hoursFromNow;
        this.title = title;
        this.body = body;
        this.featureName = featureName;
        this.sent = sent;
    }
}
