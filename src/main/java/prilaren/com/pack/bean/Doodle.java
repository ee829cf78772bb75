/*
 * Brush variant whose frame bitmaps are recoloured to the requested brush colour and whose
 * thumbnail comes from bundled assets. The last colour applied is remembered in brushColor, which
 * starts at white and is excluded from JSON.
 */
package prilaren.com.pack.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class Doodle extends Brush {
    @JsonIgnore
    public int brushColor = Color.WHITE;

    @JsonIgnore
    @Override
    public List<Bitmap> getImageBitmaps(int brushColor) {
        // The base bitmaps are fetched first and tinted only when the requested colour differs
        // from the remembered one, so a request for the current colour, including white on first
        // use, returns them unchanged.
        imageBitmaps = super.getImageBitmaps(brushColor);

        if (brushColor != this.brushColor) {
            this.brushColor = brushColor;

            // 为涂鸦设置颜色
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(brushColor);

            // SRC_IN keeps only pixels where the bitmap already drew, so the filled rectangle
            // paints the colour inside the shape's alpha while transparent areas stay clear.
            PorterDuffXfermode porterDuffXfermodeInSrcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

            for (int i = 0; i < imageBitmaps.size(); i++) {
                Bitmap bitmap = imageBitmaps.get(i);
                Bitmap bitmapNew = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapNew);
                // 先画实体
                canvas.drawBitmap(bitmap, 0, 0, paint);
                // 使用SRC_IN模式，绘制矩形，为实体着色
                paint.setXfermode(porterDuffXfermodeInSrcAtop);
                canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
                // The xfermode is cleared so the next bitmap's first draw uses normal blending
                // with the same paint.
                paint.setXfermode(null);

                // Each entry is replaced in place by a new ARGB_8888 bitmap the size of the
                // source.
                imageBitmaps.set(i, bitmapNew);
            }
        }

        return imageBitmaps;
    }

    @JsonIgnore
    @Override
    public void loadThumbnail(ImageView imageView) {
        // Reads from the brushes thumbnail folder in assets, not from the doodles/ directory
        // returned by getAssetDir.
        String thumbPath = "brushes/thumbnail/" + thumbnail;
        String imgPath = "file:///android_asset/" + thumbPath;
        Glide.with(imageView)
                .load(imgPath)
                .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                .into(imageView);
    }

    @JsonIgnore
    @Override
    public String getAssetDir() {
        return "doodles/";
    }
}
