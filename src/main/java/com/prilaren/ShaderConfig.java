/*
 * Holds shader settings that are read once from a JSON asset into static fields. Loading runs on
 * its own thread. Until that thread finishes, or if the asset fails to parse, the getters return
 * null.
 */
package com.prilaren;

import androidx.annotation.Nullable;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.JsonUtil;

import java.io.IOException;
import java.util.Map;

public class ShaderConfig {

    private static String fragmentShader;
    private static String vertexShader;
    private static String initVector;
    private static String secretKey;

    // Reads the encrypted shader config asset on a background thread
    public static void loadShaderConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonContent = EncryptShaderUtil.instance.getShaderStringFromAsset("y2.json");
                try {
                    Map map = JsonUtil.readValue(jsonContent, Map.class);

                    // A null map leaves every field unchanged. A missing entry is stored as null,
                    // and a value that is not a string would fail the cast.
                    if (map != null) {
                        fragmentShader = (String) map.get("fs");
                        vertexShader = (String) map.get("ws");
                        initVector = (String) map.get("iv");
                        secretKey = (String) map.get("sk");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Nullable
    public static String getFragmentShader() {
        return fragmentShader;
    }

    @Nullable
    public static String getInitVector() {
        return initVector;
    }
}
