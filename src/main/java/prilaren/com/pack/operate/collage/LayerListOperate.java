package prilaren.com.pack.operate.collage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import prilaren.com.pack.bean.collage.CollageLayer;

/**
 * A resize of a layer and the layers whose edges move with it: their geometry before and after.
 */
public class LayerListOperate {
    public List<LayerInfo> oldStates;
    public List<LayerInfo> newStates;

    public LayerListOperate(List<LayerInfo> oldStates, List<LayerInfo> newStates) {
        this.oldStates = oldStates;
        this.newStates = newStates;
    }

    /**
     * Snapshot of the layer and every layer linked to its edges; width and height are the canvas
     * size in pixels the fractions refer to.
     */
    public static List<LayerInfo> getLayerInfos(CollageLayer layer, float scaleX, float scaleY) {
        Set<CollageLayer> layers = new LinkedHashSet<>();
        layers.add(layer);
        addAll(layers, layer.partLeftLinkLeftLayers);
        addAll(layers, layer.partLeftLinkRightLayers);
        addAll(layers, layer.partRightLinkLeftLayers);
        addAll(layers, layer.partRightLinkRightLayers);
        addAll(layers, layer.partTopLinkTopLayers);
        addAll(layers, layer.partTopLinkBottomLayers);
        addAll(layers, layer.partBottomLinkTopLayers);
        addAll(layers, layer.partBottomLinkBottomLayers);
        List<LayerInfo> infos = new ArrayList<>();
        for (CollageLayer l : layers) {
            infos.add(new LayerInfo(l.id, l.x, l.y, l.w, l.h, scaleX, scaleY));
        }
        return infos;
    }

    private static void addAll(Set<CollageLayer> set, List<CollageLayer> list) {
        if (list != null) set.addAll(list);
    }

    public static class LayerInfo {
        public int layerId;
        public float x, y, w, h;
        public float width, height;

        public LayerInfo(int layerId, float x, float y, float w, float h, float width, float height) {
            this.layerId = layerId;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.width = width;
            this.height = height;
        }
    }
}
