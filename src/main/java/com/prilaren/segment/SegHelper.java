/*
 * Runs person segmentation on bitmaps with a native on-device model. In several flows it races
 * that local result against a cloud portrait request or an OpenCV GrabCut refinement, and delivers
 * the winner through SegResultCallback. Each public flow stores its SegTask in a field, marks it
 * Running and calls segmentAsync for the local bitmap. It then starts the second source and
 * schedules a delayed fallback. Both handlers check that the stored task is still current and
 * Running before they deliver, so at most one of them answers. failCount and localOnly are shared
 * by all flows: failed or beaten second sources raise failCount through recordLocalFailure, and
 * once localOnly is set (and persisted in preferences) the fallback fires after 16 ms instead of
 * waiting.
 */
package com.prilaren.segment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.prilaren.jni.segment.NativeSegmenter;
import com.prilaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.AutoApplyingDialog;
import prilaren.com.pack.helper.PortraitSeparateManager;
import prilaren.com.pack.manager.SegModelManager;
import prilaren.com.pack.net.NetworkUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.util.ThreadUtil;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 分割服务包装，提供多种工作模式与结果合成。
 */
public class SegHelper {
    /**
     * How long, in milliseconds, the cloud flows wait before the local fallback fires. It is also
     * the limit under which a finished cloud or OpenCV request counts as fast enough to reset
     * failCount and clear localOnly. The OpenCV fallback timer uses its own 8000.
     */
    private final int timeoutMillis = 5000;
    /**
     * Eagerly created single instance with a private constructor, so every caller shares the task
     * fields, failCount and localOnly below.
     */
    private static SegHelper instance = new SegHelper();

    /**
     * segmentAsync and segmentHumanSync answer null while modelReady is false or segModel is null;
     * setModel replaces both together.
     */
    public NcnnNet segModel = new NcnnNet();
    public boolean modelReady = false;
    /**
     * The current task of each flow: segmentForMode sets humanSegTask, segmentOpenCvOrHuman sets
     * openCvSegTask, segmentHumanFast sets localSegTask and segmentHumanOrBaidu sets autoSegTask.
     * Delayed handlers compare their own task with these fields and give up once a newer call has
     * replaced it.
     */
    private SegTask humanSegTask;
    private SegTask openCvSegTask;
    private SegTask localSegTask;
    private SegTask autoSegTask;
    /**
     * Raised by recordLocalFailure. It is reset to 0 when a cloud or OpenCV result is delivered,
     * or arrives within timeoutMillis.
     */
    public int failCount;
    /**
     * Preferences key under which localOnly is saved and read back.
     */
    private String ignoreBaiduKey = "sp.autoeraser.willIgnoreBaidu";
    /**
     * When true, the fallback timers fire after 16 ms, so the local result goes out almost at once
     * with status 2 instead of 1. The second request is still made, and a quick success clears
     * this flag again.
     */
    public boolean localOnly;

    /**
     * Restores the saved localOnly choice, passing false as the default for getBoolean.
     */
    private SegHelper() {
        localOnly = PrefsManager.getInstance().getPrefs().getBoolean(ignoreBaiduKey, false);
    }

    /**
     * Returns a same-size ARGB_8888 copy that is white everywhere while keeping the alpha of src,
     * so only the mask's shape reaches buildAlphaMat.
     */
    private Bitmap makeWhiteCopy(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        if (out == null) return null;
        Canvas c = new Canvas(out);
        c.drawBitmap(src, 0f, 0f, null);
        // SRC_IN scales the white by the existing alpha, so fully transparent pixels stay
        // transparent and every other pixel turns white.
        c.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        return out;
    }

    /**
     * Rewrites the mask's alpha channel into values from which segmentWithOpenCv derives GrabCut
     * labels: alpha above 0 ends as 252 and alpha 0 ends as 255. For alpha 180, threshold gives 3
     * and 255 minus 3 gives 252. The caller later computes 255 minus 252 = 3 (probable
     * foreground), while 255 becomes 0 (definite background).
     */
    private Mat buildAlphaMat(Bitmap result) {
        Mat mat = new Mat();
        // The true flag unpremultiplies alpha and yields a four-channel RGBA Mat, so index 3 below
        // is the alpha channel.
        Utils.bitmapToMat(result, mat, true);
        List<Mat> mats = new ArrayList<>();
        Core.split(mat, mats);
        Mat a = mats.get(3);
        // Threshold 0 with maximum value 3 maps every alpha above 0 to 3 and alpha 0 to 0. a is
        // the Mat held in mats, so writing it in place changes what merge puts back.
        Imgproc.threshold(a, a, 0.0D, 3, Imgproc.THRESH_BINARY);
        Core.subtract(
                new Mat(a.rows(), a.cols(), a.type(),
                        Scalar.all(255.0D)),
                a, a);
        // Rebuilds the four-channel Mat with the rewritten alpha; the colour channels are
        // unchanged.
        Core.merge(mats, mat);
        return mat;
    }

    public static SegHelper getInstance() {
        return instance;
    }

    /**
     * Refines a rough mask with GrabCut at half resolution and returns the source cut out by the
     * refined shape at full size. The callback receives status 0 with the cut-out or -1 with null.
     * The two size-check failures are posted through ThreadUtil.postToMain; every other outcome
     * calls the callback on the current thread.
     */
    private void segmentWithOpenCv(Bitmap source, Bitmap maskSource, SegTask task, SegResultCallback callback) {
        // Both inputs are halved with integer division, so 1001×750 becomes 500×375; the finished
        // mask is scaled back to the full source size later.
        Bitmap maskSrc = Bitmap.createScaledBitmap(maskSource,
                maskSource.getWidth() / 2, maskSource.getHeight() / 2, false);
        Bitmap targetSrc = Bitmap.createScaledBitmap(source,
                source.getWidth() / 2, source.getHeight() / 2, false);
        if (maskSrc == null || targetSrc == null) {
            ThreadUtil.postToMain(() -> {
                        Log.e("SegHelper", "onOpenCVHandler: 处理的图宽高不一致");
                        callback.onFinished(null, task, -1);
                    }
            );
            return;
        }
        // GrabCut requires its label mask to match the image size, so mismatched halves are
        // recycled and reported as a failure.
        if (targetSrc.getWidth() != maskSrc.getWidth() ||
                targetSrc.getHeight() != maskSrc.getHeight()) {
            maskSrc.recycle();
            targetSrc.recycle();
            ThreadUtil.postToMain(() -> {
                        Log.e("SegHelper", "onOpenCVHandler: 处理的图宽高不一致");
                        callback.onFinished(null, task, -1);
                    }
            );
            return;
        }

        // Start of the duration that is bucketed and logged after delivery.
        long start = System.currentTimeMillis();
        try {
            Bitmap maskWork = makeWhiteCopy(maskSrc);
            Log.e("SegHelper", "onAuto: " +
                    maskSrc.getWidth() + "," + maskSrc.getHeight() + "/" + maskWork.getWidth() + "," + maskWork.getHeight()
                    + "/" + targetSrc.getWidth() + "/" + targetSrc.getHeight());

            // maskWork is white with the mask's alpha, so the alpha channel of maskMat holds 252
            // for any covered pixel and 255 elsewhere.
            Mat maskMat = buildAlphaMat(maskWork);
            maskSrc.recycle();
            maskWork.recycle();

            Mat targetMat = new Mat();
            Mat mask = new Mat();
            // With false, values stay premultiplied; the result is an RGBA Mat of the half-size
            // source.
            Utils.bitmapToMat(targetSrc, targetMat, false);

            // The Mat named mask holds a three-channel copy of the source image, not a mask; alpha
            // is dropped because grabCut takes a three-channel 8-bit image.
            Imgproc.cvtColor(targetMat, mask, Imgproc.COLOR_RGBA2RGB);
            targetMat.release();

            // Converted to HSV in place, still three 8-bit channels, so GrabCut models the image's
            // colours in this space.
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2HSV);
            Log.e("SegHelper", "onAuto: back cvt");

            Mat maskCopy = new Mat();
            List<Mat> matList = new ArrayList<>();
            Core.split(maskMat, matList);
            Mat alphaChannel = matList.get(3);
            Mat alpha = new Mat(alphaChannel.rows(), alphaChannel.cols(), alphaChannel.type(),
                    Scalar.all(255.0D));
            // 255 minus the 252/255 alpha from buildAlphaMat yields the initial GrabCut labels: 3
            // (probable foreground) wherever the mask had any alpha, 0 (definite background)
            // elsewhere. The empty rect below is unused because the labels come from this mask.
            Core.subtract(alpha, alphaChannel, maskCopy);
            alpha.release();

            org.opencv.core.Rect rect = new org.opencv.core.Rect();
            Mat bgdModel = new Mat();
            Mat fgdModel = new Mat();
            Log.e("SegHelper", "onAuto: back Imgproc grabCut1-");
            // 3 iterations; mode 1 is GC_INIT_WITH_MASK, so maskCopy supplies the initial labels
            // and receives the results (0 to 3). bgdModel and fgdModel are model buffers that grabCut fills.
            // Its image argument must be 8-bit with 3 channels.
            Imgproc.grabCut(mask, maskCopy, rect, bgdModel, fgdModel, 3, Imgproc.GC_INIT_WITH_MASK);
            Log.e("SegHelper", "onAuto: back Imgproc grabCut2-");

            Mat foregroundMask = new Mat();
            Mat conditionMat = new Mat(maskCopy.rows(), maskCopy.cols(), maskCopy.type(),
                    Scalar.all(1.0D));
            // GrabCut labels 1 and 3 mean foreground and both have the low bit set, while 0 and 2
            // do not. AND with 1 therefore gives 1 for foreground and 0 otherwise, and multiplying
            // by 255 turns this into a 0/255 mask.
            Core.bitwise_and(maskCopy, conditionMat, foregroundMask);
            Mat white = new Mat(maskCopy.rows(), maskCopy.cols(), maskCopy.type(),
                    Scalar.all(255.0D));
            Core.multiply(foregroundMask, white, foregroundMask);

            Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(5, 5));
            // Opening with a 5×5 ellipse removes foreground specks and strands narrower than the
            // kernel before outlines are traced.
            Imgproc.morphologyEx(foregroundMask, foregroundMask, Imgproc.MORPH_OPEN, element);
            Log.e("SegHelper", "onAuto: back morphologyEx");

            List<MatOfPoint> contours = new ArrayList<>();
            // Only outer contours are kept, so holes inside the shape are filled once fillPoly
            // paints the outlines.
            Imgproc.findContours(foregroundMask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_TC89_L1);
            List<MatOfPoint2f> matOfPoints2fList = new ArrayList<>();
            for (int i = 0; i < contours.size(); i++) {
                matOfPoints2fList.add(new MatOfPoint2f(contours.get(i).toArray()));
            }

            // Each contour is converted to float points, simplified as a closed curve with a
            // 1-pixel tolerance, then converted back to integer points because fillPoly takes
            // MatOfPoint.
            List<MatOfPoint2f> approxContours = new ArrayList<>();
            for (int i = 0; i < matOfPoints2fList.size(); i++) {
                approxContours.add(new MatOfPoint2f());
                MatOfPoint2f matOfPoints2f = matOfPoints2fList.get(i);
                MatOfPoint2f approxCurve = approxContours.get(i);
                Imgproc.approxPolyDP(matOfPoints2f, approxCurve, 1.0D, true);
            }

            contours.clear();
            for (MatOfPoint2f approxContour : approxContours) {
                contours.add(new MatOfPoint(approxContour.toArray()));
            }

            // Filling every simplified outline with 255 on a zero single-channel Mat gives the
            // final half-size mask.
            Mat result = Mat.zeros(foregroundMask.size(), CvType.CV_8UC1);
            Imgproc.fillPoly(result, contours, Scalar.all(255.0D));
            Log.e("SegHelper", "onAuto: back fillPoly");

            Mat black = Mat.zeros(result.size(), CvType.CV_8UC3);

            // 黑色三通道与填充后的遮罩合并为带透明度的四通道图
            List<Mat> channels = new ArrayList<>();
            channels.add(black);
            channels.add(result);
            Mat resultMat = new Mat();
            Core.merge(channels, resultMat);

            // Sized like the half-size source so it matches resultMat for matToBitmap; targetSrc
            // is not needed after this.
            Bitmap resultBitmap = Bitmap.createBitmap(targetSrc.getWidth(), targetSrc.getHeight(), Bitmap.Config.ARGB_8888);
            targetSrc.recycle();

            if (resultBitmap == null) {
                callback.onFinished(null, task, -1);
                return;
            }
            Utils.matToBitmap(resultMat, resultBitmap);
            // Scaled back to the full source size without filtering, so edges stay hard; in the
            // example above, 500×375 becomes 1001×750 again.
            Bitmap bitmap = Bitmap.createScaledBitmap(resultBitmap, source.getWidth(), source.getHeight(), false);
            resultBitmap.recycle();

            resultMat.release();
            result.release();
            mask.release();
            maskCopy.release();
            maskMat.release();
            System.gc();

            Bitmap newBack = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (newBack == null) {
                callback.onFinished(null, task, -1);
                return;
            }
            Canvas newBackCanvas = new Canvas(newBack);
            newBackCanvas.drawBitmap(bitmap, 0f, 0f, null);
            Paint newPaint = new Paint();
            // The mask is drawn first, then the source with SRC_IN, which keeps source pixels only
            // where the mask is opaque: the shape on a transparent background at full size.
            newPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            newBackCanvas.drawBitmap(source, 0f, 0f, newPaint);
            bitmap.recycle();

            Log.e("SegHelper", "onAuto: back1");

            // Called on the current thread; the callback in segmentOpenCvOrHuman re-posts through
            // ThreadUtil.postToMain.
            callback.onFinished(newBack, task, 0);
            // Whole seconds, truncated: 4900 ms gives 4 and bucket 3_5, and anything under 4000
            // ms, including 0, lands in 1_3.
            long duration = (System.currentTimeMillis() - start) / 1000L;
            String durationRange;
            if (duration <= 3) durationRange = "1_3";
            else if (duration <= 5) durationRange = "3_5";
            else if (duration <= 8) durationRange = "5_8";
            else if (duration <= 10) durationRange = "8_10";
            else if (duration <= 15) durationRange = "10_15";
            else if (duration <= 20) durationRange = "15_20";
            else durationRange = "20_无穷";
            EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "auto时长_" + durationRange);

        } catch (Throwable error) {
            // Catching Throwable also covers errors such as OutOfMemoryError; the half-size
            // bitmaps are recycled only if the try has not already done so.
            if (!maskSrc.isRecycled()) maskSrc.recycle();
            if (!targetSrc.isRecycled()) targetSrc.recycle();
            callback.onFinished(null, task, -1);
        }
    }

    /**
     * 异步执行模型分割，结果通过回调返回。
     */
    public synchronized void segmentAsync(final Bitmap input, final boolean recycleInput, final BitmapCallback callback) {
        // With no input or no ready model, null is answered synchronously and nothing is
        // registered; the calling flows then continue with a null local result.
        if (input == null || !modelReady || segModel == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        // Segmentation runs only when SegModelManager calls onModelReady on this callback, so
        // onResult can arrive later and on whatever thread makes that call. The lock here covers
        // only the registration; segmentHumanSync takes the same lock for the model call.
        SegModelManager.setCallback(new SegModelManager.ModelCallback() {
            @Override
            public void onModelReady() {
                if (callback != null) {
                    callback.onResult(segmentHumanSync(input, recycleInput));
                }
            }
        });
    }

    /**
     * 同时发起本地与云端人像分割，云端在超时前返回则使用云端结果，否则回退到本地结果。
     */
    public void segmentHumanOrBaidu(final Bitmap input, final SegTask task, final SegResultCallback callback) {
        // Local segmentation starts first. The cloud request is started once the local result
        // exists, and a fallback timer then races the cloud handler. A null input is answered
        // through ThreadUtil.postToMain.
        if (input == null) {
            ThreadUtil.postToMain(() -> callback.onFinished(null, task, -1));
            return;
        }
        // Replacing autoSegTask makes the handlers of any earlier call drop out at their startTime
        // check.
        autoSegTask = task;
        try {
            // Taken before segmentAsync, so the cloud duration measured later also includes the
            // local segmentation time.
            final long startTime = System.currentTimeMillis();
            autoSegTask.status = SegTask.Running;
            segmentAsync(input, false, new BitmapCallback() {
                @Override
                public void onResult(Bitmap localResult) {
                    // The task's nanoTime startTime is the identity that both handlers compare
                    // with autoSegTask.
                    final long expected = task.startTime;
                    PortraitSeparateManager.INSTANCE.separatePortraitAsync(input, (success, errorCode, result) ->
                            postResult(expected, startTime, callback, task, success, errorCode, result));
                    // The fallback delay is 16 ms under localOnly, otherwise timeoutMillis. Under
                    // localOnly the local result almost always wins, but the cloud answer still
                    // arrives and can clear localOnly.
                    ThreadUtil.postToMainDelayed(() ->
                            handleFast(expected, localResult, callback, task), localOnly ? 16 : timeoutMillis);
                }

                private void postResult(final long expected, final long startTime,
                                        final SegResultCallback callback, final SegTask task,
                                        final boolean success, final int errorCode, final Bitmap result) {
                    ThreadUtil.postToMain(() ->
                            handleHumanResult(success, expected, startTime, result, callback, task));
                }

                // A failed cloud request only counts a failure. A success for the current task is
                // delivered with status 0 unless the fallback already answered, in which case the
                // cloud bitmap is recycled.
                private void handleHumanResult(boolean success, final long taskStart,
                                               final long requestStart, Bitmap remoteResult,
                                               final SegResultCallback callback, final SegTask task) {
                    if (!success) {
                        recordLocalFailure();
                        return;
                    }
                    if (autoSegTask == null || autoSegTask.startTime != taskStart) {
                        return;
                    }
                    // An answer within timeoutMillis resets failCount and re-enables waiting for
                    // the cloud, even after the fallback has answered. For example, a 4200 ms
                    // answer after a 16 ms localOnly fallback clears localOnly and saves false.
                    long duration = System.currentTimeMillis() - requestStart;
                    if (duration < timeoutMillis) {
                        failCount = 0;
                        localOnly = false;
                        PrefsManager.getInstance().getPrefs()
                                .saveBoolean(ignoreBaiduKey, false);
                    }
                    if (autoSegTask.status != SegTask.Running) {
                        if (remoteResult != null && !remoteResult.isRecycled()) {
                            remoteResult.recycle();
                        }
                        return;
                    }
                    // FinishedResult makes the pending handleFast skip its delivery.
                    autoSegTask.status = SegTask.FinishedResult;
                    if (callback != null) {
                        callback.onFinished(remoteResult, task, 0);
                    }
                    failCount = 0;
                    // Same whole-second buckets as segmentWithOpenCv, measured from the startTime
                    // taken before local segmentation.
                    long timeSec = duration / 1000L;
                    String timeStr = timeSec <= 3 ? "1_3"
                            : timeSec <= 5 ? "3_5"
                            : timeSec <= 8 ? "5_8"
                            : timeSec <= 10 ? "8_10"
                            : timeSec <= 15 ? "10_15"
                            : timeSec <= 20 ? "15_20"
                            : "20_无穷";
                    EventTracker.logTaggedEvent("编辑页面", "模糊", "auto时长_" + timeStr);
                }

                // 云端超时后回退到本地结果
                private void handleFast(final long taskStart, Bitmap remoteResult,
                                        final SegResultCallback callback, final SegTask task) {
                    // The remoteResult parameter receives the local bitmap passed from onResult.
                    // If it exists, the task becomes FinishedFallback, the missed cloud answer is
                    // counted through recordLocalFailure, and the bitmap is delivered with status
                    // 2 under localOnly or 1 otherwise. If it is null, -1 is delivered.
                    if (autoSegTask == null || autoSegTask.startTime != taskStart) {
                        return;
                    }
                    if (remoteResult != null && autoSegTask.status == SegTask.Running) {
                        autoSegTask.status = SegTask.FinishedFallback;
                        recordLocalFailure();
                        if (callback != null) {
                            callback.onFinished(remoteResult, task,
                                    localOnly ? 2 : 1);
                        }
                        if (localOnly) {
                            EventTracker.logTaggedEvent("编辑页面", "模糊抠图", "选择智能_直接切换");
                        } else {
                            EventTracker.logTaggedEvent("编辑页面", "模糊抠图", "切换");
                        }
                    } else if (remoteResult == null && autoSegTask != null && autoSegTask.status == SegTask.Running) {
                        autoSegTask.status = SegTask.FinishedFallback;
                        if (callback != null) {
                            callback.onFinished(null, task, -1);
                        }
                    }
                }

            });
            if (localOnly) {
                Log.e("SegHelper", "getHumanOrBaiduSeg: 仅用本地SDK");
            }
        } catch (Exception error) {
            // Failures while starting the flow are reported synchronously rather than posted.
            Log.e("SegHelper", "getHumanOrBaiduSeg: " + error.getMessage());
            callback.onFinished(null, task, -1);
        } catch (Error error) {
            callback.onFinished(null, task, -1);
        }
    }

    /**
     * 同时发起本地与云端分割；有网络时等待云端结果，超时或仅用本地时使用本地结果。
     */
    public void segmentHumanFast(final Bitmap input, final SegTask task, final SegResultCallback callback) {
        // Same race as segmentHumanOrBaidu, tracked in localSegTask, but the fallback also fires
        // after 16 ms when NetworkUtil reports no network. When the cloud wins, the local bitmap
        // is recycled before the cloud one is delivered.
        if (input == null) {
            ThreadUtil.postToMain(() -> callback.onFinished(null, task, -1));
            return;
        }
        localSegTask = task;
        try {
            final long startTime = System.currentTimeMillis();
            localSegTask.status = SegTask.Running;
            segmentAsync(input, false, new BitmapCallback() {
                @Override
                public void onResult(Bitmap localResult) {
                    final long expected = task.startTime;
                    PortraitSeparateManager.INSTANCE.separatePortraitAsync(input, (success, errorCode, result) ->
                            postResult(expected, startTime, localResult, callback, task, success, errorCode, result));
                    // Network state is read once, when the local result arrives; the cloud request
                    // is issued either way.
                    boolean hasNet = NetworkUtil.isNetworkAvailable();
                    ThreadUtil.postToMainDelayed(() ->
                            handleFast(expected, localResult, callback, task),
                            localOnly || !hasNet ? 16 : timeoutMillis);
                }

                private void postResult(final long expected, final long startTime,
                                        final Bitmap local, final SegResultCallback callback,
                                        final SegTask task, final boolean success,
                                        final int errorCode, final Bitmap result) {
                    ThreadUtil.postToMain(() ->
                            handleLocalResult(success, expected, startTime, result, local, callback, task));
                }

                // The local bitmap travels with the cloud answer so it can be recycled when the
                // cloud wins; if the fallback already answered, the cloud bitmap is recycled
                // instead.
                private void handleLocalResult(boolean success, final long taskStart,
                                               final long requestStart, Bitmap remoteResult,
                                               Bitmap local, final SegResultCallback callback,
                                               final SegTask task) {
                    if (!success) {
                        recordLocalFailure();
                        return;
                    }
                    if (localSegTask == null || localSegTask.startTime != taskStart) {
                        return;
                    }
                    long duration = System.currentTimeMillis() - requestStart;
                    if (duration < timeoutMillis) {
                        failCount = 0;
                        localOnly = false;
                        PrefsManager.getInstance().getPrefs()
                                .saveBoolean(ignoreBaiduKey, false);
                    }
                    if (localSegTask.status != SegTask.Running) {
                        if (remoteResult != null && !remoteResult.isRecycled()) {
                            remoteResult.recycle();
                        }
                        return;
                    }
                    if (local != null && !local.isRecycled()) {
                        local.recycle();
                    }
                    localSegTask.status = SegTask.FinishedResult;
                    if (callback != null) {
                        callback.onFinished(remoteResult, task, 0);
                    }
                    failCount = 0;
                    long timeSec = duration / 1000L;
                    String timeStr = timeSec <= 3 ? "1_3"
                            : timeSec <= 5 ? "3_5"
                            : timeSec <= 8 ? "5_8"
                            : timeSec <= 10 ? "8_10"
                            : timeSec <= 15 ? "10_15"
                            : timeSec <= 20 ? "15_20"
                            : "20_无穷";
                    EventTracker.logTaggedEvent("features", "应用", "时长_" + timeStr);
                }

                // 云端超时后回退到本地结果
                private void handleFast(final long taskStart, Bitmap remoteResult,
                                        final SegResultCallback callback, final SegTask task) {
                    // remoteResult is the local bitmap from onResult. Only the localOnly case logs
                    // an event; the ordinary timeout fallback delivers status 1 without one.
                    if (localSegTask == null || localSegTask.startTime != taskStart) {
                        return;
                    }
                    if (remoteResult != null && localSegTask.status == SegTask.Running) {
                        localSegTask.status = SegTask.FinishedFallback;
                        recordLocalFailure();
                        if (callback != null) {
                            callback.onFinished(remoteResult, task,
                                    localOnly ? 2 : 1);
                        }
                        if (localOnly) {
                            EventTracker.logTaggedEvent("features", "应用", "直接切换");
                        }
                    } else if (remoteResult == null && localSegTask.status == SegTask.Running) {
                        localSegTask.status = SegTask.FinishedFallback;
                        if (callback != null) {
                            callback.onFinished(null, task, -1);
                        }
                    }
                }

            });
        } catch (Exception error) {
            Log.e("SegHelper", "getHumanOrBaiduSeg: " + error.getMessage());
            callback.onFinished(null, task, -1);
        } catch (Error error) {
            callback.onFinished(null, task, -1);
        }
    }

    /**
     * 无网络时直接返回本地结果；否则等待云端结果，超时后回退到本地结果。mode 用于区分统计事件。
     */
    public void segmentForMode(final Bitmap input, AutoApplyingDialog autoApplyingDialog, final int mode, final SegTask task, final SegResultCallback callback) {
        // Tracks the call in humanSegTask and clears openCvSegTask, so a pending
        // segmentOpenCvOrHuman flow stops at its null or identity checks. mode 0, 1 or 2 only
        // chooses the analytics labels; other values log nothing.
        if (input == null) {
            ThreadUtil.postToMain(() -> callback.onFinished(null, task, -1));
            return;
        }
        humanSegTask = task;
        openCvSegTask = null;
        try {
            task.status = SegTask.Running;
            segmentAsync(input, false, new BitmapCallback() {
                @Override
                public void onResult(Bitmap localResult) {
                    // Without network the local result is delivered at once, status 0, or -1 for
                    // null, and task.status is left Running.
                    boolean hasNet = NetworkUtil.isNetworkAvailable();
                    if (!hasNet) {
                        if (localResult == null) {
                            callback.onFinished(null, task, -1);
                        } else {
                            callback.onFinished(localResult, task, 0);
                        }
                        return;
                    }
                    // With network but no local bitmap, no cloud request is made and -1 is
                    // reported.
                    if (localResult == null) {
                        callback.onFinished(null, task, -1);
                        return;
                    }
                    final long expected = task.startTime;
                    // Timing starts here, after local segmentation, so the timeoutMillis check
                    // covers only the cloud request.
                    final long startTime = System.currentTimeMillis();
                    PortraitSeparateManager.INSTANCE.extractForegroundAsync(input, (success, errorCode, result) ->
                            postResult(expected, startTime, callback, task, mode, success, errorCode, result, localResult));
                    // hasNet is always true at this point, so the delay is 16 ms under localOnly
                    // and timeoutMillis otherwise.
                    ThreadUtil.postToMainDelayed(() -> handleFast(expected, localResult, callback, task, mode),
                            localOnly || !hasNet ? 16 : timeoutMillis);
                }

                private void postResult(final long expected, final long startTime,
                                        final SegResultCallback callback, final SegTask task,
                                        final int mode, final boolean success,
                                        final int errorCode, final Bitmap result, final Bitmap localResult) {
                    ThreadUtil.postToMain(() ->
                            handleHumanResult(success, expected, startTime, localResult, result,
                                    callback, task, mode));
                }

                // The order is: count a failed request, drop a stale task, reset failCount and
                // localOnly for answers under timeoutMillis, then recycle the cloud bitmap if the
                // fallback won. Otherwise the local bitmap is recycled and the cloud one delivered
                // with status 0.
                private void handleHumanResult(boolean success, final long taskStart,
                                               final long requestStart, Bitmap localResult,
                                               Bitmap remoteResult, final SegResultCallback callback,
                                               final SegTask task, final int mode) {
                    if (!success) {
                        recordLocalFailure();
                        return;
                    }
                    if (humanSegTask == null || humanSegTask.startTime != taskStart) {
                        return;
                    }
                    long duration = System.currentTimeMillis() - requestStart;
                    if (duration < timeoutMillis) {
                        failCount = 0;
                        localOnly = false;
                        PrefsManager.getInstance().getPrefs()
                                .saveBoolean(ignoreBaiduKey, false);
                    }
                    if (humanSegTask.status != SegTask.Running) {
                        if (remoteResult != null && !remoteResult.isRecycled()) {
                            remoteResult.recycle();
                        }
                        return;
                    }
                    if (localResult != null && !localResult.isRecycled()) {
                        localResult.recycle();
                    }
                    humanSegTask.status = SegTask.FinishedResult;
                    if (callback != null) {
                        callback.onFinished(remoteResult, task, 0);
                    }
                    failCount = 0;
                    long timeSec = duration / 1000L;
                    String timeStr = timeSec <= 3 ? "1_3"
                            : timeSec <= 5 ? "3_5"
                            : timeSec <= 8 ? "5_8"
                            : timeSec <= 10 ? "8_10"
                            : timeSec <= 15 ? "10_15"
                            : timeSec <= 20 ? "15_20"
                            : "20_无穷";
                    if (mode == 0) {
                        EventTracker.logTaggedEvent("编辑页面", "橡皮擦", "auto时长_" + timeStr);
                    } else if (mode == 1) {
                        EventTracker.logTaggedEvent("编辑页面", "模糊", "auto时长_" + timeStr);
                    } else if (mode == 2) {
                        EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "auto时长_" + timeStr);
                    }
                }

                // 云端超时后回退到本地结果
                private void handleFast(final long taskStart, Bitmap localResult,
                                        final SegResultCallback callback, final SegTask task,
                                        final int mode) {
                    // Only a non-null local bitmap reaches this timer, because null was already
                    // answered in onResult.
                    if (humanSegTask == null || humanSegTask.startTime != taskStart) {
                        return;
                    }
                    if (localResult != null && humanSegTask.status == SegTask.Running) {
                        humanSegTask.status = SegTask.FinishedFallback;
                        recordLocalFailure();
                        if (callback != null) {
                            callback.onFinished(localResult, task,
                                    localOnly ? 2 : 1);
                        }
                        if (mode == 0) {
                            EventTracker.logTaggedEvent("编辑页面", "橡皮擦",
                                    localOnly ? "选择智能_直接切换" : "选择智能_切换");
                        } else if (mode == 1) {
                            EventTracker.logTaggedEvent("编辑页面", "模糊抠图",
                                    localOnly ? "选择智能_直接切换" : "选择智能_切换");
                        } else if (mode == 2) {
                            EventTracker.logTaggedEvent("编辑页面", "剪刀抠图",
                                    localOnly ? "选择智能_直接切换" : "选择智能_切换");
                        }
                    }
                }
            });
        } catch (Exception error) {
            Log.e("SegHelper", "getHumanOrBaiduSeg: " + error.getMessage());
            callback.onFinished(null, task, -1);
        } catch (Error error) {
            callback.onFinished(null, task, -1);
        }
    }

    /**
     * 以本地模型结果为遮罩对原图执行 OpenCV 分割，8 秒内未完成则回退到本地模型结果。
     */
    public void segmentOpenCvOrHuman(Bitmap sourceBitmap, final Bitmap maskBitmap, final SegTask task, final SegResultCallback callback) {
        // The local model runs on maskBitmap, not sourceBitmap. Its result, or maskBitmap itself
        // when that is null, becomes the GrabCut mask over sourceBitmap. Null or recycled inputs
        // fail through ThreadUtil.postToMain.
        if (sourceBitmap == null || sourceBitmap.isRecycled() || maskBitmap == null || maskBitmap.isRecycled()) {
            ThreadUtil.postToMain(() -> callback.onFinished(null, task, -1));
            return;
        }
        // humanSegTask is cleared so that a pending segmentForMode flow drops out at its task
        // check.
        openCvSegTask = task;
        humanSegTask = null;
        segmentAsync(maskBitmap, false, new BitmapCallback() {

            @Override
            public void onResult(Bitmap localResult) {
                // openCvSegTask is null when segmentForMode ran after this call, so the flow stops
                // before any work.
                if (openCvSegTask == null) {
                    return;
                }
                openCvSegTask.status = SegTask.Running;
                final long startTime = System.currentTimeMillis();
                // The GrabCut work is handed to ThreadUtil.executeDelayed with a 16 ms delay; its
                // completion comes back through ThreadUtil.postToMain in onFinished below.
                ThreadUtil.executeDelayed(() ->
                                handleOpenCvResult(sourceBitmap, localResult != null ? localResult : maskBitmap,
                                        task, startTime, callback),
                        16);
                // Without a local result no fallback timer is set, so only a non-null OpenCV
                // result can answer, and a failed OpenCV run delivers nothing.
                if (localResult == null) {
                    return;
                }
                // The fallback waits 8000 ms, or 16 ms under localOnly. timeoutMillis still
                // decides whether a finished OpenCV run clears localOnly.
                ThreadUtil.postToMainDelayed(() ->
                        handleDelayed(task, localResult, callback), localOnly ? 16 : 8000);
            }

            private void handleOpenCvResult(Bitmap source, Bitmap mask, final SegTask task,
                                            final long startTime, final SegResultCallback callback) {
                segmentWithOpenCv(source, mask, task, new SegResultCallback() {
                    @Override
                    public void onFinished(Bitmap remoteResult, SegTask handledTask, int status) {
                        // Compares task references rather than startTime, so results for a
                        // replaced or cleared task are ignored.
                        if (openCvSegTask != handledTask) {
                            return;
                        }
                        Log.e("SegHelper", "onOpenCVHandlerFinish: " + (remoteResult != null));
                        ThreadUtil.postToMain(() ->
                                handleFinal(remoteResult, startTime, callback, handledTask));
                    }

                    // A null OpenCV result is not forwarded. A non-null one is delivered with
                    // status 0 while the task is current and Running. It clears localOnly only if
                    // it finished within timeoutMillis: a result at 6 s beats the 8 s fallback and
                    // resets failCount, but leaves localOnly unchanged.
                    private void handleFinal(final Bitmap remoteResult, final long startTime,
                                             final SegResultCallback callback, final SegTask handledTask) {
                        if (remoteResult != null &&
                                System.currentTimeMillis() - startTime < timeoutMillis) {
                            failCount = 0;
                            localOnly = false;
                            PrefsManager.getInstance().getPrefs()
                                    .saveBoolean(ignoreBaiduKey, false);
                        }
                        if (remoteResult != null && openCvSegTask == handledTask &&
                                openCvSegTask.status == SegTask.Running) {
                            openCvSegTask.status = SegTask.FinishedResult;
                            SegHelper.getInstance().failCount = 0;
                            if (callback != null) {
                                callback.onFinished(remoteResult, handledTask, 0);
                            }
                        }
                    }

                });
            }

            // If OpenCV already delivered, the unused local bitmap is recycled. Otherwise the task
            // becomes FinishedFallback, a failure is counted, and the local bitmap goes out with
            // status 2 under localOnly or 1.
            private void handleDelayed(final SegTask task, Bitmap localResult,
                                       final SegResultCallback callback) {
                if (openCvSegTask == null) {
                    return;
                }
                Log.e("SegHelper", "getOpenCVOrHumanSeg: 8s过后+" + (openCvSegTask.status == SegTask.Running));
                if (openCvSegTask != task) {
                    return;
                }
                if (openCvSegTask.status != SegTask.Running) {
                    if (localResult != null && !localResult.isRecycled()) {
                        localResult.recycle();
                    }
                } else {
                    openCvSegTask.status = SegTask.FinishedFallback;
                    recordLocalFailure();
                    if (localOnly) {
                        EventTracker.logTaggedEvent("features", "应用", "直接切换");
                    }
                    if (callback != null) {
                        callback.onFinished(localResult, task, localOnly ? 2 : 1);
                    }
                }
            }

        });
    }

    /**
     * Passing ready false withdraws the model, and later segmentation calls answer null.
     */
    public void setModel(NcnnNet model, boolean ready) {
        segModel = model;
        modelReady = ready;
    }


    /**
     * Switches to localOnly on the fourth count without a reset in between (4 > 3). It saves true
     * to preferences only on the switch, because the branch is skipped while localOnly is already
     * true.
     */
    public synchronized void recordLocalFailure() {
        failCount++;
        if (failCount > 3 && !localOnly) {
            localOnly = true;
            PrefsManager.getInstance().getPrefs().saveBoolean(ignoreBaiduKey, true);
        }
    }

    /**
     * 同步调用本地分割 SDK 获取人物抠图。
     */
    public synchronized Bitmap segmentHumanSync(Bitmap input, boolean recycleInput) {
        // Same guard as segmentAsync: a missing input or model gives null.
        if (input == null || !modelReady || segModel == null) {
            return null;
        }

        Bitmap outputBmp = null;
        try {
            long start = System.currentTimeMillis();
            // ARGB_8888 copy of the input at the same size; it becomes the returned cut-out, so
            // the caller owns it.
            Bitmap bgraBitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgraBitmap); //Bitmap转化为ARGB_8888
            canvas.drawBitmap(input, new Rect(0, 0, input.getWidth(), input.getHeight()), new RectF(0, 0, bgraBitmap.getWidth(), bgraBitmap.getHeight()), null);
            // The mask bitmap is always 320×320 whatever the input size; it is stretched over the
            // copy below.
            Bitmap maskBitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            NativeSegmenter.segment(bgraBitmap, maskBitmap);
            NativeSegmenter.release();
            Paint paint = new Paint();
            // DST_IN keeps the copy's colour and multiplies its alpha by the stretched mask's
            // alpha; for a 1280×960 input each mask pixel covers a 4×3 block.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new RectF(0, 0, bgraBitmap.getWidth(), bgraBitmap.getHeight()), paint);
            // input is recycled only on request, and only after both draws that read it.
            if (recycleInput) {
                BitmapUtil.recycle(input);
            }
            BitmapUtil.recycle(maskBitmap);
            outputBmp = bgraBitmap;
            LogUtil.log("SegHelper", "syncGetHumanSeg: 李工SDK-" + (System.currentTimeMillis() - start) + "ms");
        } catch (Exception e) {
            // Exceptions and Errors such as OutOfMemoryError are logged and null is returned,
            // since outputBmp is assigned only after every step succeeded.
            Log.e("SegHelper", "syncGetHumanSeg: " + e.getMessage());
        } catch (Error e) {
            Log.e("SegHelper", "syncGetHumanSeg: " + e.getMessage());
        }
        return outputBmp;
    }

    /**
     * Receives the local segmentation from segmentAsync, or null when it could not run.
     */
    public interface BitmapCallback {
        void onResult(Bitmap result);
    }

    /**
     * status 0 means a cloud or OpenCV result, and also the local result in segmentForMode without
     * network. 1 is the local fallback after the wait, 2 the local fallback under localOnly, and
     * -1 a failure with a null bitmap.
     */
    public interface SegResultCallback {
        void onFinished(Bitmap remoteResult, SegTask task, int status);
    }

    /**
     * Lifecycle is Running, then FinishedFallback (local fallback was delivered) or FinishedResult (cloud or
     * OpenCV result was delivered). Whichever path sees Running first wins. The later path finds a
     * finished status and drops its bitmap.
     */
    public static class SegTask {
        public static final int Running = 0;
        public static final int FinishedFallback = 1;
        public static final int FinishedResult = 2;

        public int status = Running;
        /**
         * Set from System.nanoTime at construction; the three cloud flows compare it with their
         * stored task to tell a current task from a replaced one.
         */
        public long startTime;

        public SegTask() {
            this.status = Running;
            this.startTime = System.nanoTime();
        }
    }

}
