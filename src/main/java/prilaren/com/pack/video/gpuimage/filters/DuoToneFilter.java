package prilaren.com.pack.video.gpuimage.filters;

/**
 * The two-tone look of the DuoTone shader; its tones are part of the shader, it animates with time.
 */
public class DuoToneFilter extends ShaderTimeFilter {

    public DuoToneFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
