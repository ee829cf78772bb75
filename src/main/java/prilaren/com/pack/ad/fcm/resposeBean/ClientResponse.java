/*
 * The push server's reply. Jackson uses the empty constructor and then fills the public fields;
 * toString prints all three fields.
 */
package prilaren.com.pack.ad.fcm.resposeBean;

/** The push server's reply (Jackson). */
public class ClientResponse {
    public int resultCode;
    public String msg;
    public Object data;

    public ClientResponse() {
    }

    public ClientResponse(int resultCode, String msg, Object data) {
        this.resultCode = resultCode;
        this.msg = msg;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "ClientResponse{resultCode=" + resultCode + ", msg=" + msg + ", data=" + data + "}";
    }
}
