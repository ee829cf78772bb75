/*
 * Wraps one GL framebuffer with an RGBA color texture and an optional 16-bit depth renderbuffer.
 * prepare() creates the GL objects on first use or after a size change and otherwise only rebinds
 * them. bind() and create() first store the framebuffer bound at that moment in slot 3, so
 * unbind() can return to it. The inUse flag is set by bind() and create() and cleared by
 * release(), and the pool reads it to choose a free buffer. Every GL call here needs an EGL
 * context that is current on the calling thread.
 */
package prilaren.com.pack.point.model;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class FrameBuffer {

  // 0 - FrameBuffer
  // 1 - ColorBuffer
  // 2 - DepthBuffer
  // 3 - Current FrameBuffer(Saved)
  private int[] glIds;

  private int width = 0;
  private int height = 0;

  private boolean inUse; // 是否在使用

  public FrameBuffer() {

  }

  public int bind() {
    this.setInUse(true);

    // With no GL objects, either before create() or after release(), this returns -1, and the
    // in-use flag is still set above.
    if (null == this.glIds) {
      return -1;
    }

    // Saving the old binding before switching is what lets unbind() restore the previous target
    // instead of the default framebuffer.
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, glIds, 3);

    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.glIds[0]);

    // glGetError returns the oldest unchecked error, so a nonzero value may come from an earlier
    // GL call.
    return GLES20.glGetError();
  }

  public int prepare(int width, int height, boolean hasDepth) {
    // For a size change such as 1080x1920 to 720x1280, the old objects are freed and then rebuilt
    // at the new size. The same size keeps them and only rebinds. hasDepth only matters when the
    // objects are created.
    if (this.width != width || this.height != height) {
      this.release();

      this.width = width;
      this.height = height;
    }

    if (null == this.glIds) {
      return this.create(hasDepth, width, height,
          GLES20.GL_TEXTURE_2D,
          GLES20.GL_RGBA,
          GLES20.GL_LINEAR, GLES20.GL_LINEAR,
          GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    } else {
      return this.bind();
    }
  }

  /**
   * This always asks for a buffer without depth.
   */
  public int setSize(int width, int height) {
    // the same as prepare
    return this.prepare(width, height, false);
  }

  public int bind(int width, int height) {
    return this.setSize(width, height);
  }

  public int rebind() {
    return this.bind();
  }

  public void unbind() {
    this.bindSavedFramebuffer();
  }

  public int create(boolean hasDepth, int width, int height, int textureType, int textureFormat, int minFilter, int magFilter, int clampS, int clampT) {

    this.setInUse(true);

    // Slot 2 stays 0 unless hasDepth is true, and release() checks that slot to decide whether a
    // renderbuffer exists.
    this.glIds = new int[4];

    // Generate Frame Buffer
    GLES20.glGenFramebuffers(1, this.glIds, 0);

    // Generate Color Buffer
    GLES20.glGenTextures(1, this.glIds, 1);
    GLES20.glBindTexture(textureType, this.glIds[1]);
    // Passing null data allocates storage without filling it. The same value is used as internal
    // format and format, because GLES 2 requires them to match.
    GLES20.glTexImage2D(textureType, 0, textureFormat, width, height, 0, textureFormat, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
    GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
    GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, clampS);
    GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, clampT);

    // Record Current Frame Buffer
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, glIds, 3);

    // The new framebuffer stays bound when create() returns, so the caller can draw into it right
    // away.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.glIds[0]);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureType, this.glIds[1], 0);

    if (hasDepth) {
      GLES20.glGenRenderbuffers(1, this.glIds, 2);
      GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.glIds[2]);
      GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
      GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, this.glIds[2]);
    }

    return GLES20.glGetError();

  }

  public void release() {
    this.setInUse(false);

    if(null == this.glIds) {
      return;
    }

    GLES20.glDeleteFramebuffers(1, this.glIds, 0);

    GLES20.glDeleteTextures(1, this.glIds, 1);

    if(this.glIds[2] > 0) {
      GLES20.glDeleteRenderbuffers(1, this.glIds, 2);
    }

    // Clearing the array makes getTextureId() return -1 and makes the next prepare() create new
    // objects.
    this.glIds = null;

  }

  public void bindSavedFramebuffer() {
    if (null == glIds) {
      return;
    }

    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glIds[3]);
  }

  public Bitmap readBitmap() {
    return this.readBitmap(false);
  }

  public Bitmap readBitmap(boolean halfSize) {
    // This uses the width and height last given to prepare(). They are not checked against the
    // framebuffer that is bound.
    return GlUtils.readPixels(this.width, this.height, halfSize);
  }

  public int getTextureId() {
    return null != this.glIds ? this.glIds[1] : -1;
  }

  public int getTexture() {
    return this.getTextureId();
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public boolean isInUse() {
    return this.inUse;
  }

  public void setInUse(boolean inUse) {
    this.inUse = inUse;
  }
}
