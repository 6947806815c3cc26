/*
 * All work happens in the constructor. The result is three int colours and an int array, which
 * serialize without the bitmap. Each colour is an average over a sparse grid of pixel samples,
 * darkened by scaling every channel.
 */
package app.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evrivio.talking.photos.R;

import java.io.Serializable;

/**
 * Screen colours taken from a photo: a dark shade of its average colour for the status bar, the
 * toolbar and the area around the picture, and the average colour of each quarter of the photo as
 * extra swatches for the colour palette. Without a photo the theme colours are used and there are
 * no swatches.
 */
public final class GuiColorSet implements Serializable {
    public int imageHolderColor;
    public int statusBarColor;
    public int toolbarColor;
    public int[] colors;

    public GuiColorSet(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            toolbarColor = context.getColor(R.color.colorPrimary);
            statusBarColor = context.getColor(R.color.colorPrimaryDark);
            imageHolderColor = context.getColor(R.color.panelBackground);
            // An empty array, not null: there are no swatches, and a loop over them runs zero
            // times.
            colors = new int[0];
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The quarters split at w / 2 and h / 2 with integer division, e.g. width 5 gives columns
        // 0-1 and 2-4. A bitmap 1 pixel wide gives empty left quarters, which average to black.
        colors = new int[] {
                averageColor(bitmap, 0, 0, w / 2, h / 2), averageColor(bitmap, w / 2, 0, w, h / 2),
                averageColor(bitmap, 0, h / 2, w / 2, h), averageColor(bitmap, w / 2, h / 2, w, h)};
        int average = averageColor(bitmap, 0, 0, w, h);
        // Each channel is scaled down, e.g. a red of 200 becomes 120 for the toolbar, 90 for the
        // status bar and 60 around the picture.
        toolbarColor = shade(average, 0.6f);
        statusBarColor = shade(average, 0.45f);
        imageHolderColor = shade(average, 0.3f);
    }

    // Average of at most 16 x 16 samples spread over the given part of the bitmap.
    private static int averageColor(Bitmap bitmap, int left, int top, int right, int bottom) {
        long r = 0, g = 0, b = 0;
        int n = 0;
        // The step spreads the samples across the region, e.g. 32 pixels wide gives step 2 and 16
        // columns. Regions under 16 pixels use step 1 and read every pixel.
        int stepX = Math.max(1, (right - left) / 16);
        int stepY = Math.max(1, (bottom - top) / 16);
        for (int y = top; y < bottom; y += stepY) {
            for (int x = left; x < right; x += stepX) {
                int c = bitmap.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        // n stays 0 only for an empty region, which gives black instead of a division by zero.
        return n == 0 ? Color.BLACK : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    private static int shade(int color, float factor) {
        // The (int) cast truncates, e.g. 255 times 0.45 gives 114.
        return Color.rgb((int) (Color.red(color) * factor), (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }
}
