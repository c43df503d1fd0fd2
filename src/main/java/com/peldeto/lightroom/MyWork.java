/*
 * Displays the picture that Man_Style has just saved in the layout's single ImageView. On Android
 * Q and later it reads the picture from Man_Style.uri; before that it decodes the file named by
 * Man_Style.str. The matching field must therefore be set before this activity starts.
 */
package com.peldeto.lightroom;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the work that Man_Style has just saved: Man_Style.uri from Android Q on, before Q the
 * file Man_Style.str in the public Pictures folder.
 */
public class MyWork extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_work);
        ImageView work = findViewById(R.id.work);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                work.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Man_Style.uri));
            } catch (IOException e) {
                // On a failed read the view stays empty.
                e.printStackTrace();
            }
        } else {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), Man_Style.str);
            // decodeFile returns null for a file it cannot read, which leaves the view empty.
            work.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }
}
