/*
 * Helpers that play the device and the user in tests. openEditor runs the real launcher, presses
 * an effect button, answers the picker with a generated photo and returns the started Man_Style.
 * Afterwards pick chooses a cell in whichever grid dialog the editor opened, shown reads back a
 * view's bitmap, and settle waits for background loading. Tests call openEditor first, then pick
 * after each action that opens a grid.
 */
package com.peldeto.lightroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part in tests: the device's start of Picasso's provider, the photo picker's
 * result, and the framework's own MediaStore.Images.Media.getBitmap.
 */
public class Host {

    /** Leaves the framework's getBitmap in place of Robolectric's blank 100x100 bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMedia {
    }

    /** MediaStore with no room left: it refuses every new picture. */
    static class FullStore extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * Returning null tells the caller that no row was inserted; ManStyleTest registers this
         * provider under MediaStore.AUTHORITY to make saving fail.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** A 60x40 photo of one grey (200, 200, 200), written where the picker can hand it on. */
    static Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // One flat colour makes every pixel equal, so tests may sample any point of the photo.
        bitmap.eraseColor(Color.rgb(200, 200, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the decoded pixels read exactly 200.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A file URI, which ContentResolver.openInputStream opens directly.
        return Uri.fromFile(file);
    }

    /** Starts the launcher, presses the button of effect table `table`, picks the photo. */
    static Man_Style openEditor(int table) throws Exception {
        // The client is acquired and closed at once, solely so that the provider under Picasso's
        // authority gets started.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.peldeto.lightroom.com.squareup.picasso").close();
        // setup runs create, start and resume, so the button listeners are in place before the
        // click.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.effect1, R.id.effect2, R.id.effect3, R.id.effect4, R.id.effect5};
        // table is 1-based like MainActivity.Effects_Choser, hence the minus one.
        main.findViewById(buttons[table - 1]).performClick();
        // The picker intent the click started; nothing answers it, so the test delivers the result
        // itself.
        Intent pick = shadowOf(main).getNextStartedActivity();
        // This runs MainActivity.onActivityResult with the photo's URI, which starts the editor.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        Intent editor = shadowOf(main).getNextStartedActivity();
        // Fails here if the pick result did not lead to Man_Style.
        assertEquals(Man_Style.class.getName(), editor.getComponent().getClassName());
        // The editor is built from the very intent MainActivity sent.
        return Robolectric.buildActivity(Man_Style.class, editor).setup().get();
    }

    /** Picks `position` in the grid dialog that the editor has just opened. */
    static void pick(int position) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        // Running pending main-thread work first lets the grid lay out its cells, so getChildAt
        // returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the work the click posted, such as closing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap shown(ImageView view) {
        // Works only for views that hold a BitmapDrawable; another drawable type throws
        // ClassCastException, and an empty view a NullPointerException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Lets Picasso's and AsyncTask's threads work, and runs what they post, until `done`. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, about 10 seconds of real time. If done never turns true, settle
        // returns quietly and the caller's asserts report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // The real sleep gives background threads time to work; advancing the looper by 50 ms
            // then runs what they posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
