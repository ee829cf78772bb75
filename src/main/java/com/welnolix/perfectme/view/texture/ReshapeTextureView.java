/*
 * Warps the current bitmap with ReshapeFilter, using the brush start and end points held in
 * ReshapeBrushes, then blends the warp through ReshapeWarp with a mask and a running reshaped
 * result. onSurfaceReady creates the filters and buffers and calls prepareTextures(true), which
 * loads the base, mask and reshaped textures and draws. The first of those draws shows the
 * untouched base because pendingDraw is set. applyReshapeAsync sends new brush data to the filter
 * and redraws, runWarpAsync bakes the current warp into reshapedTexture, and setMaskTexture swaps
 * the mask; each is queued through postToRenderThread. process renders the chain offscreen and
 * writes it back to EditManager as both the current and the detect bitmap.
 */
package com.welnolix.perfectme.view.texture;

import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.welnolix.perfectme.detect.FaceDetectManager;
import com.welnolix.perfectme.reshape.ReshapeBrushes;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.OutputRenderer;
import prilaren.com.pack.video.gpuimage.GlUtils;
import com.welnolix.perfectme.filter.ReshapeFilter;
import com.welnolix.perfectme.filter.ReshapeWarp;

import com.welnolix.perfectme.data.EditManager;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.util.ToastUtil;

/**
 * Two offscreen passes: reshapeFilter renders textureId into reshapeBuffer, and that result is
 * copied into warpBuffer (warpedTexture). warpFilter then combines reshapedTexture, warpedTexture
 * and maskTexture.
 */
public class ReshapeTextureView extends BaseTextureView {
    public ReshapeFilter reshapeFilter;
    public ReshapeWarp warpFilter;
    private OutputRenderer outputRenderer;
    private FrameBuffer reshapeBuffer;
    private FrameBuffer warpBuffer;
    private FrameBuffer resultBuffer;
    private int maskTexture = -1;
    private int reshapedTexture = -1;
    private int warpedTexture = -1;
    /**
     * Bitmap width and height handed to warpFilter; rebuilt before each render.
     */
    private float[] sizeArray = new float[2];

    private Paint strokePaint = new Paint();
    /**
     * Changes which textures prepare passes to warpFilter; see the branch in prepare.
     */
    public boolean singleSourceMode;

    public ReshapeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void applyReshapeParams(boolean restoreOutside) {
        if (reshapeFilter == null) {
            return;
        }
        // The brush radius is tripled for the filter, so a radius of 20 becomes 60; restoreOutside
        // is passed through unchanged.
        reshapeFilter.updateReshape(ReshapeBrushes.startPoints, ReshapeBrushes.endPoints, ReshapeBrushes.radius * 3, restoreOutside);
        prepare();
    }

    private void replaceMaskTexture(Bitmap bitmap) {
        // The old texture is deleted before its replacement is loaded, so each mask update leaves
        // one live mask texture.
        OpenGlUtils.deleteTexture(maskTexture);
        maskTexture = -1;
        maskTexture = GlUtils.createTexture(bitmap);
        prepare();
    }

    /**
     * Bakes the current reshape into reshapedTexture. The warp result lands in a fresh
     * resultBuffer, and that buffer's texture becomes reshapedTexture for later passes, so
     * repeated calls build on each other.
     */
    private void runWarpPass() {
        FrameBuffer previousResult = resultBuffer;
        resultBuffer = new FrameBuffer();

        renderReshapePass();
        reshapeFilter.setMatrix(GlUtils.IDENTITY_MATRIX);
        warpFilter.setMatrix(GlUtils.SCREEN_TEXTURE_COORDS);
        sizeArray = new float[]{bitmapWidth, bitmapHeight};
        resultBuffer.bind(bitmapWidth, bitmapHeight);
        GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);
        warpFilter.render(reshapedTexture, warpedTexture, maskTexture, sizeArray);
        resultBuffer.unbind();
        // The old buffer is freed only after the render, because reshapedTexture can be that
        // buffer's texture and warpFilter reads it above.
        previousResult.release();
        reshapedTexture = resultBuffer.getTexture();
    }

    /**
     * Always reshapes from the base textureId, never from reshapedTexture. The first draw fills
     * reshapeBuffer, and the second copies that through outputRenderer into warpBuffer, whose
     * texture becomes warpedTexture. The viewport is left at bitmap size, so callers that draw to
     * the view set it again afterwards.
     */
    private void renderReshapePass() {
        reshapeBuffer.bind(bitmapWidth, bitmapHeight);
        GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);
        reshapeFilter.setMatrix(GlUtils.IDENTITY_MATRIX);
        reshapeFilter.render(textureId);
        reshapeBuffer.unbind();

        warpBuffer.bind(bitmapWidth, bitmapHeight);
        GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);
        outputRenderer.draw(null, null, GlUtils.SCREEN_TEXTURE_COORDS, GlUtils.IDENTITY_MATRIX, reshapeBuffer.getTexture());
        warpBuffer.unbind();
        warpedTexture = warpBuffer.getTexture();
    }

    /**
     * The buffers are recreated on every export and released when a result is read back;
     * otherwise the previous result buffer is kept.
     */
    private void renderResult(FinishCallback callback) {
        reshapeBuffer.release();
        warpBuffer.release();
        FrameBuffer previousResult = resultBuffer;
        reshapeBuffer = new FrameBuffer();
        resultBuffer = new FrameBuffer();
        warpBuffer = new FrameBuffer();

        renderReshapePass();

        reshapeFilter.setMatrix(GlUtils.IDENTITY_MATRIX);
        warpFilter.setMatrix(GlUtils.SCREEN_TEXTURE_COORDS);
        sizeArray = new float[]{bitmapWidth, bitmapHeight};
        resultBuffer.bind(bitmapWidth, bitmapHeight);
        GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);
        warpFilter.render(reshapedTexture, warpedTexture, maskTexture, sizeArray);
        Bitmap result = getResult();

        // The detect bitmap is replaced by the reshaped result, and the stored faces are set to
        // null because they were found on the image just replaced.
        if (result != null) {
            EditManager.getInstance().setCurBitmap(result);
            EditManager.getInstance().setDetectBitmap(result);
            FaceDetectManager.getInstance().setFaces(null);
            callback.onFinish();
            reshapeBuffer.release();
            warpBuffer.release();
            resultBuffer.release();
            previousResult.release();
        } else {
            resultBuffer.release();
            resultBuffer = previousResult;
        }
    }

    public void applyReshapeAsync(boolean restoreOutside) {
        postToRenderThread(() -> applyReshapeParams(restoreOutside));
    }

    /**
     * A fully transparent texture the size of the detect bitmap, used as the mask input until a
     * mask is set.
     */
    public void createMaskTexture() {
        Bitmap bitmap = Bitmap.createBitmap(EditManager.getInstance().getDetectBitmap().getWidth(),
                EditManager.getInstance().getDetectBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        maskTexture = GlUtils.createTexture(bitmap);
    }

    /**
     * Without force, only a missing base texture is loaded. With force, the mask and reshaped
     * textures are created too, and the view redraws. reshapedTexture starts as a copy of the
     * current bitmap.
     */
    public void prepareTextures(boolean force) {

        if (textureId != -1 && !force) {
            return;
        }
        try {
            if (textureId == -1) {
                textureId = GlUtils.createTexture(EditManager.getInstance().getCurBitmap());
            }
            if (force) {
                // Existing mask and reshaped textures are kept; only missing ones are created.
                if (maskTexture == -1) {
                    createMaskTexture();
                }
                if (reshapedTexture == -1) {
                    reshapedTexture = GlUtils.createTexture(EditManager.getInstance().getCurBitmap());
                }
                prepare();
            }
        } catch (Exception ignored) {
        }
    }

    public void runWarpAsync() {
        postToRenderThread(this::runWarpPass);
    }

    @Override
    public void process(FinishCallback callback) {
        // No surface, no filter: nothing to render, the result stays as it is.
        if (reshapeFilter == null) {
            callback.onFinish();
            return;
        }
        renderResult(callback);
    }

    public void initView() {
        // strokePaint gets a fixed blue, filled, non-antialiased style.
        strokePaint.setColor(Color.parseColor("#4662FC"));
        strokePaint.setAntiAlias(false);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(5);
        // Clears the shared static reshape points and radius in ReshapeBrushes.
        ReshapeBrushes.reset();
    }

    @Override
    public void prepare() {
        try {
            if (eglSurface == null || reshapeFilter == null) {
                return;
            }
            // Passes force as false, so it only fills in a missing base texture and cannot call
            // back into prepare.
            prepareTextures(false);

            clearFrame();
            // The first frame after onSurfaceReady shows the base texture unwarped; the flag is
            // then cleared so later frames run the full chain.
            if (pendingDraw) {
                pendingDraw = false;
                GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - offsetX * 2),
                        (int) (getHeight() - offsetY * 2));
                outputRenderer.draw(null, null, null, GlUtils.IDENTITY_MATRIX, textureId);
            } else {
                // The reshape passes draw offscreen at bitmap size; only the final warpFilter draw
                // goes to the view, inside the inset viewport.
                renderReshapePass();
                reshapeFilter.setMatrix(GlUtils.IDENTITY_MATRIX);

                // On screen warpFilter uses IDENTITY_MATRIX, while the offscreen renders in
                // runWarpPass and renderResult use SCREEN_TEXTURE_COORDS.
                warpFilter.setMatrix(GlUtils.IDENTITY_MATRIX);
                sizeArray = new float[]{bitmapWidth, bitmapHeight};
                GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - offsetX * 2),
                        (int) (getHeight() - offsetY * 2));

                // The source texture fills both first inputs, and reshapedTexture takes the third
                // slot in place of maskTexture.
                if (singleSourceMode) {
                    warpFilter.render(textureId, textureId, reshapedTexture, sizeArray);
                } else {
                    warpFilter.render(reshapedTexture, warpedTexture, maskTexture, sizeArray);
                }

            }

            if (!touchEnabled) {
                eglCore.swapBuffers(eglSurface);
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onSurfaceReady() {
        try {
            reshapeFilter = new ReshapeFilter();
            outputRenderer = new OutputRenderer();
            warpFilter = new ReshapeWarp();
            reshapeBuffer = new FrameBuffer();
            warpBuffer = new FrameBuffer();
            resultBuffer = new FrameBuffer();
            // All ids are reset to -1 for the new surface, so prepareTextures creates fresh
            // textures.
            maskTexture = -1;
            reshapedTexture = -1;
            warpedTexture = -1;
            textureId = -1;
            // Set before prepareTextures(true) below, so the prepare it triggers shows the base
            // image unwarped.
            pendingDraw = true;
            prepareTextures(true);
        } catch (Throwable t) {
            // Any failure during setup shows the error toast and finishes the host Activity.
            ToastUtil.show(getContext().getString(R.string.error));
            ((Activity) getContext()).finish();
        }
    }

    public void setMaskTexture(Bitmap bitmap) {
        postToRenderThread(() -> replaceMaskTexture(bitmap));
    }
}
