package com.welnolix.perfectme.data;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The bitmaps shared by the portrait and body screens: the current result, the original it started
 * from and the (smaller) bitmap faces are detected on. The launcher sets them before a screen opens
 * and reads the current one back when it returns.
 */
public class EditManager {
    private static final EditManager INSTANCE = new EditManager();

    private Bitmap curBitmap;
    private Bitmap origBitmap;
    private Bitmap detectBitmap;
    /** The current bitmaps recorded by pushStep, oldest first. */
    private final List<Bitmap> steps = new ArrayList<>();
    /** 1 at a tool's index once that tool has been applied. */
    public int[] editedFunc = new int[10];
    /** Face box in view coordinates, for placing stickers; null when no face is known. */
    public RectF faceRect;

    public static EditManager getInstance() {
        return INSTANCE;
    }

    public Bitmap getCurBitmap() {
        return curBitmap;
    }

    public void setCurBitmap(Bitmap curBitmap) {
        this.curBitmap = curBitmap;
    }

    public Bitmap getOrigBitmap() {
        return origBitmap;
    }

    public void setOrigBitmap(Bitmap origBitmap) {
        this.origBitmap = origBitmap;
    }

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    public void setDetectBitmap(Bitmap detectBitmap) {
        this.detectBitmap = detectBitmap;
    }

    /** Records the current bitmap as a step, then runs onDone (may be null). */
    public void pushStep(Runnable onDone) {
        synchronized (steps) {
            if (curBitmap != null) {
                steps.add(curBitmap);
            }
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /** Drops the recorded steps. The bitmaps stay: the launcher reads the current one. */
    public void releaseResource() {
        synchronized (steps) {
            steps.clear();
        }
    }

    public int getFaceOffsetX() {
        return faceRect == null ? 0 : (int) faceRect.centerX();
    }

    public int getFaceOffsetY() {
        return faceRect == null ? 0 : (int) faceRect.centerY();
    }

    public int getFaceWidth() {
        return faceRect == null ? 0 : (int) faceRect.width();
    }
}
