package prilaren.com.pack.video.gpuimage.filters;

import android.opengl.GLES20;

/**
 * A ShaderTimeFilter with a fixed strength in the "amount" uniform.
 */
public class AmountFilter extends ShaderTimeFilter {
    private final float amount;

    public AmountFilter(String fragmentShader, float amount) {
        super(fragmentShader);
        this.amount = amount;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(GLES20.glGetUniformLocation(getProgram(), "amount"), amount);
    }
}
