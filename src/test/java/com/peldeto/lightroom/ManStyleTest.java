/*
 * Exercises Man_Style through its public views and methods, each test starting from
 * Host.openEditor(1) or a fresh build. Tests click toolbar buttons, pick grid cells with Host.pick
 * and send synthetic touch events. They then check the bitmaps, visibilities and image matrices
 * the editor leaves. Stickers go into the slots hair to hair10 in the order they are picked, and
 * the effect buttons blend a mask over the grey 200 photo into hair. Tests that depend on
 * frontFliper or manStyleClass set them first, because a static may still hold what an earlier
 * test left.
 */
package com.peldeto.lightroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.stream.IntStream;

/** What the editor does, each tried on an editor opened from the launcher with effect table 1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RealMedia.class)
public class ManStyleTest {

    /**
     * Decodes the drawable afresh and compares it with sameAs, which needs equal size and pixels,
     * so a recoloured or mirrored sticker no longer counts; a hidden slot never does.
     */
    private boolean shows(ImageView slot, int drawable) {
        Bitmap sticker = BitmapFactory.decodeResource(slot.getResources(), drawable);
        return slot.getVisibility() == View.VISIBLE && Host.shown(slot).sameAs(sticker);
    }

    /** The grid of the dialog just opened, once Picasso has loaded each of its 3 thumbnails. */
    private static GridView loadedGrid() throws InterruptedException {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        // A cell whose progress view is INVISIBLE counts as loaded; if that never happens, settle
        // gives up and the grid is returned as it is.
        Host.settle(() -> grid.getChildCount() == 3 && IntStream.range(0, 3).allMatch(i ->
                grid.getChildAt(i).findViewById(R.id.progress).getVisibility() == View.INVISIBLE));
        return grid;
    }

    @Test
    public void textureGridLoadsThumbnailsAndPickReblendsHair() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // hairsButton opens the mask grid of the chosen table.
        editor.hairsButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = loadedGrid();
        // Once loaded, cell 2's thumbnail is visible.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.image).getVisibility());
        Host.pick(1);

        // The pick closes the dialog.
        assertFalse(dialog.isShowing());
        // grundge now holds the picked position, 1, instead of the starting 2. With that mask
        // MULTIPLY gives 200 * 128 / 255 = 100 and 200 * 255 / 255 = 200.
        assertEquals(1, editor.grundge);
        // Effects_util1[1] is (128, 255, 128).
        assertEquals(Color.rgb(100, 200, 100), Host.shown(editor.hair).getPixel(5, 5));
    }

    @Test
    public void beardsButtonDarkensAndMoustacheButtonMultipliesAgain() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // Beards switches the blend to DARKEN, which keeps the smaller value per channel: min(200,
        // 128), min(200, 192) and min(200, 255).
        editor.Beards.performClick();
        // DARKEN over Effects_util3[2], (128, 192, 255), whatever the chosen table.
        assertEquals(Color.rgb(128, 192, 200), Host.shown(editor.hair).getPixel(5, 5));

        // Moustache blends by MULTIPLY again; 100 in every channel means 200 * m / 255 truncates
        // to 100, a mask channel of 128.
        editor.Moustache.performClick();
        assertEquals(Color.rgb(100, 100, 100), Host.shown(editor.hair).getPixel(5, 5));
    }

    @Test
    public void eyebrowPickFillsFirstSlotAndShowsStickerBar() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // EyeBrows opens the eyebrow grid rather than the mask grid.
        editor.EyeBrows.performClick();
        GridView grid = loadedGrid();
        // The grid shows the eyebrows, whose ground is clear, not the solid masks.
        ImageView thumbnail = grid.getChildAt(1).findViewById(R.id.image);
        assertEquals(0, Color.alpha(Host.shown(thumbnail).getPixel(0, 0)));
        // Position 1 puts eyebrow_1 into the first free slot, hair, and swaps the main toolbar for
        // the sticker bar.
        Host.pick(1);

        assertTrue(shows(editor.hair, R.drawable.eyebrow_1));
        assertEquals(View.GONE, editor.hairs_Layout.getVisibility());
        assertEquals(View.INVISIBLE, editor.TopContainer.getVisibility());
        assertEquals(View.VISIBLE, editor.hairs_Sub_Layout.getVisibility());
    }

    @Test
    public void eyePickFillsNextFreeSlot() throws Exception {
        Man_Style editor = Host.openEditor(1);
        editor.EyeBrows.performClick();
        Host.pick(0);
        // The first pick took hair, so this one goes into hair1.
        editor.eyeBall.performClick();
        Host.pick(2);

        assertTrue(shows(editor.hair, R.drawable.eyebrow_0));
        assertTrue(shows(editor.hair1, R.drawable.eye_2));
        // Slots fill one at a time, so hair2 is still hidden.
        assertEquals(View.GONE, editor.hair2.getVisibility());
    }

    @Test
    public void moustacheAndBeardCallsFillSlotsInTurn() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // Moustache() and Beard() open their grids without a button; their picks fill hair, then
        // hair1, like any other sticker.
        editor.Moustache();
        Host.pick(1);
        editor.Beard();
        Host.pick(2);

        assertTrue(shows(editor.hair, R.drawable.moustache_1));
        assertTrue(shows(editor.hair1, R.drawable.beard_2));
    }

    @Test
    public void twelfthPickFillsNothing() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // Eleven picks fill hair to hair10, every slot there is.
        for (int i = 0; i < 11; i++) {
            editor.eyeBall.performClick();
            Host.pick(0);
        }
        assertTrue(shows(editor.hair10, R.drawable.eye_0));
        // The twelfth pick, a different sticker, is expected to leave every slot showing eye_0.
        editor.eyeBall.performClick();
        Host.pick(1);

        // ImageCounter still counts the pick that found no free slot: 12.
        assertEquals(12, editor.ImageCounter);
        ImageView[] slots = {editor.hair, editor.hair1, editor.hair2, editor.hair3, editor.hair4,
                editor.hair5, editor.hair6, editor.hair7, editor.hair8, editor.hair9, editor.hair10};
        for (ImageView slot : slots) {
            assertTrue(shows(slot, R.drawable.eye_0));
        }
    }

    @Test
    public void colourBlendsStickerIntoLastFilledSlot() throws Exception {
        Man_Style editor = Host.openEditor(1);
        editor.EyeBrows.performClick();
        Host.pick(0);
        editor.eyeBall.performClick();
        Host.pick(0);
        // sub_color opens the mask grid; its pick blends into the sticker placed last, hair1, and
        // leaves hair alone.
        editor.sub_color.performClick();
        // The expected colour is each channel multiplied: 30 * 255 / 255 = 30, 90 * 128 / 255 =
        // 45.2 and 220 * 128 / 255 = 110.4, truncated to 45 and 110.
        Host.pick(0);

        // eye_0 (30, 90, 220) under Effects_util1[0] (255, 128, 128); its ground stays clear.
        assertEquals(Color.rgb(30, 45, 110), Host.shown(editor.hair1).getPixel(48, 32));
        // The transparent ground stays at alpha 0, so the blend keeps the sticker's own alpha.
        assertEquals(0, Color.alpha(Host.shown(editor.hair1).getPixel(1, 1)));
        assertTrue(shows(editor.hair, R.drawable.eyebrow_0));
    }

    @Test
    public void flipMirrorsStickerJustPlacedThenShowsItPlain() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // frontFliper is static and may hold another test's value, so it is set first.
        Man_Style.frontFliper = 1;
        // Eight picks put the eighth sticker into hair7, the one flip then acts on.
        for (int i = 0; i < 8; i++) {
            editor.EyeBrows.performClick();
            Host.pick(0);
        }

        // The wedge is thick on its left: (10, 22) is inside it, its mirror image is not.
        editor.flip.performClick();
        assertEquals(0, Color.alpha(Host.shown(editor.hair7).getPixel(10, 22)));
        // A second press shows the sticker unmirrored again, its pixel at (10, 22) opaque.
        editor.flip.performClick();
        assertEquals(255, Color.alpha(Host.shown(editor.hair7).getPixel(10, 22)));
        // The earlier sticker in hair6 is untouched.
        assertTrue(shows(editor.hair6, R.drawable.eyebrow_0));
    }

    @Test
    public void opacitySetsAlphaOfHair() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // The seek bar runs 0 to 255, so progress maps straight onto alpha.
        assertEquals(255, editor.opacity.getMax());
        editor.opacity.setProgress(51);
        // 51 / 255 = 0.2.
        assertEquals(0.2f, editor.hair.getAlpha(), 0.001f);
    }

    @Test
    public void doneBringsToolBarBack() throws Exception {
        Man_Style editor = Host.openEditor(1);
        editor.eyeBall.performClick();
        Host.pick(0);
        // done ends sticker editing: both toolbars come back and the placed sticker stays visible.
        editor.done.performClick();

        assertEquals(View.VISIBLE, editor.hairs_Layout.getVisibility());
        assertEquals(View.VISIBLE, editor.TopContainer.getVisibility());
        assertEquals(View.GONE, editor.hairs_Sub_Layout.getVisibility());
        assertEquals(View.VISIBLE, editor.hair.getVisibility());
    }

    @Test
    public void cancelHidesOverlaysAndResetsCounters() throws Exception {
        Man_Style editor = Host.openEditor(1);
        editor.eyeBall.performClick();
        Host.pick(0);
        editor.eyeBall.performClick();
        Host.pick(1);
        // flip is pressed before cancel; afterwards frontFliper reads 1 again.
        editor.flip.performClick();
        // cancel hides every placed sticker and restores the toolbar.
        editor.cancle.performClick();

        assertEquals(View.GONE, editor.hair.getVisibility());
        assertEquals(View.GONE, editor.hair1.getVisibility());
        assertEquals(View.VISIBLE, editor.hairs_Layout.getVisibility());
        assertEquals(View.GONE, editor.hairs_Sub_Layout.getVisibility());
        assertEquals(1, Man_Style.frontFliper);
        // The next pick goes into hair again, so slot filling has started over.
        editor.eyeBall.performClick();
        Host.pick(2);
        assertTrue(shows(editor.hair, R.drawable.eye_2));
        assertEquals(View.GONE, editor.hair1.getVisibility());
    }

    /** Places three stickers, so that `hair1` and `hair2`, which touch moves, show. */
    private Man_Style editorWithMovableSticker() throws Exception {
        Man_Style editor = Host.openEditor(1);
        for (int i = 0; i < 3; i++) {
            editor.eyeBall.performClick();
            Host.pick(0);
        }
        return editor;
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x, y pair per pointer, so half its length is the pointer count.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs, so a finger keeps its id from one event
            // to the next.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event goes through dispatchTouchEvent, the same path as a real touch; both times are
        // 0, the precisions 1 and the remaining fields 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] values(ImageView view) {
        float[] values = new float[9];
        // getValues copies the 3x3 matrix row by row, read here through the Matrix.M* indices.
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void dragMovesOnlyTheTouchedSticker() throws Exception {
        Man_Style editor = editorWithMovableSticker();
        ImageView sticker = editor.hair1;
        // A drag from (10, 10) to (30, 50) moves by (20, 40), which shows as the translation.
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 30, 50);
        touch(sticker, MotionEvent.ACTION_UP, 30, 50);

        assertEquals(20f, values(sticker)[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, values(sticker)[Matrix.MTRANS_Y], 0.01f);
        // The next sticker starts from its own place, not from the first one's.
        touch(editor.hair2, MotionEvent.ACTION_DOWN, 10, 10);
        // A 5-pixel drag leaves hair2 at 5 while hair1 stays at 20.
        touch(editor.hair2, MotionEvent.ACTION_MOVE, 15, 10);
        assertEquals(5f, values(editor.hair2)[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values(sticker)[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void pinchScalesAboutMidpointAndTurnRotates() throws Exception {
        ImageView sticker = editorWithMovableSticker().hair1;
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
        // Fingers 100 apart spread to 200, a factor of 2.
        touch(sticker, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        float[] pinched = values(sticker);
        // Scaling by 2 about x = 150 sends 0 to 150 - 2 * 150 = -150, the expected MTRANS_X.
        assertEquals(2f, pinched[Matrix.MSCALE_X], 0.01f);
        // Scaled by 2 about the midpoint (150, 100).
        assertEquals(-150f, pinched[Matrix.MTRANS_X], 0.01f);

        // Fingers now at (150, 50) and (150, 150): still 100 apart, but turned a quarter from the
        // horizontal start.
        touch(sticker, MotionEvent.ACTION_MOVE, 150, 50, 150, 150);
        float[] turned = values(sticker);
        // Same spread, turned by a quarter: the scale moves into the skew entries.
        assertEquals(0f, turned[Matrix.MSCALE_X], 0.01f);
        // A quarter turn puts cos 90° = 0 into MSCALE_X and ±sin 90° = ±1 into MSKEW_X; abs leaves
        // the sign, set by the turn's direction, unchecked.
        assertEquals(1f, Math.abs(turned[Matrix.MSKEW_X]), 0.01f);
    }

    @Test
    public void pinchStartingTenPixelsApartOrLessDoesNotScale() throws Exception {
        ImageView sticker = editorWithMovableSticker().hair1;
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        // The fingers start 10 apart, right on the limit, and spread to 200.
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 110, 100);
        touch(sticker, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);

        // The scale stays 1, so no pinch was taken from that start.
        assertEquals(1f, values(sticker)[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void saveWritesContainerToMediaStoreAndMyWorkShowsIt() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // BigD starts saving, with a ProgressDialog showing while the save runs.
        editor.BigD.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // settle lets the save finish; the dialog closing marks its end.
        Host.settle(() -> !progress.isShowing());

        assertFalse(progress.isShowing());
        assertTrue(editor.isFinishing());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyWork.class.getName(), next.getComponent().getClassName());
        // Man_Style.uri now names the saved picture in MediaStore.
        Bitmap saved = MediaStore.Images.Media.getBitmap(editor.getContentResolver(), Man_Style.uri);
        // The picture has ImageContainer's size, so the whole container is saved.
        assertEquals(editor.ImageContainer.getWidth(), saved.getWidth());
        assertEquals(editor.ImageContainer.getHeight(), saved.getHeight());
        // The middle of the container shows the photo under the blended `hair`, about 100.
        assertEquals(100, Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 3);

        // MyWork is built from the intent the editor sent; on Android Q and later it reads the
        // same Man_Style.uri.
        MyWork work = Robolectric.buildActivity(MyWork.class, next).setup().get();
        assertTrue(Host.shown(work.findViewById(R.id.work)).sameAs(saved));
    }

    @Test
    public void refusedSaveKeepsEditorOpen() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // manStyleClass is set to 0 first, so any change made by the failed save would show.
        Man_Style.manStyleClass = 0;
        // FullStore refuses each insert, so the save gets no URI back.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Host.FullStore());
        editor.BigD.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog closes even though the save failed.
        Host.settle(() -> !progress.isShowing());

        assertFalse(progress.isShowing());
        // The editor stays open, starts no MyWork and shows a toast instead.
        assertFalse(editor.isFinishing());
        assertEquals(0, Man_Style.manStyleClass);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoThatCannotBeReadClosesEditor() {
        // MainActivity.uri points to a file that does not exist, and the editor is built without
        // going through the picker.
        MainActivity.uri = Uri.fromFile(new File("/missing/photo.png"));
        Man_Style editor = Robolectric.buildActivity(Man_Style.class).setup().get();

        // The editor closes itself and shows a toast.
        assertTrue(editor.isFinishing());
        assertEquals("Could not open the photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageWritesTempPngAndCloses() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // manStyleClass starts at 0, so save_image's change to 1 is visible.
        Man_Style.manStyleClass = 0;
        editor.save_image();

        // save_image writes SmartyTemp/Temp.png in external storage, not into MediaStore.
        File temp = new File(Environment.getExternalStorageDirectory(), "SmartyTemp/Temp.png");
        Bitmap saved = BitmapFactory.decodeFile(temp.getPath());
        // Its width equals ImageContainer's, as with BigD.
        assertEquals(editor.ImageContainer.getWidth(), saved.getWidth());
        assertEquals(1, Man_Style.manStyleClass);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClearsResultFlagAndCloses() throws Exception {
        Man_Style editor = Host.openEditor(1);
        // Starting from 1 shows that back resets manStyleClass to 0 before closing.
        Man_Style.manStyleClass = 1;
        editor.onBackPressed();

        assertEquals(0, Man_Style.manStyleClass);
        assertTrue(editor.isFinishing());
    }
}
