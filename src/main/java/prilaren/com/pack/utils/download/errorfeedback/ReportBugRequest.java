package prilaren.com.pack.utils.download.errorfeedback;

/**
 * Body of a download report, sent as JSON in the "data" form field.
 */
public class ReportBugRequest {
    public String appName;
    public String appVersion;
    public String deviceBrand;
    public String deviceVersion;
    public String os;
    public String stackTrace;
    public String ext;
}
