package com.welnolix.perfectme.data;

/**
 * Reshape values of the face screens; reset when a screen opens.
 */
public class FaceReshapeData {
    private static final FaceReshapeData INSTANCE = new FaceReshapeData();

    public static FaceReshapeData getInstance() {
        return INSTANCE;
    }

    public void resetData() {
        FaceEnum.reset();
    }
}
