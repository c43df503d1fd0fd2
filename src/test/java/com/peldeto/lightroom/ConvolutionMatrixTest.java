/*
 * Checks ConvolutionMatrix on 5x5 grey bitmaps, each column holding one value, which keeps each
 * sum easy to trace by hand. One test goes through the editor's sharpenImage and the other through
 * a hand-made kernel.
 */
package com.peldeto.lightroom;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RealMedia.class)
public class ConvolutionMatrixTest {

    /** A 5x5 grey picture whose columns have the given values. */
    private static Bitmap columns(int... grey) {
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                // All three channels share the grey value, so any single channel shows the result.
                bitmap.setPixel(x, y, Color.rgb(grey[x], grey[x], grey[x]));
            }
        }
        return bitmap;
    }

    @Test
    public void sharpenKeepsFlatAreaAndSteepensEdge() throws Exception {
        Bitmap src = columns(100, 100, 100, 200, 200);
        Bitmap sharp = Host.openEditor(1).sharpenImage(src);

        // At x = 1 the window covers columns 0 to 2, all 100, so the flat area stays 100.
        assertEquals(100, Color.red(sharp.getPixel(1, 2)));
        // (11 * 100 - 2 * 500) / 3 on the dark side; (11 * 200 - 2 * 700) / 3 = 266 clamps to 255.
        assertEquals(33, Color.green(sharp.getPixel(2, 2)));
        assertEquals(255, Color.blue(sharp.getPixel(3, 2)));
        // The source pixel is still 200, so the filter wrote only to its copy.
        assertEquals(Color.rgb(200, 200, 200), src.getPixel(3, 2));
    }

    @Test
    public void negativeSumClampsToZeroAndBorderKeepsItsValue() {
        ConvolutionMatrix matrix = new ConvolutionMatrix(3);
        // Only Matrix[1][1] = 1 and Matrix[1][2] = -1 are set, so each output is the centre minus
        // its right-hand neighbour, halved by Factor.
        matrix.applyConfig(new double[][]{{0, 0, 0}, {0, 1, -1}, {0, 0, 0}});
        matrix.Factor = 2;
        Bitmap result = ConvolutionMatrix.computeConvolution3x3(columns(10, 40, 120, 0, 60), matrix);

        // (40 - 120) / 2 clamps to 0; (120 - 0) / 2 is 60.
        assertEquals(Color.rgb(0, 0, 0), result.getPixel(1, 2));
        assertEquals(Color.rgb(60, 60, 60), result.getPixel(2, 2));
        // Column 0 is border, which the loop never writes, so it keeps 10.
        assertEquals(Color.rgb(10, 10, 10), result.getPixel(0, 2));
    }
}
