/*
 * Launcher screen that starts the editing flow. Each of five buttons stores its table number in
 * Effects_Choser and asks the system for an image. onActivityResult then stores the picked URI;
 * before Android Q it also copies the photo to a file. After that it starts Man_Style. The Intent
 * to Man_Style carries nothing, so the photo and table reach it only through the static fields
 * uri, str and Effects_Choser. These must be set before it starts.
 */
package com.peldeto.lightroom;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Start screen: one button per effect table. A press picks a photo from the system picker, then
 * opens Man_Style on it.
 */
public class MainActivity extends Activity {

    private static final int PICK_IMAGE = 1;
    /** The chosen photo's content URI, read by Man_Style from Android Q on. */
    static Uri uri;
    /** Before Q: the photo's file name under /mnt/sdcard/Stickers Photo Editor/. */
    static String str;
    /** Which effect table the editor uses, 1 to 5. */
    static int Effects_Choser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] buttons = {R.id.effect1, R.id.effect2, R.id.effect3, R.id.effect4, R.id.effect5};
        for (int i = 0; i < buttons.length; i++) {
            // table is 1-based: the button at index 0 sets 1, matching Effects_util1 to
            // Effects_util5.
            final int table = i + 1;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Effects_Choser = table;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The result returns to onActivityResult with PICK_IMAGE as its request code.
                    startActivityForResult(intent, PICK_IMAGE);
                }
            });
        }
        // Before Q the photo is copied to shared storage, which needs this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI opens nothing and
        // leaves the static fields as they were.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // uri is set before the copy, so it holds the new photo even if the copy below fails.
        uri = data.getData();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                File folder = new File("/mnt/sdcard/Stickers Photo Editor/");
                folder.mkdirs();
                // The current time in milliseconds keeps names apart, so earlier copies are not
                // overwritten; str holds only the name inside folder.
                str = "photo" + System.currentTimeMillis() + ".jpg";
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(new File(folder, str));
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes
                // would end it too.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy leaves the editor unopened.
                return;
            }
        }
        // Reached on Android Q and later straight after setting uri, before Q only once the copy
        // has completed.
        startActivity(new Intent(MainActivity.this, Man_Style.class));
    }
}
