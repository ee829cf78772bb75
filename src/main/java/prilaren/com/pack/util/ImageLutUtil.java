/*
 * Recolors a bitmap through a color lookup table stored as an image. Each pixel's RGB picks one
 * LUT pixel whose RGB replaces it, while the original alpha is kept. The result is written to a
 * new bitmap with the source's config.
 */
package prilaren.com.pack.util;

import android.graphics.Bitmap;

public class ImageLutUtil {

    public static Bitmap applyColorLookup(Bitmap bitmap, Bitmap lutBitmap) {
        int lutImageWidth = lutBitmap.getWidth();
        int[] lutPixelData = new int[lutBitmap.getHeight() * lutImageWidth];
        lutBitmap.getPixels(lutPixelData, 0, lutImageWidth, 0, 0, lutImageWidth, lutBitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixelData = new int[width * height];
        bitmap.getPixels(pixelData, 0, width, 0, 0, width, height);

        for (int sourceY = 0; sourceY < height; sourceY++) {
            for (int sourceX = 0; sourceX < width; sourceX++) {
                int idx = sourceY * width + sourceX;

                // Each channel is reduced from 0..255 to 0..63 to match the 64 steps per axis of
                // the table.
                int r = (pixelData[idx] >> 16 & 0xff) / 4;
                int g = (pixelData[idx] >> 8 & 0xff) / 4;
                int b = (pixelData[idx] & 0xff) / 4;
                int a = pixelData[idx] >> 24 & 0xff;

                // Example: r=255, g=128, b=200 become 63, 32, 50, so row is 6*64+32=416 and column
                // is 2*64+63=191; for a 512-wide LUT the index is 416*512+191.
                int idx3d = lutIndex(lutImageWidth, r, g, b);

                int newR = (lutPixelData[idx3d] >> 16 & 0xff);
                int newG = (lutPixelData[idx3d] >> 8 & 0xff);
                int newB = lutPixelData[idx3d] & 0xff;
                int color = (a << 24) | (newR << 16) | (newG << 8) | newB;

                pixelData[idx] = color;
            }
        }

        Bitmap newBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        newBitmap.setPixels(pixelData, 0, width, 0, 0, width, height);

        return newBitmap;
    }

    // LUT由8x8个64x64的格子组成，b选择格子，r、g为格子内坐标
    private static int lutIndex(int lutImageWidth, int r, int g, int b) {
        int rows = b / 8 * 64 + g;
        int cols = b % 8 * 64 + r;
        return rows * lutImageWidth + cols;
    }
}
