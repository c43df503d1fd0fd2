/*
 * Lets the user lay blended effect textures and up to eleven sticker bitmaps over a loaded photo,
 * move, pinch and rotate them by touch, and save the composed picture. onCreate loads the photo
 * into icon and renders the first blend into hair; the buttons open full-screen grid dialogs
 * backed by ImageAdapter2, and a pick either re-blends through makeMaskImage1 or makeMaskImage2 or
 * decodes a sticker into icon and places it in the next free overlay view. ImageCounter tracks
 * which overlay was filled last, and flip and the effect picker use it. One Matrix pair is shared
 * by every touchable overlay. Saving runs through AsyncTaskRunner, which captures ImageContainer's
 * drawing cache and writes it to the media store or the public Pictures folder.
 */
package com.peldeto.lightroom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * The screen's state lives in plain fields, and the dialogs, buttons and touch handler all read
 * and write the same icon, ImageCounter and matrix, so the order of user actions decides what each
 * later action works on.
 */
public class Man_Style extends Activity implements View.OnTouchListener {


    /**
     * Working transform that onTouch writes into the touched view after every event.
     */
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a gesture starts or a second finger lands; each move restarts from it,
     * so a drag or pinch is measured from the gesture start rather than added up event by event.
     */
    private Matrix savedMatrix = new Matrix();
    private GridView gridView;
    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * DOWN sets DRAG, a second finger more than 10 px away sets ZOOM, and any UP returns to NONE,
     * which makes MOVE do nothing.
     */
    private int mode = NONE;
    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; it is the divisor for the pinch scale, so
     * only spacings above 10 px are allowed to become ZOOM.
     */
    private float oldDist = 1f;
    /**
     * Angle in degrees between the first two fingers at the second finger's DOWN; a move rotates
     * by the current angle minus this one.
     */
    private float startRotation = 0f;
    private float newRot = 0f;
    private float[] lastEvent = null;

    /**
     * Static, so it is shared by every instance and outlives the activity: 1 means the next flip
     * mirrors, 2 means it returns an unmirrored copy. Cancel puts it back to 1.
     */
    static int frontFliper = 1;

    ImageView editing_Image;
    RelativeLayout ImageContainer;
    LinearLayout hairs_Layout, hairs_Sub_Layout;
    Button Beards, Moustache, EyeBrows, eyeBall;
    Button cancle, flip, sub_color, done, hairsButton, hairButton;
    ImageView hair, hair1, hair2, hair3, hair4, hair5, hair6, hair7, hair8,
            hair9, hair10;
    int hairs;
    String name;
    int width;
    int height;
    File outputFile;
    /**
     * Working bitmap: the photo after onCreate, then replaced by each sticker a picker decodes,
     * and rewritten by makeMaskImage1 and makeMaskImage2. Flip and every blend read whatever it
     * holds at that moment.
     */
    Bitmap icon;
    /**
     * Drives the alpha of the hair overlay only.
     */
    SeekBar opacity;
    /**
     * One more than the number of stickers placed: 1 means none, and each pick moves it up by one,
     * up to 12 once hair10 is filled.
     */
    int ImageCounter = 1;
    Button BigD;
    File file;
    /**
     * Static flag set to 1 when a save finishes the screen and to 0 when back is pressed, so it
     * records how the screen last closed.
     */
    static int manStyleClass;
    /**
     * Static name of the last file written by save_image or by the pre-Q save path.
     */
    static String str;
    RelativeLayout TopContainer;
    /**
     * Each button writes its own code, 1 to 6, before opening its picker or re-blending.
     */
    static int hair_Color;
    /**
     * Index into the current effect table; it starts at 2 for the first blend in onCreate and is
     * replaced by each pick in Texture.
     */
    int grundge = 2;
    /**
     * Replaced on every touch event with a snapshot of the touched overlay.
     */
    private Bitmap bmap;
    /**
     * Static content URI of the last picture inserted by the Q and later save path; it stays null
     * if the insert fails.
     */
    static Uri uri;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 40) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Must come before every findViewById below, which return null without an inflated layout.
        setContentView(R.layout.man_stle);

        ImageContainer = findViewById(R.id.ImageContainer);
        editing_Image = findViewById(R.id.editing_Image);
        // hairButton and hairsButton look up the same id, so they are one view; its click listener
        // is set twice below, and the later one, with the same body, is the one kept.
        hairButton = findViewById(R.id.hairs);
        hairs_Layout = findViewById(R.id.hairs_Layout);
        hairs_Sub_Layout = findViewById(R.id.hairs_Sub_Layout);
        hairsButton = findViewById(R.id.hairs);
        Moustache = findViewById(R.id.Moustache);
        Beards = findViewById(R.id.Beards);
        EyeBrows = findViewById(R.id.EyeBrows);
        eyeBall = findViewById(R.id.eyeBall);
        TopContainer = findViewById(R.id.TopContainer);
        cancle = findViewById(R.id.cancle);
        flip = findViewById(R.id.flip);
        opacity = findViewById(R.id.opacity);
        sub_color = findViewById(R.id.sub_color);
        done = findViewById(R.id.done);
        BigD = findViewById(R.id.BigD);
        hair = findViewById(R.id.hair);
        hair1 = findViewById(R.id.hair1);
        hair2 = findViewById(R.id.hair2);
        hair3 = findViewById(R.id.hair3);
        hair4 = findViewById(R.id.hair4);
        hair5 = findViewById(R.id.hair5);
        hair6 = findViewById(R.id.hair6);
        hair7 = findViewById(R.id.hair7);
        hair8 = findViewById(R.id.hair8);
        hair9 = findViewById(R.id.hair9);
        hair10 = findViewById(R.id.hair10);


        // getRealSize counts the system bars; platforms that lack the method throw
        // NoSuchMethodError, and getSize is used there instead.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        width = size.x;
        height = size.y;
        // The image area takes the full width and the screen height divided by 1.6, e.g. a 1920 px
        // tall screen gives a 1200 px tall container.
        height = (int) (height / 1.6);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        params.addRule(RelativeLayout.ALIGN_TOP, 2);
        ImageContainer.setLayoutParams(params);


        // From Android Q the photo is read through MainActivity's content URI; earlier versions
        // read a file path. If loading fails, icon stays null, and the screen closes with a message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                icon = MediaStore.Images.Media.getBitmap(getContentResolver(), MainActivity.uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            name = MainActivity.str;
            outputFile = new File("/mnt/sdcard/Stickers Photo Editor/" + name);
            icon = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
        }
        if (icon == null) {
            Toast.makeText(this, "Could not open the photo", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        editing_Image.setImageDrawable(new BitmapDrawable(getResources(), icon));
        // Needs icon to be non-null, which the check above ensures; it blends the photo with entry
        // 2 of the current effect table and shows it in hair.
        makeMaskImage1(hair, grundge);
        // hair gets no touch listener, so the blended effect and the first sticker, which also
        // lands in hair, cannot be moved; hair1 to hair10 can.
        hair1.setOnTouchListener(this);
        hair2.setOnTouchListener(this);
        hair3.setOnTouchListener(this);
        hair4.setOnTouchListener(this);
        hair5.setOnTouchListener(this);
        hair6.setOnTouchListener(this);
        hair7.setOnTouchListener(this);
        hair8.setOnTouchListener(this);
        hair9.setOnTouchListener(this);
        hair10.setOnTouchListener(this);

        // This listener is replaced by the one set on hairButton further down, since both names
        // refer to the same view.
        hairsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                hair_Color = 1;
                Texture();

            }
        });
        Moustache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                hair_Color = 3;
                // Re-blends hair from icon with the last chosen grundge; it does not open the
                // Moustache sticker picker.
                makeMaskImage1(hair, grundge);

            }
        });
        Beards.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hair_Color = 4;
                // Same as the moustache button but through makeMaskImage2, which always uses
                // Effects_util3 and a darken blend, so grundge must also be a valid index into
                // that table.
                makeMaskImage2(hair, grundge);

            }
        });
        EyeBrows.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                hair_Color = 5;
                // Opens the eyebrow sticker picker, which places the pick in the next free
                // overlay.
                EyeBrows();

            }
        });
        eyeBall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hair_Color = 6;
                // Opens the eye sticker picker, which places the pick in the next free overlay.
                EyeBall();

            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides every overlay, including the blended hair view, and brings back the main
                // tool row; the bitmaps stay set in the views.
                hair.setVisibility(View.GONE);
                hair1.setVisibility(View.GONE);
                hair2.setVisibility(View.GONE);
                hair3.setVisibility(View.GONE);
                hair4.setVisibility(View.GONE);
                hair5.setVisibility(View.GONE);
                hair6.setVisibility(View.GONE);
                hair7.setVisibility(View.GONE);
                hair8.setVisibility(View.GONE);
                hair9.setVisibility(View.GONE);
                hair10.setVisibility(View.GONE);
                hairs_Layout.setVisibility(View.VISIBLE);
                hairs_Sub_Layout.setVisibility(View.GONE);
                TopContainer.setVisibility(View.VISIBLE);
                // Resetting ImageCounter makes the next sticker go into hair again, overwriting
                // it, and resetting frontFliper makes the next flip mirror.
                ImageCounter = 1;
                frontFliper = 1;

            }
        });
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike cancel, leaves every placed overlay visible and only restores the tool
                // rows.
                hairs_Layout.setVisibility(View.VISIBLE);
                hairs_Sub_Layout.setVisibility(View.GONE);
                TopContainer.setVisibility(View.VISIBLE);

            }
        });
        BigD.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task per click, since an AsyncTask instance can be executed only once.
                new AsyncTaskRunner().execute();
            }
        });

        flip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ImageCounter minus one selects the view filled last: 2 is hair, 3 is hair1, up
                // to 12 for hair10. After three picks ImageCounter is 4, so hair2 gets a flipped
                // copy of icon; at 1 nothing has been placed and no branch runs.
                if (ImageCounter == 2) {
                    // Flips icon, which holds the sticker decoded last or the last blend base, not
                    // necessarily what this view shows; flip alternates between a mirrored and an
                    // unmirrored copy of it.
                    hair.setImageBitmap(flip(icon));
                } else if (ImageCounter == 3) {
                    hair1.setImageBitmap(flip(icon));
                } else if (ImageCounter == 4) {
                    hair2.setImageBitmap(flip(icon));
                } else if (ImageCounter == 5) {
                    hair3.setImageBitmap(flip(icon));
                } else if (ImageCounter == 6) {
                    hair4.setImageBitmap(flip(icon));
                } else if (ImageCounter == 7) {
                    hair5.setImageBitmap(flip(icon));
                } else if (ImageCounter == 8) {
                    hair6.setImageBitmap(flip(icon));
                } else if (ImageCounter == 9) {
                    hair7.setImageBitmap(flip(icon));
                } else if (ImageCounter == 10) {
                    hair8.setImageBitmap(flip(icon));
                } else if (ImageCounter == 11) {
                    hair9.setImageBitmap(flip(icon));
                } else if (ImageCounter == 12) {
                    hair10.setImageBitmap(flip(icon));
                }
            }
        });

        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress,
                                          boolean arg2) {
                // Maps progress to alpha by dividing by 255, e.g. 128 gives about 0.50 and 255
                // gives full opacity; only hair is affected.
                hair.setAlpha((float) progress / 255);

            }
        });

        hairButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                hair_Color = 1;
                // Opens the texture picker, which re-blends hair with the picked entry and stores
                // it in grundge.
                Texture();

            }
        });

        sub_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                hair_Color = 2;
                // Opens the effect picker that blends into the overlay filled last.
                Hair_Color();

            }
        });
    }

    /**
     * Shows a full-screen grid of the current effect table; a pick blends icon with that entry
     * into the overlay selected by ImageCounter minus one and then closes the dialog.
     */
    public void Hair_Color() {

        final Dialog dialog = new Dialog(Man_Style.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's own attributes so only width and height change, giving a dialog
        // that fills the screen.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The window is shown before the attributes are applied; a later show() on a dialog that
        // is already showing leaves it showing.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(R.layout.hiars_model);
        // A touch outside does not close it, so only a grid pick or the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.WHITE));
        gridView = dialog.findViewById(R.id.grid_view);
        // Built with the one-argument constructor, so the grid shows the same table makeMaskImage1
        // uses and a position is a valid index for it.
        gridView.setAdapter(new ImageAdapter2(Man_Style.this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {

                hairs = position;
                hairs_Layout.setVisibility(View.GONE);
                hairs_Sub_Layout.setVisibility(View.VISIBLE);

                // ImageCounter minus one is the count of placed stickers, so the blend goes into
                // the view filled last: ImageCounter 3 gives case 2 and hair1. With ImageCounter 1
                // no case matches, nothing is blended, but the tool rows still switch.
                switch (ImageCounter - 1) {
                    case 1:
                        // Blends from icon, which at this point holds the last decoded sticker or
                        // the last blend base.
                        makeMaskImage1(hair, position);
                        hair.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        makeMaskImage1(hair1, position);
                        hair1.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        makeMaskImage1(hair2, position);
                        hair2.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        makeMaskImage1(hair3, position);
                        hair3.setVisibility(View.VISIBLE);
                        break;

                    case 5:
                        makeMaskImage1(hair4, position);
                        hair4.setVisibility(View.VISIBLE);
                        break;

                    case 6:
                        makeMaskImage1(hair5, position);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 7:
                        makeMaskImage1(hair6, position);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 8:
                        makeMaskImage1(hair7, position);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 9:
                        makeMaskImage1(hair8, position);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 10:
                        makeMaskImage1(hair9, position);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 11:
                        makeMaskImage1(hair10, position);
                        hair5.setVisibility(View.VISIBLE);
                        break;
                }

                // Closes after each pick, so one dialog handles one choice.
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Full-screen grid of the current effect table whose pick becomes grundge and is blended into
     * hair right away.
     */
    public void Texture() {

        final Dialog dialog = new Dialog(Man_Style.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(R.layout.hiars_model);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.WHITE));
        gridView = dialog.findViewById(R.id.grid_view);
        gridView.setAdapter(new ImageAdapter2(Man_Style.this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {

                // Kept for later moustache and beard button presses, which re-blend with this
                // index.
                grundge = position;

                // Always writes into hair, whatever ImageCounter is.
                makeMaskImage1(hair, grundge);
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Full-screen grid of moustache stickers; a pick is decoded into icon and placed in the next
     * free overlay view.
     */
    public void Moustache() {

        final Dialog dialog = new Dialog(Man_Style.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(R.layout.hiars_model);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.WHITE));
        gridView = dialog.findViewById(R.id.grid_view);
        // The two-argument constructor replaces the effect table with the sticker table, so
        // positions index Constants.Moustache.
        gridView.setAdapter(new ImageAdapter2(Man_Style.this, Constants.Moustache));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {

                hairs_Layout.setVisibility(View.GONE);
                hairs_Sub_Layout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the top row's space in the layout, so the image
                // area does not move while editing.
                TopContainer.setVisibility(View.INVISIBLE);
                // Overwrites icon, so later flips and blends act on this sticker, not on the
                // photo.
                icon = BitmapFactory.decodeResource(getResources(),
                        Constants.Moustache[position]);

                // Fills the view matching ImageCounter and then advances it: with ImageCounter 1
                // the sticker goes into hair and the counter becomes 2. At 12 no case matches, so
                // the sticker is decoded but not shown anywhere.
                switch (ImageCounter) {
                    case 1:
                        ImageCounter = 2;
                        hair.setImageBitmap(icon);
                        hair.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        ImageCounter = 3;
                        hair1.setImageBitmap(icon);
                        hair1.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        ImageCounter = 4;
                        hair2.setImageBitmap(icon);
                        hair2.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        ImageCounter = 5;
                        hair3.setImageBitmap(icon);
                        hair3.setVisibility(View.VISIBLE);
                        break;

                    case 5:
                        ImageCounter = 6;
                        hair4.setImageBitmap(icon);
                        hair4.setVisibility(View.VISIBLE);
                        break;

                    case 6:
                        ImageCounter = 7;
                        hair5.setImageBitmap(icon);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 7:
                        ImageCounter = 8;
                        hair6.setImageBitmap(icon);
                        hair6.setVisibility(View.VISIBLE);
                        break;

                    case 8:
                        ImageCounter = 9;
                        hair7.setImageBitmap(icon);
                        hair7.setVisibility(View.VISIBLE);
                        break;

                    case 9:
                        ImageCounter = 10;
                        hair8.setImageBitmap(icon);
                        hair8.setVisibility(View.VISIBLE);
                        break;

                    case 10:
                        ImageCounter = 11;
                        hair9.setImageBitmap(icon);
                        hair9.setVisibility(View.VISIBLE);
                        break;

                    case 11:
                        ImageCounter = 12;
                        hair10.setImageBitmap(icon);
                        hair10.setVisibility(View.VISIBLE);
                        break;

                }

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Same flow as Moustache but over Constants.Beard.
     */
    public void Beard() {

        final Dialog dialog = new Dialog(Man_Style.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(R.layout.hiars_model);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.WHITE));
        gridView = dialog.findViewById(R.id.grid_view);
        gridView.setAdapter(new ImageAdapter2(Man_Style.this, Constants.Beard));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {

                hairs_Layout.setVisibility(View.GONE);
                hairs_Sub_Layout.setVisibility(View.VISIBLE);
                TopContainer.setVisibility(View.INVISIBLE);
                // Overwrites icon, so later flips and blends act on this beard sticker.
                icon = BitmapFactory.decodeResource(getResources(),
                        Constants.Beard[position]);

                // Same placement rule as the moustache picker: the view for ImageCounter is
                // filled, the counter moves up by one, and at 12 nothing is placed.
                switch (ImageCounter) {
                    case 1:
                        ImageCounter = 2;
                        hair.setImageBitmap(icon);
                        hair.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        ImageCounter = 3;
                        hair1.setImageBitmap(icon);
                        hair1.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        ImageCounter = 4;
                        hair2.setImageBitmap(icon);
                        hair2.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        ImageCounter = 5;
                        hair3.setImageBitmap(icon);
                        hair3.setVisibility(View.VISIBLE);
                        break;

                    case 5:
                        ImageCounter = 6;
                        hair4.setImageBitmap(icon);
                        hair4.setVisibility(View.VISIBLE);
                        break;

                    case 6:
                        ImageCounter = 7;
                        hair5.setImageBitmap(icon);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 7:
                        ImageCounter = 8;
                        hair6.setImageBitmap(icon);
                        hair6.setVisibility(View.VISIBLE);
                        break;

                    case 8:
                        ImageCounter = 9;
                        hair7.setImageBitmap(icon);
                        hair7.setVisibility(View.VISIBLE);
                        break;

                    case 9:
                        ImageCounter = 10;
                        hair8.setImageBitmap(icon);
                        hair8.setVisibility(View.VISIBLE);
                        break;

                    case 10:
                        ImageCounter = 11;
                        hair9.setImageBitmap(icon);
                        hair9.setVisibility(View.VISIBLE);
                        break;

                    case 11:
                        ImageCounter = 12;
                        hair10.setImageBitmap(icon);
                        hair10.setVisibility(View.VISIBLE);
                        break;

                }

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Same flow as Moustache but over Constants.EyeBros.
     */
    public void EyeBrows() {

        final Dialog dialog = new Dialog(Man_Style.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(R.layout.hiars_model);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.WHITE));
        gridView = dialog.findViewById(R.id.grid_view);
        gridView.setAdapter(new ImageAdapter2(Man_Style.this, Constants.EyeBros));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {

                hairs_Layout.setVisibility(View.GONE);
                hairs_Sub_Layout.setVisibility(View.VISIBLE);
                TopContainer.setVisibility(View.INVISIBLE);
                // Overwrites icon, so later flips and blends act on this eyebrow sticker.
                icon = BitmapFactory.decodeResource(getResources(),
                        Constants.EyeBros[position]);

                // Same placement rule as the other sticker pickers, stopping once hair10 is
                // filled.
                switch (ImageCounter) {
                    case 1:
                        ImageCounter = 2;
                        hair.setImageBitmap(icon);
                        hair.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        ImageCounter = 3;
                        hair1.setImageBitmap(icon);
                        hair1.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        ImageCounter = 4;
                        hair2.setImageBitmap(icon);
                        hair2.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        ImageCounter = 5;
                        hair3.setImageBitmap(icon);
                        hair3.setVisibility(View.VISIBLE);
                        break;

                    case 5:
                        ImageCounter = 6;
                        hair4.setImageBitmap(icon);
                        hair4.setVisibility(View.VISIBLE);
                        break;

                    case 6:
                        ImageCounter = 7;
                        hair5.setImageBitmap(icon);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 7:
                        ImageCounter = 8;
                        hair6.setImageBitmap(icon);
                        hair6.setVisibility(View.VISIBLE);
                        break;

                    case 8:
                        ImageCounter = 9;
                        hair7.setImageBitmap(icon);
                        hair7.setVisibility(View.VISIBLE);
                        break;

                    case 9:
                        ImageCounter = 10;
                        hair8.setImageBitmap(icon);
                        hair8.setVisibility(View.VISIBLE);
                        break;

                    case 10:
                        ImageCounter = 11;
                        hair9.setImageBitmap(icon);
                        hair9.setVisibility(View.VISIBLE);
                        break;

                    case 11:
                        ImageCounter = 12;
                        hair10.setImageBitmap(icon);
                        hair10.setVisibility(View.VISIBLE);
                        break;
                }

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Same flow as Moustache but over Constants.Eyes.
     */
    public void EyeBall() {

        final Dialog dialog = new Dialog(Man_Style.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(R.layout.hiars_model);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.WHITE));
        gridView = dialog.findViewById(R.id.grid_view);
        gridView.setAdapter(new ImageAdapter2(Man_Style.this, Constants.Eyes));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {

                hairs_Layout.setVisibility(View.GONE);
                hairs_Sub_Layout.setVisibility(View.VISIBLE);
                TopContainer.setVisibility(View.INVISIBLE);
                // Overwrites icon, so later flips and blends act on this eye sticker.
                icon = BitmapFactory.decodeResource(getResources(),
                        Constants.Eyes[position]);

                // Same placement rule as the other sticker pickers, stopping once hair10 is
                // filled.
                switch (ImageCounter) {
                    case 1:
                        ImageCounter = 2;
                        hair.setImageBitmap(icon);
                        hair.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        ImageCounter = 3;
                        hair1.setImageBitmap(icon);
                        hair1.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        ImageCounter = 4;
                        hair2.setImageBitmap(icon);
                        hair2.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        ImageCounter = 5;
                        hair3.setImageBitmap(icon);
                        hair3.setVisibility(View.VISIBLE);
                        break;

                    case 5:
                        ImageCounter = 6;
                        hair4.setImageBitmap(icon);
                        hair4.setVisibility(View.VISIBLE);
                        break;

                    case 6:
                        ImageCounter = 7;
                        hair5.setImageBitmap(icon);
                        hair5.setVisibility(View.VISIBLE);
                        break;

                    case 7:
                        ImageCounter = 8;
                        hair6.setImageBitmap(icon);
                        hair6.setVisibility(View.VISIBLE);
                        break;

                    case 8:
                        ImageCounter = 9;
                        hair7.setImageBitmap(icon);
                        hair7.setVisibility(View.VISIBLE);
                        break;

                    case 9:
                        ImageCounter = 10;
                        hair8.setImageBitmap(icon);
                        hair8.setVisibility(View.VISIBLE);
                        break;

                    case 10:
                        ImageCounter = 11;
                        hair9.setImageBitmap(icon);
                        hair9.setVisibility(View.VISIBLE);
                        break;

                    case 11:
                        ImageCounter = 12;
                        hair10.setImageBitmap(icon);
                        hair10.setVisibility(View.VISIBLE);
                        break;

                }

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Handles drag with one finger and pinch-zoom plus rotation with two on whichever overlay is
     * touched, writing the shared matrix into that view after every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking strips the pointer index bits, so a second finger reports ACTION_POINTER_DOWN
        // whichever index it has.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the touched view's current matrix makes a drag continue from where
                // that overlay was left.
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Spacing of 10 px or less is treated as one finger, which also keeps oldDist from
                // being a tiny divisor.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                // lastEvent being non-null marks that two fingers went down and `startRotation`
                // holds their valid starting angle. ACTION_DOWN and any UP clear it, so rotation only
                // runs within one pinch.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                // Taken even when the spacing is too small for ZOOM, but it is only used once mode
                // is ZOOM.
                startRotation = rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; a finger left on the screen does not resume
                // dragging until a new DOWN.
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Restarting from savedMatrix each move makes dx and dy the total offset since
                    // DOWN, e.g. a finger that moved from (100, 200) to (130, 180) gives a shift
                    // of (30, -20).
                    matrix.set(savedMatrix);
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Scale is the current spacing over the starting spacing, e.g. fingers 100
                        // px apart that spread to 150 px give 1.5, applied about the midpoint
                        // taken at the second DOWN.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    // Runs only inside one pinch, with lastEvent set and exactly two fingers.
                    if (lastEvent != null && event.getPointerCount() == 2) {
                        newRot = rotation(event);
                        // Total change since the pinch began, e.g. 45 degrees at the start and 60
                        // now give 15; a jump across 180 degrees gives about -358, the same final
                        // angle as +2.
                        float r = newRot - startRotation;
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        float sx = values[0];
                        // The pivot is the view's half size scaled by the x scale and offset by
                        // the translation; half sizes use integer division, so a 301 px wide view
                        // gives 150.
                        float xc = (view.getWidth() / 2) * sx;
                        float yc = (view.getHeight() / 2) * sx;
                        matrix.postRotate(r, tx + xc, ty + yc);
                    } else if (event.getPointerCount() == 3) {
                        newRot = rotation(event);
                        float r = newRot - startRotation;
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        float sx = values[0];
                        float xc = (view.getWidth() / 2) * sx;
                        float yc = (view.getHeight() / 2) * sx;
                        matrix.postRotate(r, tx + xc, ty + yc);
                    }
                }
                break;
        }

        // One matrix is shared by every touchable overlay; ACTION_DOWN loads the touched view's
        // own transform into it, so each overlay continues from where it was left.
        view.setImageMatrix(matrix);
        // Rendered on every event, so the view must have a non-zero width and height for
        // createBitmap to succeed.
        bmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmap);
        view.draw(canvas);

        // Returning true claims the gesture, so MOVE and UP events keep arriving at this view.
        return true;
    }

    /**
     * Distance between the first two pointers, e.g. (0, 0) and (30, 40) give 50; the event must
     * carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Averages the first two pointers, e.g. (0, 0) and (100, 50) give (50, 25); writing into the
     * passed point avoids a new object per event.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * atan2 of the difference from pointer 1 to pointer 0, in degrees from -180 to 180, e.g.
     * pointer 0 at (10, 10) and pointer 1 at (0, 0) give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    int[] maskTable;

    /**
     * Blends the current icon with an effect mask and shows the result in `view`; icon itself
     * stays as the base. The mask table follows MainActivity.Effects_Choser. For a value outside 1
     * to 5, maskTable keeps whatever the last call set, and it is null before any call.
     */
    public void makeMaskImage1(ImageView view, int progress) {
        if (MainActivity.Effects_Choser == 1) {
            maskTable = Constants.Effects_util1;
        } else if (MainActivity.Effects_Choser == 2) {
            maskTable = Constants.Effects_util2;
        } else if (MainActivity.Effects_Choser == 3) {
            maskTable = Constants.Effects_util3;
        } else if (MainActivity.Effects_Choser == 4) {
            maskTable = Constants.Effects_util4;
        } else if (MainActivity.Effects_Choser == 5) {
            maskTable = Constants.Effects_util5;
        }
        // progress indexes the chosen table directly, so it must lie within that table.
        Bitmap mask = BitmapFactory.decodeResource(getResources(),
                maskTable[progress]);
        // The mask is stretched to the icon's exact size so both bitmaps line up pixel for pixel
        // from the origin.
        mask = Bitmap.createScaledBitmap(mask, icon.getWidth(), icon.getHeight(), true);
        Bitmap result = Bitmap.createBitmap(icon.getWidth(),
                icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon = Bitmap.createScaledBitmap(icon, icon.getWidth(), icon.getHeight(), true);
        Canvas tempCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With opaque pixels, multiply gives icon times mask per channel over 255, e.g. 200 and
        // 128 give about 100, so white mask areas leave icon unchanged and dark ones darken it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // icon is drawn first as the destination, then the mask is blended over it; swapping the
        // order would blend icon onto a transparent bitmap.
        tempCanvas.drawBitmap(icon, 0, 0, null);
        tempCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        view.setImageBitmap(result);
    }
    /**
     * Same composition as makeMaskImage1 but always with Effects_util3, whatever Effects_Choser
     * is, and with a darken blend.
     */
    public void makeMaskImage2(ImageView view, int progress) {

        Bitmap mask = BitmapFactory.decodeResource(getResources(),
                Constants.Effects_util3[progress]);
        mask = Bitmap.createScaledBitmap(mask, icon.getWidth(), icon.getHeight(), true);
        Bitmap result = Bitmap.createBitmap(icon.getWidth(),
                icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon = Bitmap.createScaledBitmap(icon, icon.getWidth(), icon.getHeight(), true);
        Canvas tempCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With opaque pixels, darken keeps the lower value per channel, e.g. icon 200 and mask 128
        // give 128, so the mask can only darken the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        tempCanvas.drawBitmap(icon, 0, 0, null);
        tempCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        view.setImageBitmap(result);
    }


    /**
     * Builds a new bitmap from the source each time; calls alternate between a mirror about the
     * vertical axis and an identity copy, so pressing flip twice shows the unmirrored source
     * again.
     */
    public static Bitmap flip(Bitmap sourceBitmap) {
        Matrix matrix = new Matrix();
        if (frontFliper == 1) {
            frontFliper = 2;
            matrix.preScale(-1, 1);
        } else if (frontFliper == 2) {
            frontFliper = 1;
            matrix.preScale(1, 1);
        }
        // The matrix only scales, so the output has the source's size; filtering smooths the copy.
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), matrix, true);
    }

    /**
     * Thumbnail grid over the same effect table that makeMaskImage1 picks from, or over the sticker
     * table that a sticker dialog places from. A grid position is therefore a valid index into it.
     */
    private static class ImageAdapter2 extends BaseAdapter {
        /**
         * Created once per adapter and reused for every cell.
         */
        private LayoutInflater inflater;
        Context c;
        int images[];

        ImageAdapter2(Context c) {

            inflater = LayoutInflater.from(c);
            this.c = c;
            // For an Effects_Choser outside 1 to 5, images stays null and getCount() throws.
            if (MainActivity.Effects_Choser == 1) {
                images = Constants.Effects_util1;
            } else if (MainActivity.Effects_Choser == 2) {
                images = Constants.Effects_util2;
            } else if (MainActivity.Effects_Choser == 3) {
                images = Constants.Effects_util3;
            } else if (MainActivity.Effects_Choser == 4) {
                images = Constants.Effects_util4;
            } else if (MainActivity.Effects_Choser == 5) {
                images = Constants.Effects_util5;
            }
        }

        /**
         * Runs the first constructor for the inflater and context, then replaces the table, so the
         * passed table always wins.
         */
        ImageAdapter2(Context c, int[] table) {
            this(c);
            images = table;
        }

        @Override
        public int getCount() {

            // The grid shows one cell per table entry.
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            // Nothing is returned; the click handlers use the position as an index into the table.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A new cell is inflated only when the grid has none to recycle; recycled cells keep
            // their holder in the tag, saving the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_grid_image_second1, parent, false);
                holder = new ViewHolder();
                holder.imageView = convertView
                        .findViewById(R.id.image);
                holder.names = convertView.findViewById(R.id.names);
                holder.progressBar = convertView
                        .findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Loads the drawable resource id at this position, sized to fit the cell, with
            // placeholder and error images while loading or on failure.
            Picasso.get().load(images[position])
                    .placeholder(R.drawable.ic_launcher_background)
                    .error(R.drawable.ic_launcher_foreground).fit()
                    .into(holder.imageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onError(Exception e) {

                            // On failure the image is hidden and the progress bar shown instead.
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.imageView.setVisibility(View.INVISIBLE);

                        }

                    });

            return convertView;
        }
    }

    /**
     * Cached child views of one grid cell, stored in its tag.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView names;
        ProgressBar progressBar;
    }

    /**
     * Writes the container as drawn, overlays included, to a fixed Temp.png under SmartyTemp on
     * external storage, then finishes the screen with manStyleClass set to 1.
     */
    public void save_image() {

        ImageContainer.setDrawingCacheEnabled(true);
        // The drawing cache must be enabled first; the bitmap reflects the container's current
        // on-screen state.
        Bitmap bm = ImageContainer.getDrawingCache();
        try {
            file = new File(Environment.getExternalStorageDirectory() + "/SmartyTemp");
            if (!file.exists()) {
                file.mkdirs();
            }
            // A fixed name, so each call overwrites the previous file.
            str = "Temp.png";
            outputFile = new File(file.getAbsolutePath() + "/" + str);
            Log.e("path...", "" + outputFile.getAbsolutePath());
            FileOutputStream fop = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality value is ignored.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fop);
            fop.close();
            // Asks the media scanner to index the new file; the completion callback does nothing.
            MediaScannerConnection.scanFile(Man_Style.this, new String[]{
                    outputFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {
                }
            });
            manStyleClass = 1;
            ImageContainer.setDrawingCacheEnabled(false);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the composed container while a progress dialog is shown. onPreExecute shows the
     * dialog, and onPostExecute dismisses it and closes the screen once the picture is written.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        /**
         * Stays null unless a file or media entry was fully written; onPostExecute uses that to
         * tell success from failure.
         */
        private String resp;
        ProgressDialog progressDialog;
        /**
         * Captured in onPreExecute, so the background work never reads the view.
         */
        Bitmap bitmap;

        @Override
        protected String doInBackground(String... params) {
            // The current time in milliseconds makes each saved name distinct, as "image" followed
            // by the millis.
            Calendar c = Calendar.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "image" + c.getTimeInMillis() + ".jpg");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // Saves into the DCIM collection.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                // insert() returns null on failure. In that case nothing is written, resp stays
                // null, and onPostExecute keeps the screen open.
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream output_stream = null;
                    try {
                        // A failure to open leaves output_stream null, which skips the write and
                        // leaves resp null.
                        output_stream = getContentResolver().openOutputStream(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (output_stream != null) {
                        // Quality 100 is the highest JPEG setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output_stream);

                        try {
                            output_stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // MyWork is started and this screen finished before resp is set.
                        ImageContainer.setDrawingCacheEnabled(false);
                        Intent intent = new Intent(Man_Style.this, MyWork.class);
                        startActivity(intent);
                        Man_Style.this.finish();
                        resp = uri.toString();
                    }
                }
            } else {
                try {
                    // Before Q the picture goes straight into the public Pictures folder, created
                    // if missing.
                    file = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    str = "image" + c.getTimeInMillis() + ".png";
                    outputFile = new File(file.getAbsolutePath() + "/" + str);
                    FileOutputStream fop = new FileOutputStream(outputFile);
                    // PNG on this path, against JPEG on the Q and later path.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fop);
                    fop.close();
                    // Registers the file with the media scanner so galleries can list it.
                    MediaScannerConnection.scanFile(Man_Style.this, new String[]{
                            outputFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    ImageContainer.setDrawingCacheEnabled(false);
                    Intent intent = new Intent(Man_Style.this, MyWork.class);
                    startActivity(intent);
                    Man_Style.this.finish();
                    resp = outputFile.toString();
                } catch (Exception e) {
                    // Any failure, such as the folder being unwritable, leaves resp null and the
                    // screen open.
                    e.printStackTrace();
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed on both outcomes, before the result is checked.
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(Man_Style.this, "Could not save the picture", Toast.LENGTH_SHORT).show();
                return;
            }
            // Marks that the screen closed through a save, in contrast to 0 from the back key.
            manStyleClass = 1;
            Man_Style.this.finish();
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts, so the user cannot press anything while
            // saving.
            progressDialog = ProgressDialog.show(Man_Style.this,
                    "Saving Work", "Wait for seconds...");
            // The container is captured as drawn, overlays included, on the UI thread that draws it.
            ImageContainer.setDrawingCacheEnabled(true);
            bitmap = ImageContainer.getDrawingCache();

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }

    @Override
    public void onBackPressed() {

        // Marks that the screen closed without saving.
        manStyleClass = 0;
        finish();

    }

    /**
     * Sharpens with a 3x3 kernel: centre weight 11, the four edge neighbours -2 each, corners 0.
     */
    public Bitmap sharpenImage(Bitmap src) {

        // The weights add up to 3, the same value that Factor is given below.
        double[][] SharpConfig = new double[][]{{0, -2, 0}, {-2, 11, -2},
                {0, -2, 0}};

        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);

        convMatrix.applyConfig(SharpConfig);

        convMatrix.Factor = 3;

        return ConvolutionMatrix.computeConvolution3x3(src, convMatrix);

    }

}
