/*
 * Shows a scanned page loaded from a temporary PNG, lets the user switch between the original, a
 * magic-color, a gray and a black-and-white rendering, and returns the chosen image to the calling
 * activity. onCreate decodes and scales the file into original, which is also the first
 * finalBitmap. Each mode listener builds its rendering from original on demand, caches it in a
 * field, shows it and makes it the new finalBitmap. The Done listener, or the naming dialog for
 * new documents, passes finalBitmap to Utils.getUri and returns that URI through setResult.
 * onDestroy recycles the bitmaps and deletes the app cache directory.
 */
package com.scanlibrary;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResultActivity extends AppCompatActivity {

    private ImageView scannedImageView;
    private Button doneButton;
    private ImageButton originalButton, MagicColorButton, grayModeButton, bwButton;
    /**
     * Scaled source image. Every filtered rendering is derived from it, and the Original button
     * shows it again.
     */
    private Bitmap original;
    /**
     * Image handed back on Done. It starts as the same object as original, and each mode button or
     * the black-and-white task replaces it.
     */
    private Bitmap finalBitmap;
    /**
     * Cached renderings of original, each null until its mode is first chosen, so later clicks can
     * reuse them without recomputing.
     */
    private Bitmap magicBitmap;
    private Bitmap grayBitmap;
    private Bitmap bwBitmap;
    private static ProgressDialogFragment progressDialogFragment;
    public String sourceActivity;
    public String category;
    public Handler handler = new Handler();
    public ProgressDialog progressDialog;
    public TextView grayLabel, magicLabel, bwLabel, originalLabel;
    public String documentName;
    /**
     * True until the matching mode button has been pressed once; the listeners use it to choose
     * between computing and reusing a rendering.
     */
    public boolean magicFirstClick = true, grayFirstClick = true, bwFirstClick = true;
    public int screenWidth, screenHeight;
    public SeekBar seekBar;
    /**
     * Offset added to each color channel by the seek bar; the listener replaces this starting
     * value on every change.
     */
    public float brightness = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        this.scannedImageView = findViewById(R.id.scannedImage);
        this.originalButton = findViewById(R.id.original);
        this.originalButton.setOnClickListener(new OriginalButtonClickListener());
        this.MagicColorButton = findViewById(R.id.magicColor);
        this.MagicColorButton.setOnClickListener(new MagicColorButtonClickListener());
        this.grayModeButton = findViewById(R.id.grayMode);
        this.grayModeButton.setOnClickListener(new GrayButtonClickListener());
        this.bwButton = findViewById(R.id.BWMode);
        this.bwButton.setOnClickListener(new BWButtonClickListener());
        bwLabel = findViewById(R.id.text_bw);
        magicLabel = findViewById(R.id.text_magic);
        grayLabel = findViewById(R.id.text_gray);
        originalLabel = findViewById(R.id.text_original);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The "activity" and "category" extras steer the Done button; "uri2" names the directory
        // that holds temp_img.png.
        sourceActivity = getIntent().getExtras().getString("activity");
        category = getIntent().getExtras().getString("category");
        String fileDirUri = getIntent().getStringExtra("uri2");

        Bitmap reqBitmap = null;
        try {
            File f = new File(fileDirUri, "temp_img.png"); // Open temp file
            FileInputStream in = new FileInputStream(f);
            // decodeStream yields null for undecodable data, and an IOException leaves reqBitmap
            // null as well, so the scaling below depends on a readable image.
            reqBitmap = BitmapFactory.decodeStream(in); // Reading the file from storage, decoding to bitmap
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fits the image inside the screen width and 110 pixels less than the screen height,
        // keeping its aspect ratio.
        reqBitmap = resizeImageToNewSize(reqBitmap, screenWidth, screenHeight - 110);           // Scaling bitmap to fit the screen
        ByteArrayOutputStream bos = new ByteArrayOutputStream();            // Saving bitmap in memory
        reqBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // Both fields point to the same bitmap at first, so the Original mode is what Done returns
        // until another mode is chosen.
        original = reqBitmap;
        finalBitmap=reqBitmap;
        setScannedImage(reqBitmap);
        doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new DoneButtonClickListener());
        // Only "qb" changes the button label here; every other category keeps the layout's text.
        switch (category) {

            case "qb":
                doneButton.setText("Done");
                break;
        }
        // Marks Original as the selected mode, since its image is the one shown.
        originalButton.setColorFilter(getResources().getColor(R.color.sel_color));
        originalLabel.setTextColor(getResources().getColor(R.color.sel_color));


        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // progress / 2 is integer division before the float assignment, so progress 7
                // gives brightness 3.0 and progress 20 gives 10.0.
                brightness = progress / 2;
                // The adjustment applies only once the black-and-white rendering exists, and it
                // always starts from bwBitmap, so moves do not stack. Only the view changes;
                // finalBitmap stays unchanged.
                if (bwBitmap!=null) {
                    scannedImageView.setImageBitmap(changeBitmapContrastBrightness(bwBitmap, 1, brightness));
                }
                System.out.println("@@@@@@@@@@@@ brightnessprog in seekbar "+brightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    } // END onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();
        // original and finalBitmap can be the same object, and finalBitmap can equal one of the
        // cached renderings.
        if (original != null) {
            original.recycle();
        }
        if (finalBitmap != null) {
            finalBitmap.recycle();
        }
        if (grayBitmap != null) {
            grayBitmap.recycle();
        }
        if (bwBitmap != null) {
            bwBitmap.recycle();
        }

        if (magicBitmap != null) {
            magicBitmap.recycle();
        }
        RelativeLayout rel = findViewById(R.id.rel_main);
        rel.removeAllViewsInLayout();
        // Removes the whole cache directory tree once the screen closes.
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    } // END onDestroy

    /**
     * Returns true as soon as any list entry equals s ignoring case, for example "docs" against
     * "Docs"; an empty list gives false.
     */
    public boolean containsCaseInsensitive(String s, ArrayList<String> l) {
        for (String string : l) {
            if (string.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    } // END containsCaseInsensitive

    public class DoneButtonClickListener implements View.OnClickListener {

        private DoneButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            System.out.println("@@@@@@@@@@@ activity " + sourceActivity);
            // "qb" and "demo" save at once, "doc" saves at once only when launched from "sub" and
            // asks for a name when launched from "main"; any other value does nothing.
            switch (category) {
                case "qb":
                case "demo":
                    progressDialog = ProgressDialog.show(ResultActivity.this, "Please wait", "saving");
                    doneButton.setTextColor(getResources().getColor(R.color.sel_color));
                    handler = new Handler();
                    // The save runs 500 ms later on the main thread, after the progress dialog is
                    // on screen. If another app's task is on top or finalBitmap is null, nothing
                    // is returned and the activity stays open; the dialog is still dismissed.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isApplicationSentToBackground(getApplicationContext())) {
                                if (finalBitmap != null) {
                                    Intent intent = new Intent();
                                    // The caller receives only the string form of the URI that
                                    // Utils.getUri builds from finalBitmap.
                                    intent.putExtra("result_uri", Utils.getUri(ResultActivity.this, finalBitmap).toString());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                            progressDialog.dismiss();
                            doneButton.setTextColor(Color.WHITE);
                        }
                    }, 500);
                    break;
                case "doc":
                    switch (sourceActivity) {
                        case "sub":
                            progressDialog = ProgressDialog.show(ResultActivity.this, "Please wait", "saving");
                            doneButton.setTextColor(getResources().getColor(R.color.sel_color));
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (!isApplicationSentToBackground(getApplicationContext())) {
                                        if (finalBitmap != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result_uri", Utils.getUri(ResultActivity.this, finalBitmap).toString());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                    progressDialog.dismiss();
                                    doneButton.setTextColor(Color.WHITE);
                                }
                            }, 500);


                            break;
                        case "main":
                            showNameDialog();
                            break;
                    }
                    break;
            }
        }
    } // END DoneButtonClickListener

    /**
     * Asks for a document name before returning the image for "doc" requests coming from "main".
     * The dialog cannot be cancelled by tapping outside; it closes only through Ok or Cancel.
     */
    public void showNameDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);

        dialog.setMessage("Name new Document");
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String strDate = dateFormat.format(date);
        System.out.println(strDate);
        final EditText editText = new EditText(this);
        // The default name is "DOC " plus a 19-character day-month-year hours:minutes:seconds
        // stamp, 23 characters in all, which fits the 25-character limit below.
        documentName = "DOC " + strDate;
        editText.setText(documentName);
        editText.setSelectAllOnFocus(true);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(25);
        editText.setFilters(FilterArray);
        // Puts the cursor after the default name, whose full length is within the filter, so the
        // selection index is valid.
        editText.setSelection(documentName.length());
        dialog.setView(editText);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open; each button and the dismiss listener hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                doneButton.setTextColor(getResources().getColor(R.color.sel_color));
                documentName = editText.getText().toString();
                // A name of only spaces is rejected too; trim is used just for this check, and the
                // untrimmed text is what gets saved.
                if(documentName.equalsIgnoreCase("")||documentName.trim().isEmpty())
                {
                    Toast.makeText(ResultActivity.this, "Please save with any name", Toast.LENGTH_SHORT).show();
                    doneButton.setTextColor(Color.WHITE);
                }
                else {

                    // Rejects a name that matches an existing folder name ignoring case. The
                    // comparison uses the untrimmed text, so " Work" and "work" count as
                    // different.
                    if (containsCaseInsensitive(editText.getText().toString(), ScanConstants.folder_names)) {
                        Toast.makeText(ResultActivity.this, "Folder name already exists", Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog = ProgressDialog.show(ResultActivity.this, "Please wait", "saving");
                        handler = new Handler();
                        // Same delayed save as the Done listener, but the chosen name is also
                        // returned under "name".
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if (!isApplicationSentToBackground(getApplicationContext())) {
                                    if (finalBitmap != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("result_uri", Utils.getUri(ResultActivity.this, finalBitmap).toString());
                                        intent.putExtra("name", documentName);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }


                                }
                                progressDialog.dismiss();
                                doneButton.setTextColor(Color.WHITE);
                            }
                        }, 500);


                    }
                }



                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                doneButton.setTextColor(Color.WHITE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            }
        });
        // Runs on every close, including after Ok, so the Done text returns to white even after a
        // rejected name.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                doneButton.setTextColor(Color.WHITE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        dialog.show();

    } // END showNameDialog

    public class OriginalButtonClickListener implements View.OnClickListener {

        private OriginalButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            resetColor();
            originalButton.setColorFilter(getResources().getColor(R.color.sel_color));
            originalLabel.setTextColor(getResources().getColor(R.color.sel_color));
            // Restores the unfiltered image as the result; no rendering is computed.
            finalBitmap = original;
            scannedImageView.setImageBitmap(original);

        }
    } // END OriginalButtonClickListener

    public class MagicColorButtonClickListener implements View.OnClickListener {

        private MagicColorButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            resetColor();
            MagicColorButton.setColorFilter(getResources().getColor(R.color.sel_color));
            magicLabel.setTextColor(getResources().getColor(R.color.sel_color));

            // The first click always computes the magic-color rendering from original; later
            // clicks reuse the cached bitmap unless it is null.
            if (magicFirstClick == true) {
                magicBitmap = ScanActivity.getMagicColorBitmap(original);
                scannedImageView.setImageBitmap(magicBitmap);
                magicFirstClick = false;
            } else {
                if (magicBitmap == null) {
                    magicBitmap = ScanActivity.getMagicColorBitmap(original);
                }
                scannedImageView.setImageBitmap(magicBitmap);
            }
            finalBitmap = magicBitmap;
        }
    } // END MagicColorButtonClickListener

    public class GrayButtonClickListener implements View.OnClickListener {

        private GrayButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            resetColor();
            grayModeButton.setColorFilter(getResources().getColor(R.color.sel_color));
            grayLabel.setTextColor(getResources().getColor(R.color.sel_color));

            // The first click computes the gray rendering from original. Later clicks recompute it
            // only when magicBitmap is null, and otherwise show the cached gray bitmap.
            if (grayFirstClick == true) {
                grayBitmap = ScanActivity.getGrayBitmap(original);
                scannedImageView.setImageBitmap(grayBitmap);
                grayFirstClick = false;
            } else {
                if (magicBitmap == null) {
                    grayBitmap = ScanActivity.getGrayBitmap(original);
                }
                scannedImageView.setImageBitmap(grayBitmap);
            }
            finalBitmap = grayBitmap;
        }

    } // END GrayButtonClickListener

    /**
     * Clears every mode's highlight before a listener marks its own button and label with the
     * selected color.
     */
    public void resetColor() {
        originalButton.setColorFilter(Color.WHITE);
        grayModeButton.setColorFilter(Color.WHITE);
        MagicColorButton.setColorFilter(Color.WHITE);
        bwButton.setColorFilter(Color.WHITE);
        grayLabel.setTextColor(Color.WHITE);
        magicLabel.setTextColor(Color.WHITE);
        bwLabel.setTextColor(Color.WHITE);
        originalLabel.setTextColor(Color.WHITE);

    } // END resetColor

    public class BWButtonClickListener implements View.OnClickListener {

        private BWButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            resetColor();
            bwButton.setColorFilter(getResources().getColor(R.color.sel_color));
            bwLabel.setTextColor(getResources().getColor(R.color.sel_color));

            // Both branches behave the same: show the cached black-and-white image, or start
            // getBWBitmap, which sets finalBitmap only when its delayed task runs.
            if (bwFirstClick == true) {
                if (bwBitmap != null) {
                    scannedImageView.setImageBitmap(bwBitmap);
                    finalBitmap = bwBitmap;
                } else {
                    getBWBitmap();
                }

                bwFirstClick = false;

            } else {
                if (bwBitmap != null) {
                    scannedImageView.setImageBitmap(bwBitmap);
                    finalBitmap = bwBitmap;
                } else {
                    getBWBitmap();
                }
            }

        }

    } // END BWButtonClickListener

    /**
     * Stretches each RGB channel around mid-gray by a factor built from value, pixel by pixel, and
     * keeps alpha.
     */
    public Bitmap createContrast(Bitmap src, double value) {

        // Get the image dimensions
        int width = src.getWidth();
        int height = src.getHeight();

        // Create output bitmap
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());

        // Contrast value should be between -100 and 100.
        value = (100 + value) / 100;
        value *= value;

        int A, R, G, B;

        // Red Color
        double redPixel;

        // Green Color
        double greenPixel;

        // Blue Color
        double bluePixel;

        // Pixel info
        int colorPixel;

        // Read pixels and apply contrast to each pixel's colors RGB
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {

                colorPixel = src.getPixel(x, y);

                A = Color.alpha(colorPixel);

                redPixel = Color.red(colorPixel);
                // With factor 2.25, a channel of 100 maps to about 65.6 and is stored as 65, while
                // 200 maps to about 290.6 and is clamped to 255. A channel of 127.5 would stay
                // fixed.
                redPixel = (((redPixel / 255.0 - 0.5) * value) + 0.5) * 255.0;
                if (redPixel < 0) {
                    R = 0;
                } else if (redPixel > 255) {
                    R = 255;
                } else {
                    R = (int) redPixel;
                }

                greenPixel = Color.green(colorPixel);
                greenPixel = (((greenPixel / 255.0 - 0.5) * value) + 0.5) * 255.0;
                if (greenPixel < 0) {
                    G = 0;
                } else if (greenPixel > 255) {
                    G = 255;
                } else {
                    G = (int) greenPixel;
                }

                bluePixel = Color.blue(colorPixel);
                bluePixel = (((bluePixel / 255.0 - 0.5) * value) + 0.5) * 255.0;
                if (bluePixel < 0) {
                    B = 0;
                } else if (bluePixel > 255) {
                    B = 255;
                } else {
                    B = (int) bluePixel;
                }

                // Apply new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        // Return final image
        return bmOut;

    } // END createContrast

    /**
     * Reduces each pixel to pure white or pure black by its HSV value, the largest of R, G and B
     * divided by 255.
     */
    public Bitmap toBlackAndWhite(Bitmap mBitmap) {
        // The output is always ARGB_8888, whatever the source config.
        Bitmap finalImage = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // color information
        float[] HSV = new float[3];
        // the pixel
        int p = 0;

        for (int x = 0; x < mBitmap.getWidth(); ++x) {
            for (int y = 0; y < mBitmap.getHeight(); ++y) {
                // get pixel color
                p = mBitmap.getPixel(x, y);

                Color.colorToHSV(p, HSV);

                // A pixel becomes white once its brightest channel is at least 128; for example
                // (130, 0, 0) gives a value of about 0.51. Alpha is dropped because WHITE and
                // BLACK are opaque.
                if (HSV[2] > 0.5) {
                    p = Color.WHITE;
                } else {
                    p = Color.BLACK;
                }

                finalImage.setPixel(x, y, p);

            }
        }

        return finalImage;
    }

    /**
     * Scales by the smaller of the width and height ratios so the result fits inside the box and
     * keeps its aspect ratio.
     */
    public Bitmap resizeImageToNewSize(Bitmap originalImage, int newWidth, int newHeight) {

        int originalWidth = originalImage.getWidth();
        int originalHeight = originalImage.getHeight();
        float ratio = 0.0f;

        if (originalHeight != newHeight || originalWidth != newWidth) {

            // A 1000x2000 image fitted to 1080x1000 has ratios 1.08 and 0.5, so 0.5 is chosen and
            // the result is 500x1000.
            if ((float) newWidth / originalWidth < (float) newHeight / originalHeight) {
                ratio = (float) newWidth / originalWidth;
            } else {
                ratio = (float) newHeight / originalHeight;
            }
            // Truncating to int can make a side one pixel short of the box.
            originalHeight = (int) (originalHeight * ratio);
            originalWidth = (int) (originalWidth * ratio);
        }
        // When the size already matches exactly, the ratio step is skipped and the image is scaled
        // to its own size.
        return Bitmap.createScaledBitmap(originalImage, originalWidth, originalHeight, true);
    }

    public void setScannedImage(Bitmap scannedImage) {
        scannedImageView.setImageBitmap(scannedImage);
    } // END setScannedImage

    public void deleteCache(Context context) {
        try {
            // Any exception while deleting is swallowed, so a failed cache deletion never reaches
            // onDestroy.
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    } // END deleteCache

    /**
     * Deletes files and directory trees depth-first, since a directory must be empty before delete
     * succeeds. It stops at the first failed child and returns false, and it returns false for
     * null or a path that does not exist.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    } // END deleteDir

    /**
     * Applies channel = contrast times channel plus brightness to R, G and B with alpha unchanged.
     * The seek bar uses contrast 1, so brightness 10 turns a channel of 100 into 110; ColorMatrix
     * clamps results to 0..255.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap src, float contrast, float brightness) {


        ColorMatrix cmB = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        // A new bitmap of the same size and config is drawn into, so src is left unmodified.
        Bitmap dest = Bitmap.createBitmap(
                src.getWidth(), src.getHeight(), src.getConfig());

        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cmB);
        paint.setColorFilter(cmcf);
        canvas.drawBitmap(src, 0, 0, paint);

        return dest;
    }

    /**
     * Returns true only when the top running task belongs to another package. An empty task list
     * or any exception returns false, which lets the save go ahead.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    } // END isApplicationSentToBackground

    /**
     * Builds the black-and-white rendering as contrast, then threshold, then contrast again, all
     * from original.
     */
    public void getBWBitmap() {
        progressDialog = ProgressDialog.show(this, "", "Applying");
        // The work runs 200 ms later on the main thread, after the "Applying" dialog has been
        // shown. It then shows the result, makes it finalBitmap and dismisses the dialog.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                bwBitmap = createContrast(original, 50);
                // The second contrast pass works on a pure black-and-white image, so it only
                // yields 0 or 255 and leaves the pixels black and white.
                bwBitmap = toBlackAndWhite(bwBitmap);
                bwBitmap = createContrast(bwBitmap, 50);
                scannedImageView.setImageBitmap(bwBitmap);
                finalBitmap=bwBitmap;
                progressDialog.dismiss();
            }
        }, 200);
    }

} // END ResultActivity
