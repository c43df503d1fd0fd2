/*
 * Drives MainActivity as a user would. One test follows an effect button all the way into a loaded
 * editor. The other checks the picker request and that cancelling it starts nothing.
 */
package com.peldeto.lightroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start, from the launcher: also the README's command that starts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RealMedia.class)
public class MainActivityTest {

    @Test
    public void effectButtonPicksPhotoAndOpensEditorWithMask2OfThatTable() throws Exception {
        // With table 4 the mask's channels differ, (128, 160, 160), so red and the other two
        // channels of the expected hair colour differ too.
        Man_Style editor = Host.openEditor(4);

        assertEquals(4, MainActivity.Effects_Choser);
        // editing_Image shows the picked photo's grey 200 unchanged.
        assertEquals(Color.rgb(200, 200, 200), Host.shown(editor.editing_Image).getPixel(5, 5));
        // Effects_util4[2] is (128, 160, 160): MULTIPLY gives 200 * 128 / 255 and 200 * 160 / 255.
        assertEquals(Color.rgb(100, 125, 125), Host.shown(editor.hair).getPixel(5, 5));
    }

    @Test
    public void pickerAsksForAnImageAndACancelledPickOpensNothing() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.effect2).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled result with no data returns early in onActivityResult.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // No Man_Style intent follows the picker's.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
