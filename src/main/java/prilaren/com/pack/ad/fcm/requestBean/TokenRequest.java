/*
 * The push token registration, set up in one constructor call. It carries the device's time zone,
 * app version, country and language along with the token and the platform code.
 */
package prilaren.com.pack.ad.fcm.requestBean;

/** Registers the device's push token (sent as JSON). */
public class TokenRequest {
    public String token;
    public String timeZone;
    public int platform;
    public String appVersion;
    public String country;
    public String language;

    public TokenRequest(String token, String timeZone, int platform, String appVersion, String country, String language) {
        this.token = token;
        this.timeZone = timeZone;
        this.platform = platform;
        this.appVersion = appVersion;
        this.country = country;
        this.language = language;
    }
}
