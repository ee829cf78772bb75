/*
 * Sends a POST body over HttpURLConnection and returns the response text. The public methods form
 * a chain: postForm fixes the form content type, postContent chooses the charset,
 * postWithAccessToken adds the token, and postRequest does the I/O.
 */
package prilaren.com.pack.helper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpHelper {
    public static String postForm(String url, String accessToken, String param) throws IOException {
        return postContent(url, accessToken, "application/x-www-form-urlencoded", param);
    }

    public static String postContent(String url, String accessToken, String contentType, String
            param) throws IOException {
        String encode = "UTF-8";
        // Any URL containing "nlp" uses GBK both to encode the request body and to decode the
        // response; every other URL uses UTF-8.
        if(url.contains("nlp")){
            encode = "GBK";
        }
        return postWithAccessToken(url, accessToken, contentType, param, encode);
    }

    public static String postWithAccessToken(String url, String accessToken, String contentType,
                                             String param, String encode)
        throws IOException {
        // The token is appended after "?", so url must not already carry a query string, and the
        // token is concatenated as is, without URL encoding.
        url = url + "?access_token=" + accessToken;
        return postRequest(url, contentType, param, encode);
    }

    public static String postRequest(String requestUrl, String contentType, String param,
                                     String encode)
            throws IOException {
        URL realUrl = new URL(requestUrl);
        /**
         * 初始化Http连接
         */
        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
        connection.setRequestMethod("POST");
        /**
         * 设置发送类型
         */
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty ("Connection", "Keep-Alive");
        connection.setUseCaches(false);
        /**
         * 输出是否动态改变-用于post方法
         */
        connection.setDoOutput(true);
        connection.setDoInput(true);
        /**
         * 连接
         */
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.write(param.getBytes(encode));
        out.flush();
        out.close();
        connection.connect();
        /**
         * 获取返回参数
         */
        Map<String, List<String>> headers = connection.getHeaderFields();
        for (String key : headers.keySet()) {
            System.err.println(key + "--->" + headers.get(key));
        }
        /**
         * 获取返回内容
         */
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                encode));
        String line;
        String result = "";
        try {
            // Lines are joined without separators, so line breaks in the response are dropped. A
            // non-2xx status makes getInputStream throw IOException instead of returning an error
            // body.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } finally {
            in.close();
            connection.disconnect();
        }
        return result;
    }
}
