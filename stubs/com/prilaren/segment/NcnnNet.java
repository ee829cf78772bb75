// Stands in for the ncnn network wrapper of the native segmentation library (a JNI .so that is not
// available here). It holds no model; the segmentation work is done by the NativeSegmenter stand-in.
package com.prilaren.segment;

public class NcnnNet {
}
