package prilaren.com.pack.quad.model;

public class QuadTransform {
    public int height;
    public int width;
    public int kind;
    public float[] srcQuad;
    public float[] dstQuad;

    /**
     * Kind 0 carries only a size, and both quad arrays stay null.
     */
    public QuadTransform(int w, int h) {
        kind = 0;
        height = h;
        width = w;
    }

    /**
     * Kind 1 owns two eight-float arrays. src and dst must each hold at least eight entries, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public QuadTransform(float[] src, float[] dst) {
        this.kind = 1;
        this.srcQuad = new float[8];
        this.dstQuad = new float[8];
        setQuads(src, dst);
    }

    /**
     * Values are copied one by one, so later changes to the caller's arrays do not reach this
     * transform.
     */
    private void setQuads(float[] src, float[] dst) {
        dstQuad[0] = dst[0];
        dstQuad[1] = dst[1];
        dstQuad[2] = dst[2];
        dstQuad[3] = dst[3];
        dstQuad[4] = dst[4];
        dstQuad[5] = dst[5];
        dstQuad[6] = dst[6];
        dstQuad[7] = dst[7];
        srcQuad[0] = src[0];
        srcQuad[1] = src[1];
        srcQuad[2] = src[2];
        srcQuad[3] = src[3];
        srcQuad[4] = src[4];
        srcQuad[5] = src[5];
        srcQuad[6] = src[6];
        srcQuad[7] = src[7];
    }
}
