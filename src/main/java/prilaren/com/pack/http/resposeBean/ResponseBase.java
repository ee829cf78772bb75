package prilaren.com.pack.http.resposeBean;

/** The result codes of the app's servers. */
public enum ResponseBase {
    SUCCESS(100), ERROR(-1);

    private final int resultCode;

    ResponseBase(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
