/*
 * Describes one cell of a collage layout as a rectangle in 0–1 canvas fractions, plus rotation,
 * flips, shape, image and sprite offsets. init assigns the id and flags each edge that lies inside
 * the canvas rather than on its border. initScaleLink then compares this layer's inner edges with
 * those of every other layer and files each match into one of eight lists by which edges coincide.
 * It reads those flags, so it must run after init on all layers. The link lists and sticker view
 * exist only at runtime and are left out of JSON.
 */
package prilaren.com.pack.bean.collage;

import android.graphics.RectF;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.view.CollageStickerView;

public class CollageLayer {
    private static final float DEVIATION = 0.0001f;

    public int id;
    public float x;
    public float y;
    public float w;
    public float h;
    public boolean still;
    public float aspect;
    public boolean reverse;
    public String shape;
    public float rotation;
    // flip
    public boolean isHFlip;
    public boolean isVFlip;

    // adjust scale
    public boolean isPartLeft;
    public boolean isPartTop;
    public boolean isPartRight;
    public boolean isPartBottom;


    public String image;
    public boolean ina;
    public boolean showPlus;
    public float sprOffsetX;
    public float sprOffsetY;

    @JsonIgnore
    public CollageStickerView stickerView;

    /**
     * Naming is partXLinkY: layers whose Y edge coincides with this layer's X edge, e.g.
     * partLeftLinkRightLayers holds neighbours whose right edge sits on this layer's left edge.
     */
    @JsonIgnore
    public List<CollageLayer> partLeftLinkLeftLayers;
    @JsonIgnore
    public List<CollageLayer> partLeftLinkRightLayers;

    @JsonIgnore
    public List<CollageLayer> partRightLinkLeftLayers;
    @JsonIgnore
    public List<CollageLayer> partRightLinkRightLayers;

    @JsonIgnore
    public List<CollageLayer> partTopLinkTopLayers;
    @JsonIgnore
    public List<CollageLayer> partTopLinkBottomLayers;

    @JsonIgnore
    public List<CollageLayer> partBottomLinkTopLayers;
    @JsonIgnore
    public List<CollageLayer> partBottomLinkBottomLayers;

    public CollageLayer() {
    }

    /**
     * Copies every serialized field; stickerView and the link lists are not carried over, so a
     * copy has no links until initScaleLink runs on it.
     */
    public CollageLayer(CollageLayer layer) {
        this(layer.id, layer.x, layer.y, layer.w, layer.h, layer.still, layer.aspect, layer.reverse, layer.shape, layer.rotation, layer.isHFlip, layer.isVFlip,
                layer.isPartLeft, layer.isPartTop, layer.isPartRight, layer.isPartBottom, layer.image, layer.showPlus, layer.sprOffsetX, layer.sprOffsetY, layer.ina);
    }

    public CollageLayer(int id, float x, float y, float w, float h, boolean still, float aspect, boolean reverse, String shape, float rotation, boolean isHFlip, boolean isVFlip,
                        boolean isPartLeft, boolean isPartTop, boolean isPartRight, boolean isPartBottom,
                        String image, boolean showPlus, float sprOffsetX, float sprOffsetY, boolean ina) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.still = still;
        this.aspect = aspect;
        this.reverse = reverse;
        this.shape = shape;
        this.rotation = rotation;
        this.isHFlip = isHFlip;
        this.isVFlip = isVFlip;
        this.isPartLeft = isPartLeft;
        this.isPartTop = isPartTop;
        this.isPartRight = isPartRight;
        this.isPartBottom = isPartBottom;
        this.image = image;
        this.ina = ina;
        this.showPlus = showPlus;
        this.sprOffsetX = sprOffsetX;
        this.sprOffsetY = sprOffsetY;
    }

    @JsonIgnore
    public float getLeft() {
        return x;
    }

    @JsonIgnore
    public float getTop() {
        return y;
    }

    @JsonIgnore
    public float getRight() {
        return x + w;
    }

    @JsonIgnore
    public float getBottom() {
        return y + h;
    }

    @JsonIgnore
    public RectF getRectF() {
        // The rectangle is in the same fractional units as x, y, w and h, not pixels.
        return new RectF(getLeft(), getTop(), getRight(), getBottom());
    }

    @JsonIgnore
    public String getShapeAssetPath() {
        // Plain string concatenation, so a null shape yields a path ending in "null.svg".
        return "collage/svg/" + shape + ".svg";
    }

    public void init(int id) {
        this.id = id;

        // An edge is inner when it is off the canvas border, e.g. x 0 puts the left edge on the
        // border. These tests are exact, unlike equalEdge's tolerance, so float rounding near 1
        // keeps an edge inner.
        this.isPartLeft = this.x != 0;
        this.isPartTop = this.y != 0;
        this.isPartRight = this.x + this.w != 1;
        this.isPartBottom = this.y + this.h != 1;
    }

    /**
     * Only the rectangle changes; edge flags and link lists are not recomputed here.
     */
    public void initAdjust(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * All eight lists are recreated on every call, this layer itself is skipped, and one neighbour
     * may land in several lists.
     */
    public void initScaleLink(List<CollageLayer> layers) {
        partLeftLinkLeftLayers = new ArrayList<>();
        partLeftLinkRightLayers = new ArrayList<>();
        partRightLinkLeftLayers = new ArrayList<>();
        partRightLinkRightLayers = new ArrayList<>();

        partTopLinkTopLayers = new ArrayList<>();
        partTopLinkBottomLayers = new ArrayList<>();
        partBottomLinkTopLayers = new ArrayList<>();
        partBottomLinkBottomLayers = new ArrayList<>();

        for (CollageLayer layer : layers) {
            if (layer == this) {
                continue;
            }

            // Horizontal checks compare x positions only, with no test that the layers overlap
            // vertically, so layers aligned on the same vertical line link even when far apart.
            if (isPartLeft && layer.isPartLeft && equalEdge(this.x, layer.x)) {
                partLeftLinkLeftLayers.add(layer);
            }
            if (isPartLeft && layer.isPartRight && equalEdge(this.x, layer.x + layer.w)) {
                partLeftLinkRightLayers.add(layer);
            }
            if (isPartRight && layer.isPartLeft && equalEdge(this.x + this.w, layer.x)) {
                partRightLinkLeftLayers.add(layer);
            }
            if (isPartRight && layer.isPartRight && equalEdge(this.x + this.w, layer.x + layer.w)) {
                partRightLinkRightLayers.add(layer);
            }

            if (isPartTop && layer.isPartTop && equalEdge(this.y, layer.y)) {
                partTopLinkTopLayers.add(layer);
            }
            if (isPartTop && layer.isPartBottom && equalEdge(this.y, layer.y + layer.h)) {
                partTopLinkBottomLayers.add(layer);
            }
            if (isPartBottom && layer.isPartTop && equalEdge(this.y + this.h, layer.y)) {
                partBottomLinkTopLayers.add(layer);
            }
            if (isPartBottom && layer.isPartBottom && equalEdge(this.y + this.h, layer.y + layer.h)) {
                partBottomLinkBottomLayers.add(layer);
            }
        }
    }

    public void initSticker(CollageStickerView stickerView, float ratio, float scale) {
        this.stickerView = stickerView;
    }

    private static boolean equalEdge(float edge1, float edge2) {
        // The difference is scaled by 10000 and truncated before comparing, so 0.50015 against 0.5
        // gives 1.5, truncated to 1, which matches, while 0.50025 gives 2.5, truncated to 2, which
        // does not.
        return (int) Math.abs((edge1 - edge2) * 10000.0f) <= 1.0f;
    }
}
