/*
 * Holds a square weight table and a divisor and applies them to a bitmap. Callers build it with a
 * size, fill the weights with applyConfig and may change Factor, then pass it to
 * computeConvolution3x3. That method only reads the top-left 3x3 weights, so the size must be at
 * least 3.
 */
package com.peldeto.lightroom;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A square convolution kernel. computeConvolution3x3 gives each inner pixel the weighted sum of
 * its 3x3 neighbourhood, per colour channel, divided by Factor and clamped to 0..255.
 */
public class ConvolutionMatrix {

    public double[][] Matrix;
    /**
     * Divisor for every weighted sum; 1 leaves the sum as it is. At 0 a positive sum clamps to
     * 255, and a negative or zero sum to 0.
     */
    public double Factor = 1;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    /**
     * Copies only the first size x size entries, so config needs at least that many rows and
     * columns; larger configs are partly ignored.
     */
    public void applyConfig(double[][] config) {
        for (int y = 0; y < Matrix.length; ++y) {
            for (int x = 0; x < Matrix.length; ++x) {
                Matrix[y][x] = config[y][x];
            }
        }
    }

    /**
     * Returns a new bitmap; the source stays untouched and the one-pixel border keeps its values.
     */
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Writes go to this mutable copy while reads stay on src, so every sum uses original
        // neighbours, not pixels already changed in this pass.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        int[][] pixels = new int[3][3];
        // x and y are each window's top-left corner, so centres run from 1 to width - 2 and height
        // - 2. A bitmap under 3 pixels wide or high comes back as an unchanged copy.
        for (int y = 0; y < height - 2; ++y) {
            for (int x = 0; x < width - 2; ++x) {
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        // pixels[i][j] lies i columns right of and j rows below the corner.
                        pixels[i][j] = src.getPixel(x + i, y + j);
                    }
                }
                double sumR = 0, sumG = 0, sumB = 0;
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        // Matrix is read as [row][column], so Matrix[1][2] weighs the pixel right
                        // of the centre.
                        sumR += Color.red(pixels[i][j]) * matrix.Matrix[j][i];
                        sumG += Color.green(pixels[i][j]) * matrix.Matrix[j][i];
                        sumB += Color.blue(pixels[i][j]) * matrix.Matrix[j][i];
                    }
                }
                // Alpha comes unchanged from the centre pixel; only colour channels are filtered.
                result.setPixel(x + 1, y + 1, Color.argb(Color.alpha(pixels[1][1]),
                        clamp(sumR / matrix.Factor), clamp(sumG / matrix.Factor),
                        clamp(sumB / matrix.Factor)));
            }
        }
        return result;
    }

    private static int clamp(double value) {
        // The cast truncates, so 33.3 becomes 33.
        return (int) Math.max(0, Math.min(255, value));
    }
}
