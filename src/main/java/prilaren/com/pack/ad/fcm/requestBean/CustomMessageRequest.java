package prilaren.com.pack.ad.fcm.requestBean;

import java.util.List;

/** Asks the push server to send these messages to the device (sent as JSON). */
public class CustomMessageRequest {
    public String token;
    public int platform;
    public String timeZone;
    public List<CustomMessageDTO> messages;

    public CustomMessageRequest(String token, int platform, String timeZone, List<CustomMessageDTO> messages) {
        this.token = token;
        this.platform = platform;
        this.timeZone = timeZone;
        this.messages = messages;
    }
}
