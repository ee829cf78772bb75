/*
 * Groups collage layouts under a category and counts their layers. The template constructor turns
 * a template project into a single layout whose layers come from the template layers flagged
 * showPlus or ina, positioned relative to the template width and height. It also counts every
 * accepted layer and separately those that show a plus.
 */
package prilaren.com.pack.bean.collage;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateLayer;
import prilaren.com.pack.bean.template.TemplateProject;

public class CollageGroup {
    public String category;
    public int layerCount;
    public int showPlusLayerCount;
    public List<CollageLayout> items;

    public CollageGroup() {
    }

    public CollageGroup(String category, int layerCount, List<CollageLayout> items) {
        this.category = category;
        this.layerCount = layerCount;
        this.items = items;
    }

    public CollageGroup(TemplateProject ctemplate) {
        Template template = ctemplate.getTemplate();

        this.category = "template";
        this.layerCount = 0;
        this.showPlusLayerCount = 0;
        this.items = new ArrayList<>();
        // With no template, the group still has a category and an empty item list, so callers can
        // iterate it without null checks.
        if (template == null) {
            return;
        }

        CollageLayout layout = new CollageLayout();
        layout.name = ctemplate.name;
        layout.layers = new ArrayList<>();
        this.items.add(layout);

        for (TemplateLayer templateLayer : template.templateLayers) {
            // Template layers with neither flag are skipped, as are those without a rect, so they
            // never receive an id or add to either count.
            if (!templateLayer.showPlus && !templateLayer.ina) {
                continue;
            }
            if (templateLayer.rect == null) {
                continue;
            }

            CollageLayer layer = new CollageLayer();
            layer.still = true;
            // rect is read as x, y, width, height; each is divided by the matching template
            // dimension so the layer stores positions relative to the template size.
            layer.x = templateLayer.rect[0] / template.width;
            layer.y = templateLayer.rect[1] / template.height;
            layer.w = templateLayer.rect[2] / template.width;
            layer.h = templateLayer.rect[3] / template.height;
            String imagePath = ctemplate.getFileDir() + templateLayer.image;
            // An image file in the project directory takes priority; failing that, a name starting
            // with "0x" is kept as written, and anything else leaves image null.
            if (new File(imagePath).exists()) {
                layer.image = imagePath;
            } else if (templateLayer.image.length() > 2 && templateLayer.image.regionMatches(0, "0x", 0, 2)) {
                layer.image = templateLayer.image;
            }
            // A layer with an SVG shape never keeps an image, even one found on disk; the shape
            // name is stored instead.
            if (!TextUtils.isEmpty(templateLayer.useSvg)) {
                layer.image = null;
            }

            layer.ina = templateLayer.ina;
            layer.showPlus = templateLayer.showPlus;
            layer.sprOffsetX = templateLayer.sprOffsetX;
            layer.sprOffsetY = templateLayer.sprOffsetY;
            layer.shape = templateLayer.useSvg;
            // The running layerCount becomes the layer id, so ids run 0, 1, 2… in the order layers
            // are accepted. init also needs the rectangle set above to flag inner edges.
            layer.init(layerCount);
            layout.layers.add(layer);

            ++layerCount;
            if (templateLayer.showPlus) {
                ++showPlusLayerCount;
            }
        }
    }
}
