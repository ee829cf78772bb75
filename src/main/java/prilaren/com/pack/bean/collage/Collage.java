/*
 * Groups the canvas size, layout, frame and background settings that together describe one
 * collage.
 */
package prilaren.com.pack.bean.collage;

import prilaren.com.pack.bean.CanvasSize;

public class Collage {
    public CanvasSize canvasSize;
    public CollageLayout collageLayout;
    public CollageFrame collageFrame;
    public CollageBackground collageBackground;
}
