package com.welnolix.perfectme.data;

/**
 * The face reshape parameters and their current values. 0.5 is neutral for each reshape
 * parameter (0 and 1 are the two extremes); lips brighten runs from 0 (off). The ordinals index
 * the renderer's intensity array, whose first 19 slots hold the face, eye, nose and lip values.
 */
public enum FaceEnum {
    RESHAPE_TYPE_INDEX_FACE_SHAVE,
    RESHAPE_TYPE_INDEX_FACE_JAWBONE,
    RESHAPE_TYPE_INDEX_FACE_NARROW,
    RESHAPE_TYPE_INDEX_FACE_CHIN,
    RESHAPE_TYPE_INDEX_EYE_ENLARGE,
    RESHAPE_TYPE_INDEX_EYE_WIDTH,
    RESHAPE_TYPE_INDEX_EYE_HEIGHT,
    RESHAPE_TYPE_INDEX_EYE_DISTANCE,
    RESHAPE_TYPE_INDEX_EYE_ANGLE,
    RESHAPE_TYPE_INDEX_NOSE_SIZE,
    RESHAPE_TYPE_INDEX_NOSE_WIDTH,
    RESHAPE_TYPE_INDEX_NOSE_WIDE,
    RESHAPE_TYPE_INDEX_NOSE_LENGTH,
    RESHAPE_TYPE_INDEX_LIPS_SIZE,
    RESHAPE_TYPE_INDEX_LIPS_WIDTH,
    RESHAPE_TYPE_INDEX_LIPS_HEIGHT,
    RESHAPE_TYPE_INDEX_LIPS_SMILE,
    RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN,
    RESHAPE_TYPE_INDEX_EYEBROW_THICK,
    RESHAPE_TYPE_INDEX_EYEBROW_LIFT,
    RESHAPE_TYPE_INDEX_EYEBROW_SHAPE,
    RESHAPE_TYPE_INDEX_EYEBROW_TILT,
    RESHAPE_TYPE_INDEX_EYEBROW_RAISE;

    private float value;

    static {
        reset();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /** Every value back to neutral. */
    public static void reset() {
        for (FaceEnum e : values()) {
            e.value = e == RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN ? 0f : 0.5f;
        }
    }

    /** Sets the values from an array indexed by ordinal. */
    public static void setValue(float[] values) {
        for (FaceEnum e : values()) {
            if (e.ordinal() < values.length) {
                e.value = values[e.ordinal()];
            }
        }
    }

    /** Writes the values into an array indexed by ordinal. */
    public static void getValue(float[] out) {
        for (FaceEnum e : values()) {
            if (e.ordinal() < out.length) {
                out[e.ordinal()] = e.value;
            }
        }
    }
}
