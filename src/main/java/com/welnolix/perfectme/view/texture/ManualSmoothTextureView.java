/*
 * Shows the current bitmap through a SmoothFilter whose effect is limited by a mask texture, and
 * on export writes the smoothed image back to EditManager. onSurfaceReady builds the filter and
 * renderer at the bitmap size and resets the texture ids. prepare then loads the base texture if
 * needed and draws the filtered result into the view. setMaskTexture and setStrength queue
 * uploadMask or prepare through postToRenderThread instead of running the GL work inline. process
 * renders the same filter offscreen at full bitmap size and reads it back.
 */
package com.welnolix.perfectme.view.texture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;

import com.welnolix.perfectme.filter.SmoothFilter;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.OutputRenderer;
import prilaren.com.pack.video.gpuimage.GlUtils;

import com.welnolix.perfectme.data.EditManager;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.util.ToastUtil;

public class ManualSmoothTextureView extends BaseTextureView {
    private SmoothFilter smoothFilter;
    /**
     * Scaled by 1.5 in prepare, so the default 0.7 reaches the filter as 1.05.
     */
    private float strength = 0.7f;
    private OutputRenderer outputRenderer;
    private FrameBuffer frameBuffer;
    public int maskTexture = -1;

    public ManualSmoothTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void uploadMask(Bitmap bitmap) {
        // No surface, no filter: there is nothing to hand the mask to.
        if (smoothFilter == null) {
            return;
        }
        // The previous mask texture is deleted before a new one is created, so repeated calls keep
        // only one mask texture alive.
        if (maskTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        }
        maskTexture = GlUtils.createTexture(bitmap);
        Log.e("ManualSmoothTextureView", "setMaskTexture: " + maskTexture);

        smoothFilter.setMaskTexture(maskTexture);
        prepare();
    }

    /**
     * Renders at bitmapWidth by bitmapHeight into an offscreen buffer instead of the inset view
     * viewport, so the bitmap read back has the full image size. The callback fires only when a
     * bitmap was read. On null nothing is stored and onFinish is not called.
     */
    private void renderResult(FinishCallback callback) {
        frameBuffer = new FrameBuffer();


        int texture = smoothFilter.render(textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
        frameBuffer.bind(bitmapWidth, bitmapHeight);
        GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);
        outputRenderer.draw(null, null, GlUtils.SCREEN_TEXTURE_COORDS, GlUtils.IDENTITY_MATRIX, texture);
        Bitmap result = getResult();
        frameBuffer.release();

        if (result != null) {
            EditManager.getInstance().setCurBitmap(result);
            callback.onFinish();
        }
    }

    /**
     * Creates the base texture from the current bitmap only when none exists; redraw forces a
     * prepare even if the texture was already there. Exceptions are swallowed, so a failed
     * creation leaves textureId at -1.
     */
    public void loadBaseTexture(boolean redraw) {
        if (textureId != -1 && !redraw) {
            return;
        }
        try {
            if (textureId == -1) {
                textureId = GlUtils.createTexture(EditManager.getInstance().getCurBitmap());
            }
            if (redraw) {
                prepare();
            }
        } catch (Exception ignored) {
        }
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

    public void initView() {
        frameBuffer = new FrameBuffer();
    }

    public float getStrength() {
        return strength;
    }

    @Override
    public void prepare() {
        // Before onSurfaceReady has built the filter, or while there is no surface, there is
        // nothing to draw into.
        if (eglSurface == null || smoothFilter == null) {
            return;
        }
        loadBaseTexture(false);
        clearFrame();
        smoothFilter.strengthFilter.setStrength(strength * 1.5f);
        int texture = smoothFilter.render(textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
        // The viewport is inset by offsetX and offsetY on each side: with a 1080-wide view and
        // offsetX 40, it starts at x 40 and is 1000 wide.
        GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - offsetX * 2),
                (int) (getHeight() - offsetY * 2));
        outputRenderer.draw(null, null, null, GlUtils.IDENTITY_MATRIX, texture);

        // Buffers are swapped here only while touchEnabled is false.
        if (!touchEnabled) {
            eglCore.swapBuffers(eglSurface);
        }
    }


    @Override
    public void onSurfaceReady() {
        try {
            smoothFilter = new SmoothFilter(getContext());
            smoothFilter.init(bitmapWidth, bitmapHeight);
            smoothFilter.initFrameBuffers(bitmapWidth, bitmapHeight);
            smoothFilter.setOutputSize(bitmapWidth, bitmapHeight);
            outputRenderer = new OutputRenderer();
            // Ids are reset to -1 for the new surface so that prepare and uploadMask create fresh
            // textures instead of reusing old ids.
            textureId = -1;
            maskTexture = -1;
            frameBuffer = new FrameBuffer();
            prepare();
        } catch (Throwable t) {
            ToastUtil.show(getContext().getString(R.string.error));
            ((Activity) getContext()).finish();
        }
    }

    public void setMaskTexture(Bitmap bitmap) {
        postToRenderThread(() -> uploadMask(bitmap));
    }

    public void setStrength(float strength) {
        this.strength = strength;
        postToRenderThread(this::prepare);
    }
}
