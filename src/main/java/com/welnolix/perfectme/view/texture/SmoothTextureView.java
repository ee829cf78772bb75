/*
 * Previews and exports a SmoothFilter pass over the current bitmap, limited by the face mask that
 * FaceMaskTextureView paints into maskBitmap. The constructor runs initView, so maskBitmap exists
 * before any surface does. onSurfaceReady then builds the renderer, the result buffer and the
 * filter at the bitmap size, and draws once. prepare creates missing textures through
 * ensureTextures, showing the base image on the first frame and the smoothed image after that.
 * setStrength stores a new strength and queues a redraw through postToRenderThread, while process
 * renders offscreen at full size and stores the result in EditManager.
 */
package com.welnolix.perfectme.view.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.welnolix.perfectme.filter.SmoothFilter;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.OutputRenderer;
import prilaren.com.pack.video.gpuimage.GlUtils;

import com.welnolix.perfectme.data.EditManager;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.util.ToastUtil;

public class SmoothTextureView extends FaceMaskTextureView {
    private SmoothFilter smoothFilter;
    /**
     * Starts at 0 until setStrength is called, and reaches the filter scaled by 1.5, so 0.5
     * becomes 0.75.
     */
    private float strength;
    private OutputRenderer outputRenderer;
    private FrameBuffer resultBuffer;

    public SmoothTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();


    }

    /**
     * Renders at full bitmap size into a fresh buffer. onFinish runs only when a bitmap was read
     * back, and the buffer is released either way.
     */
    private void renderResult(FinishCallback callback) {
        int texture = smoothFilter.render(textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
        resultBuffer = new FrameBuffer();
        resultBuffer.bind(bitmapWidth, bitmapHeight);
        GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);
        outputRenderer.draw(null, null, GlUtils.SCREEN_TEXTURE_COORDS, GlUtils.IDENTITY_MATRIX, texture);
        Bitmap result = getResult();

        if (result != null) {
            EditManager.getInstance().setCurBitmap(result);
            callback.onFinish();
        }
        resultBuffer.release();
    }

    /**
     * maskBitmap is uploaded only while maskTexture is -1, so anything drawn into the bitmap later
     * is not uploaded here. Any failure shows the error toast and finishes the host Activity.
     */
    public void ensureTextures() {
        try {
            if (textureId == -1) {
                textureId = GlUtils.createTexture(EditManager.getInstance().getCurBitmap());
            }

            if (maskTexture == -1) {
                maskTexture = GlUtils.createTexture(maskBitmap);
                // Uses smoothFilter directly, relying on prepare having already checked that it is
                // not null.
                smoothFilter.setMaskTexture(maskTexture);
            }
        } catch (Exception e) {
            ToastUtil.show(getContext().getString(R.string.error));
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Passes the existing maskTexture to the filter again and redraws; before onSurfaceReady it
     * does nothing.
     */
    public void applyStrength() {
        if (smoothFilter == null) {
            return;
        }
        smoothFilter.setMaskTexture(maskTexture);
        prepare();
    }

    @Override
    public void process(FinishCallback callback) {
        // No surface, no filter: nothing to render, the result stays as it is.
        if (smoothFilter == null) {
            callback.onFinish();
            return;
        }
        renderResult(callback);
    }

    @Override
    public void prepare() {
        if (eglSurface == null || smoothFilter == null) {
            return;
        }
        ensureTextures();
        clearFrame();
        // The first frame after onSurfaceReady shows the base texture unfiltered, then the flag is
        // cleared.
        if (pendingDraw) {
            pendingDraw = false;
            GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - offsetX * 2),
                    (int) (getHeight() - offsetY * 2));
            outputRenderer.draw(null, null, null, GlUtils.IDENTITY_MATRIX, textureId);
        } else {
            smoothFilter.strengthFilter.setStrength(strength * 1.5f);
            int texture = smoothFilter.render(textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
            GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - offsetX * 2),
                    (int) (getHeight() - offsetY * 2));
            outputRenderer.draw(null, null, null, GlUtils.IDENTITY_MATRIX, texture);
        }

        if (!touchEnabled) {
            eglCore.swapBuffers(eglSurface);
        }
    }


    @Override
    public void onSurfaceReady() {
        try {
            outputRenderer = new OutputRenderer();
            // Set before the prepare call below, so the first frame shows the unfiltered image.
            pendingDraw = true;
            // Reset so prepare uploads the base bitmap again for the new surface.
            textureId = -1;
            resultBuffer = new FrameBuffer();
            smoothFilter = new SmoothFilter(getContext());
            smoothFilter.init(bitmapWidth, bitmapHeight);
            smoothFilter.initFrameBuffers(bitmapWidth, bitmapHeight);
            smoothFilter.setOutputSize(bitmapWidth, bitmapHeight);



            prepare();
        } catch (Throwable t) {
            ToastUtil.show(getContext().getString(R.string.error));
            ((Activity) getContext()).finish();
        }
    }

    public void setStrength(float strength) {
        this.strength = strength;
        postToRenderThread(this::prepare);
    }
}
