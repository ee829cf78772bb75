/*
 * Shows one bundled image, unsplash/2.jpg, in a VideoTextureView by acting as that view's
 * renderer. onCreate binds the view and calls loadPreviewImage, which decodes the bitmap on the
 * calling thread, registers this activity as renderer and queues the upload. onSurfaceCreated then
 * builds the BlendRenderer, and onDrawFrame draws textureId with it. textureId and surfaceTexture
 * are shared by the queued upload, every frame and the queued release in onDestroy.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.point.model.BlendRenderer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;

public class JYIEditActivity extends Activity implements VideoTextureView.Renderer {

    @BindView(R.id.textureView)
    VideoTextureView textureView;

    /**
     * -1 means no texture is uploaded; releaseBitmapTexture checks for it and resets to it, so a
     * second release skips glDeleteTextures.
     */
    int textureId = -1;
    SurfaceTexture surfaceTexture;
    BlendRenderer renderer;

    private void loadBitmapTexture(final Bitmap bmp) {
        textureId = OpenGlUtils.uploadBitmap(bmp, -1, false);
        surfaceTexture = new SurfaceTexture(textureId);
        // requestRender takes a SurfaceTexture, so one is wrapped around the uploaded texture id.
        textureView.requestRender(surfaceTexture);
    }

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        renderer = new BlendRenderer();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }

    @Override
    public void onDrawFrame(SurfaceTexture st) {
        // The viewport is set from the view's current size on every frame; onSurfaceChanged does
        // nothing, so size changes take effect here.
        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        renderer.draw(null, null, GlUtils.IDENTITY_MATRIX,
                null, textureId);
    }

    void loadPreviewImage() {
        final Bitmap bmp = BitmapUtil.loadBitmap("unsplash/2.jpg");
        textureView.setRenderer(this);
        // The texture upload has to run on the view's GL thread
        textureView.queueEventDelayed(() -> loadBitmapTexture(bmp), 480L);
    }

    private void releaseBitmapTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    @Override
    protected void onDestroy() {
        // The GL objects are released on the view's GL thread, where they were created.
        textureView.queueEventDelayed(this::releaseBitmapTexture, 0L);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyi_edit);
        ButterKnife.bind(this);

        loadPreviewImage();
    }
}
