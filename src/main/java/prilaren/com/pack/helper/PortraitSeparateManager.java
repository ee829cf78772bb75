/*
 * Sends images to a remote service for face detection and body segmentation, through one eagerly
 * created singleton. Each request path first fetches an OAuth access token when accessToken is
 * null or empty, and stores it in that one field, which every later request reuses. Images are
 * JPEG-compressed and Base64-encoded, posted through HttpHelper.postForm, and the replies are
 * parsed with fastjson. The async entry points hand the work to ThreadUtil.execute and report a
 * success flag plus a numeric code through a callback, while detectFaces blocks and returns null
 * on any failure. Portrait separation masks a half-size copy of the image with the returned label
 * map and scales the cut-out back to the caller's size.
 */
package prilaren.com.pack.helper;

import com.prilaren.network.NetworkHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.face.FaceDictBean;
import prilaren.com.pack.bean.face.FaceInfoBean;
import prilaren.com.pack.util.ThreadUtil;

public class PortraitSeparateManager {
    /**
     * Created when the class loads; the constructor is private, so this is the only instance.
     */
    public static PortraitSeparateManager INSTANCE = new PortraitSeparateManager();
    private final String appId = "YOUR_APP_ID";
    private final String apiKey = "YOUR_API_KEY";
    private final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Filled by fetchAccessToken on the first request that needs it and shared by every later
     * request.
     */
    private String accessToken = null;

    private PortraitSeparateManager() {
    }

    /**
     * Returns the bitmap as single-line Base64 text of a JPEG at quality 50.
     */
    public static String encodeBitmap(Bitmap grayBitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so any transparency in the bitmap is lost in what is sent.
        grayBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteImage = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteImage, Base64.NO_WRAP);
    }

    /**
     * Returns a w by h copy, optionally redrawn as ARGB_8888, or null when the source is null or
     * recycled or when any Throwable is thrown, including OutOfMemoryError.
     */
    public static Bitmap scaleBitmap(Bitmap srcBitmap, int w, int h, boolean toARGB8888, boolean recycleSrc) {
        try {
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                // filter=false skips bilinear filtering, so pixel values are copied rather than
                // blended, which keeps the exact colour test in separatePortraitSync meaningful.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, w, h, false);
                if (toARGB8888) {
                    // 确保返回ARGB_8888的bitmap格式
                    Bitmap argbBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    new Canvas(argbBitmap).drawBitmap(scaledBitmap, 0, 0, null);
                    // The intermediate bitmap is already drawn into argbBitmap, so it is recycled
                    // here rather than left for the garbage collector.
                    scaledBitmap.recycle();
                    scaledBitmap = argbBitmap;
                }
                // The source is recycled only on request and only when it is a different object
                // from the result, so the returned bitmap is never recycled here.
                if (recycleSrc) {
                    // 回收srcBitmap
                    if (scaledBitmap != srcBitmap) {
                        srcBitmap.recycle();
                    }
                }
                return scaledBitmap;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Requests a token with the client-credentials grant and returns its access_token value, or
     * null if the connection, the read or the parse throws.
     */
    private String fetchAccessToken() {
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        try {
            // The resolved token endpoint gets the key and secret appended as query parameters.
            String token = NetworkHelper.getInstance().resolveHost("https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials") +
                    "&client_id=" + apiKey +
                    "&client_secret=" + secretKey + "";
            URL url = new URL(token);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            // Every response header is printed to standard error before the body is read.
            Map<String, List<String>> map = httpURLConnection.getHeaderFields();
            for (String s : map.keySet()) {
                System.err.println(s + "--->" + map.get(s));
            }
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String result = "";
            String line = "";
            // Lines are joined with no separator, which does not affect parsing a JSON body.
            while ((line = bufferedReader.readLine()) != null) {
                result += line;

            }
            // org.json is used here instead of fastjson; a reply without access_token throws,
            // which the catch turns into null.
            return new org.json.JSONObject(result).getString("access_token");
        } catch (Exception e) {
            Log.e("PortraitSeparateManager", "syncGetBaiduToken: ", e);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Blocking detection that returns one FaceDictBean per reported face, or null for a null
     * bitmap, no token, no reply, or a missing or empty face_list.
     */
    public List<FaceDictBean> detectFaces(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (accessToken == null || accessToken.length() == 0) {
            accessToken = fetchAccessToken();
            if (accessToken == null) {
                return null;
            }
        }
        try {
            Map<String, Object> map = new HashMap<>();
            String grayImage = encodeBitmap(bitmap);
            map.put("image", grayImage);
            map.put("image_type", "BASE64");
            // This path asks for 72-point landmarks and at most 6 faces.
            map.put("face_field", "faceshape,facetype,landmark,landmark72,eye_status");
            map.put("max_face_num", 6);
            String param = JSON.toJSONString(map);
            String result = HttpHelper.postForm(NetworkHelper.getInstance().resolveHost("https://aip.baidubce.com/rest/2.0/face/v3/detect"), accessToken, param);
            if (result == null) {
                return null;
            }
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject == null) {
                return null;
            }
            JSONObject resultObject = jsonObject.getJSONObject("result");
            if (resultObject == null) {
                return null;
            }
            JSONArray jsonArray = resultObject.getJSONArray("face_list");
            // An empty face_list returns null, so a returned list always holds at least one face.
            if (jsonArray == null || jsonArray.size() == 0) {
                return null;
            }
            // The 4 is only an initial capacity; the list grows to fit every face in the reply.
            List<FaceDictBean> detectResult = new ArrayList<>(4);
            float maxScore = 0;
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                FaceDictBean faceDictBean = new FaceDictBean(item);
                maxScore = Math.max(faceDictBean.face_probability, maxScore);
                detectResult.add(faceDictBean);
            }
            return detectResult;
        } catch (Exception e) {
            Log.e("PortraitSeparateManager", "asyncDetectFaceWithBitmap: ", e);
            return null;
        }
    }

    /**
     * A null bitmap reports failure with code 1 on the calling thread; otherwise detection runs
     * through ThreadUtil.execute and the callback is invoked from there.
     */
    public void detectFaceAsync(Bitmap bitmap,
                                FaceCallback callback) {
        if (bitmap == null) {
            callback.onResult(false, 1, null, 0);
            return;
        }
        ThreadUtil.execute(() -> detectFaceSync(callback, bitmap));
    }

    /**
     * Codes: 1 for no token or no reply, 2 for an unparseable reply or a missing or empty face
     * list, 4 for an exception; success also carries code 1, so callers must check the flag first.
     */
    private void detectFaceSync(FaceCallback callback, Bitmap bitmap) {
        if (accessToken == null || accessToken.length() == 0) {
            accessToken = fetchAccessToken();
            if (accessToken == null) {
                callback.onResult(false, 1, null, 0);
                return;
            }
        }
        try {
            Map<String, Object> map = new HashMap<>();
            String grayImage = encodeBitmap(bitmap);
            map.put("image", grayImage);
            map.put("image_type", "BASE64");
            // Unlike detectFaces, this path asks for 150-point landmarks and at most 4 faces.
            map.put("face_field", "faceshape,facetype,landmark,landmark150,eye_status");
            map.put("max_face_num", 4);
            String param = JSON.toJSONString(map);
            String result = HttpHelper.postForm(NetworkHelper.getInstance().resolveHost("https://aip.baidubce.com/rest/2.0/face/v3/detect"), accessToken, param);
            // The whole raw reply is logged at error level.
            Log.e("PortraitSeparateManager", "detectFaceWithBitmap: " + result);
            if (result == null) {
                callback.onResult(false, 1, null, 0);
                return;
            }
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject == null) {
                callback.onResult(false, 2, null, 0);
                return;
            }
            JSONObject resultObject = jsonObject.getJSONObject("result");
            if (resultObject == null) {
                callback.onResult(false, 2, null, 0);
                return;
            }
            JSONArray jsonArray = resultObject.getJSONArray("face_list");
            if (jsonArray == null || jsonArray.size() == 0) {
                callback.onResult(false, 2, null, 0);
                return;
            }
            List<FaceInfoBean> detectResult = new ArrayList<>(4);
            float maxScore = 0;
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                FaceDictBean faceDictBean = new FaceDictBean(item);
                // maxScore keeps the highest face_probability, starting at 0; for faces scored
                // 0.90 and 0.97 it ends at 0.97.
                maxScore = Math.max(faceDictBean.face_probability, maxScore);
                FaceInfoBean faceInfoBean = new FaceInfoBean();
                // Only the landmark result is carried over into the FaceInfoBean handed to the
                // callback.
                faceInfoBean.setFaceInfos(faceDictBean.getLandmarkResult());
                detectResult.add(faceInfoBean);
            }
            if (detectResult.size() > 0) {
                callback.onResult(true, 1, detectResult, maxScore);
            } else {
                callback.onResult(false, 3, null, 0);
            }
        } catch (Exception e) {
            // Only Exceptions are caught here; an Error thrown on this path reaches no callback.
            callback.onResult(false, 4, null, 0);
        }
    }

    /**
     * Returns null until some request has fetched a token.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A null bitmap reports code 1 on the calling thread; otherwise extraction runs through
     * ThreadUtil.execute.
     */
    public void extractForegroundAsync(Bitmap bitmap, MattingCallback callback) {
        if (bitmap == null) {
            callback.onResult(false, 1, null);
            return;
        }
        ThreadUtil.execute(() -> extractForegroundSync(callback, bitmap));
    }

    /**
     * Codes: 1 for no token, 2 when the reply lacks a non-empty foreground, 4 for an exception, 5
     * once a decode has been tried.
     */
    private void extractForegroundSync(MattingCallback callback, Bitmap bitmap) {
        if (accessToken == null || accessToken.length() == 0) {
            accessToken = fetchAccessToken();
            if (accessToken == null) {
                callback.onResult(false, 1, null);
                return;
            }
        }
        try {
            // The full-size bitmap is sent here, unlike separatePortraitSync, which sends a
            // half-size copy.
            String grayImage = encodeBitmap(bitmap);
            // Base64 text can contain +, / and =, so it is URL-encoded before going into the form
            // body.
            String params = "&image=" + URLEncoder.encode(grayImage, "UTF-8");
            String result = HttpHelper.postForm(NetworkHelper.getInstance().resolveHost("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg"), accessToken, params);
            JSONObject jsonObject = JSON.parseObject(result);
            if (!jsonObject.containsKey("foreground") || jsonObject.getString("foreground").length() == 0) {
                callback.onResult(false, 2, null);
                return;
            }
            Bitmap foregroundBitmap = ImageCodec.decodeBitmap(jsonObject.getString("foreground"));
            // Code 5 is reported even when decoding returns null, and then the success flag is
            // false.
            callback.onResult(foregroundBitmap != null, 5, foregroundBitmap);
        } catch (Exception e) {
            callback.onResult(false, 4, null);
        }
    }

    /**
     * A null or already recycled bitmap is rejected on the calling thread with code 1.
     */
    public void separatePortraitAsync(Bitmap bitmap, MattingCallback listener) {
        if (bitmap == null || bitmap.isRecycled()) {
            listener.onResult(false, 1, null);
        } else {
            ThreadUtil.execute(() -> separatePortraitSync(listener, bitmap));
        }
    }

    /**
     * Works at half size, then scales the cut-out back to the caller's size. Codes: 1 means no token
     * or no half-size copy, 2 no labelmap, 3 the mask rescale failed, 4 an exception or Error, 5
     * the final result.
     */
    private void separatePortraitSync(MattingCallback callback, Bitmap bitmap) {
        if (accessToken == null || accessToken.length() == 0) {
            accessToken = fetchAccessToken();
            if (accessToken == null) {
                callback.onResult(false, 1, null);
                return;
            }
        }
        // Integer division halves each side, so a 1001 by 800 image is sent as 500 by 400.
        Bitmap grayBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
        if (grayBitmap == null) {
            callback.onResult(false, 1, null);
            return;
        }
        try {
            String grayImage = encodeBitmap(grayBitmap);
            String params = "&image=" + URLEncoder.encode(grayImage, "UTF-8");
            String result = HttpHelper.postForm(NetworkHelper.getInstance().resolveHost("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg"), accessToken, params);
            JSONObject jsonObject = JSON.parseObject(result);
            if (!jsonObject.containsKey("labelmap") || jsonObject.getString("labelmap").length() == 0) {
                callback.onResult(false, 2, null);
                return;
            }
            Bitmap bitmap1 = ImageCodec.decodeBitmap(jsonObject.getString("labelmap"));
            // Brings the label map to the half-size dimensions as ARGB_8888 and recycles the
            // decoded original, so both pixel arrays below have the same length.
            Bitmap bitmap2 = scaleBitmap(bitmap1, grayBitmap.getWidth(), grayBitmap.getHeight(), true, true);
            if (bitmap2 == null) {
                callback.onResult(false, 3, null);
                return;
            }
            // 合成mask和原图
            int[] pixelsA = new int[grayBitmap.getWidth() * grayBitmap.getHeight()];
            // Only the pixels are needed after this, so the half-size copy is recycled at once;
            // the catch blocks check isRecycled before recycling it again.
            grayBitmap.getPixels(pixelsA, 0, grayBitmap.getWidth(), 0, 0, grayBitmap.getWidth(), grayBitmap.getHeight());
            grayBitmap.recycle();
            int[] pixelsB = new int[bitmap2.getWidth() * bitmap2.getHeight()];
            bitmap2.getPixels(pixelsB, 0, bitmap2.getWidth(), 0, 0, bitmap2.getWidth(), bitmap2.getHeight());
            // A pixel keeps the image's colour only where the labelmap pixel is not opaque black and
            // the image pixel is not 0. Every other pixel becomes 0.
            for (int i = 0; i < pixelsB.length; i++) {
                // 0xff000000 is opaque black in ARGB; a label pixel of that value becomes 0, while
                // any other label pixel takes the image colour, for example 0xff336699.
                if (pixelsB[i] != 0xff000000
                        && pixelsA[i] != 0) {
                    pixelsB[i] = pixelsA[i];
                } else {
                    pixelsB[i] = 0;
                }
            }
            // The combined pixels overwrite bitmap2, which then serves as the half-size cut-out.
            bitmap2.setPixels(pixelsB, 0, bitmap2.getWidth(), 0, 0, bitmap2.getWidth(), bitmap2.getHeight());
            // scale比例
            Bitmap scaledBitmap = scaleBitmap(bitmap2, bitmap.getWidth(), bitmap.getHeight(), true, true);
            // scaleBitmap recycles bitmap2 and returns the cut-out at the caller's size, 1001 by
            // 800 in the example above; a null result reports false with code 5.
            callback.onResult(scaledBitmap != null, 5, scaledBitmap);
        } catch (Exception e) {
            // The half-size copy is recycled here only if the failure came before it was recycled
            // in the try block.
            if (!grayBitmap.isRecycled()) {
                grayBitmap.recycle();
            }
            Log.e("PortraitSeparateManager", "separatePortraitWithBitmap: throwEx=" + e.getMessage());
            callback.onResult(false, 4, null);
        } catch (Error e1) {
            if (!grayBitmap.isRecycled()) {
                grayBitmap.recycle();
            }
            Log.e("PortraitSeparateManager", "separatePortraitWithBitmap: throwEr=" + e1.getMessage());
            callback.onResult(false, 4, null);
        }
    }

    /**
     * errorCode is the numeric code chosen by each sender; the bitmap is null on every failure.
     */
    public interface MattingCallback {
        void onResult(boolean success, int errorCode, Bitmap foregroundBitmap);
    }

    /**
     * maxScore is the highest face probability on success and 0 otherwise.
     */
    public interface FaceCallback {
        void onResult(boolean success, int errorCode, List<FaceInfoBean> result, float maxScore);
    }
}
