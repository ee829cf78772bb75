/*
 * Mutable carrier for an integer result code and a string data payload. It can be filled by its
 * two-argument constructor or built empty and filled through the setters, and toString prints both
 * fields for logging.
 */
package prilaren.com.pack.http.resposeBean;

import androidx.annotation.NonNull;

public class ResponseBean {

    /**
     * resultCode : 每次访问状态码
     * data : 数据
     */

    private int resultCode;
    private String data;

    public ResponseBean() {
    }

    /**
     * Stores both values as given; no validation is done, so data may be null.
     */
    public ResponseBean(int resultCode, String data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @NonNull
    @Override
    public String toString() {
        // Data is printed inside single quotes, and a null payload appears as null.
        return "ResponseBean{" +
                "resultCode=" + resultCode +
                ", data='" + data + '\'' +
                '}';
    }

}
