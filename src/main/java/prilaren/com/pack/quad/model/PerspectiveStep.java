package prilaren.com.pack.quad.model;

public class PerspectiveStep {
    public int oldTab;
    public int newTab;
    public int kind;
    public float[] newQuad;
    public float[] oldQuad;

    /**
     * Kind 0 carries only the two tabs, and both quad arrays stay null.
     */
    public PerspectiveStep(int newTab, int oldTab) {
        kind = 0;
        this.oldTab = oldTab;
        this.newTab = newTab;
    }

    /**
     * Kind 1 owns two eight-float arrays. after and before must each hold at least eight entries, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public PerspectiveStep(float[] after, float[] before) {
        this.kind = 1;
        this.newQuad = new float[8];
        this.oldQuad = new float[8];
        setQuads(after, before);
    }

    /**
     * Values are copied one by one, so later changes to the caller's arrays do not reach this
     * transform.
     */
    private void setQuads(float[] after, float[] before) {
        oldQuad[0] = before[0];
        oldQuad[1] = before[1];
        oldQuad[2] = before[2];
        oldQuad[3] = before[3];
        oldQuad[4] = before[4];
        oldQuad[5] = before[5];
        oldQuad[6] = before[6];
        oldQuad[7] = before[7];
        newQuad[0] = after[0];
        newQuad[1] = after[1];
        newQuad[2] = after[2];
        newQuad[3] = after[3];
        newQuad[4] = after[4];
        newQuad[5] = after[5];
        newQuad[6] = after[6];
        newQuad[7] = after[7];
    }
}
