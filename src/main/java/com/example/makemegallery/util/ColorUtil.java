/*
 * Computes a representative color of a bitmap by averaging hue, saturation and value over an
 * evenly spaced grid of about 20 by 20 pixels. Pixels that are translucent or nearly gray are
 * ignored.
 */
package com.example.makemegallery.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorUtil {

    public static int getAverageColor(Bitmap bitmap) {
        int SamplesX = 20;
        int SamplesY = 20;
        int numSamples = 0; // samples that count
        final float[] rgb = {0, 0, 0};
        final float minSaturation = 0.1f;
        final int minAlpha = 200;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int color;
        float[] hsv = new float[3];

        // Step of at least one pixel so small bitmaps don't loop forever
        int stepX = Math.max(1, w/SamplesX);
        int stepY = Math.max(1, h/SamplesY);

        // Example: a 100x60 bitmap gives steps of 5 and 3, so 20 by 20 samples; a bitmap 10 pixels
        // wide gets step 1 and samples all 10 columns.
        for (int i = 0; i < w; i += stepX) {
            for (int j = 0; j < h; j += stepY) {
                color = bitmap.getPixel(i, j);
                Color.colorToHSV(color, hsv);
                if (Color.alpha(color) > minAlpha && hsv[1] >= minSaturation) {
                    rgb[0] += hsv[0];
                    rgb[1] += hsv[1];
                    rgb[2] += hsv[2];
                    numSamples++;
                }
            }
        }

        numSamples = Math.max(1, numSamples); // none counts: black
        float[] average = {rgb[0]/numSamples,rgb[1]/numSamples,rgb[2]/numSamples};

        return Color.HSVToColor(average);
    }


}
