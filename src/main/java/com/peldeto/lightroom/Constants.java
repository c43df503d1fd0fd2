/*
 * Resource ids for the editor's grids: five effect-mask tables, of which
 * MainActivity.Effects_Choser (1 to 5) names the one in use, and four sticker tables for
 * moustaches, beards, eyebrows and eyes. A grid position picked in the editor indexes one of these
 * arrays, so positions run 0 to 2.
 */
package com.peldeto.lightroom;

/**
 * Drawable tables of the editor. The mask grids show an effect table, and each sticker grid its own
 * table. Every effect table holds at least 3 masks, as grundge starts at 2.
 */
public class Constants {

    /**
     * Effects_util1 to Effects_util5 match Effects_Choser 1 to 5; ManStyleTest traces blends
     * through entries of tables 1, 3 and 4.
     */
    static int[] Effects_util1 = {R.drawable.effects1_0, R.drawable.effects1_1, R.drawable.effects1_2};
    static int[] Effects_util2 = {R.drawable.effects2_0, R.drawable.effects2_1, R.drawable.effects2_2};
    static int[] Effects_util3 = {R.drawable.effects3_0, R.drawable.effects3_1, R.drawable.effects3_2};
    static int[] Effects_util4 = {R.drawable.effects4_0, R.drawable.effects4_1, R.drawable.effects4_2};
    static int[] Effects_util5 = {R.drawable.effects5_0, R.drawable.effects5_1, R.drawable.effects5_2};
    /**
     * The sticker tables feed the Moustache, Beard, EyeBrows and eyeBall grids, whose picks fill
     * the editor's slots.
     */
    static int[] Moustache = {R.drawable.moustache_0, R.drawable.moustache_1, R.drawable.moustache_2};
    static int[] Beard = {R.drawable.beard_0, R.drawable.beard_1, R.drawable.beard_2};
    static int[] EyeBros = {R.drawable.eyebrow_0, R.drawable.eyebrow_1, R.drawable.eyebrow_2};
    static int[] Eyes = {R.drawable.eye_0, R.drawable.eye_1, R.drawable.eye_2};
}
