/*
 * Lets the user make a signature and place it on a page image, then returns the composed page. A
 * signature can be drawn on a DoodleCanvas, picked from the gallery or taken with the camera. It
 * lands in currentBitmap, where it can be cropped with CropImageView or erased with EraserView. It
 * is then stored as a PNG blob through DataBaseClass and shown on the page as a movable
 * StickerView1 inside signatureLayout. Stored signatures are reloaded into a strip of thumbnails
 * after each save or delete. Panels are switched by visibility, and most actions run after a short
 * Handler delay so that a highlight color shows first.
 */
package com.dalladex.docscanner;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Views and shared bitmaps are fields because the listeners built in onCreate and the helper
 * methods below all read and write them.
 */
public class DigitalSignatureActivity extends AppCompatActivity {


    public RelativeLayout signatureLayout, canvasLayout, mainEditLayout, signaturePanel, mainCanvasLayout, rootLayout, cropLayout, eraseLayout;
    public DoodleCanvas doodleCanvas;
    public ImageButton cropButton, eraseButton, backButton, doneEraserButton;
    public TextView signatureText, importGalleryText, captureCameraText, createSignatureText;
    public SeekBar strokeSeekBar;
    public ImageButton[] signatureButtons;
    public ImageButton addSignatureButton, doneButton;
    public ImageView imageView, previewImageView;
    public RelativeLayout editLayout;
    /**
     * Main-thread handler for the delayed steps. Several listeners replace it with a new Handler
     * before posting, while undo, redo and background color post on whichever instance is current.
     */
    public Handler handler = new Handler();
    public ProgressDialog progressDialog;
    /**
     * Working signature image. The canvas capture, gallery, camera, crop and eraser steps set it,
     * and crop, erase and save read it, so crop and erase need it non-null.
     */
    public Bitmap currentBitmap;
    public DisplayMetrics metrics;
    /**
     * screenHeight is the display height less 115 dp, set in onCreate. Both values are used as
     * bounds for resizeImageToNewSize.
     */
    public int screenWidth, screenHeight;
    public TextView resetText, doneCanvasText, doneText, doneSignatureText;
    public LinearLayout signatureScrollContainer;
    public HorizontalScrollView signatureScrollView;
    /**
     * Reopened from getAllSignatures on every reload and closed right after the rows are decoded.
     */
    public Cursor signatureCursor;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int IMAGE_GALLERY_REQUEST = 2;
    private Uri selectedImageUri = null;
    public DataBaseClass dataBase;
    public int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Decoded stored signatures in cursor order. The position in this list is the tag of each
     * strip button, so clicks and long clicks index into it.
     */
    public ArrayList<Bitmap> signatureBitmaps = new ArrayList<>();
    /**
     * Row ids from getAllValues, reloaded after every renumbering pass.
     */
    public ArrayList<Integer> signatureIds = new ArrayList<Integer>();
    /**
     * Content URI of the file the camera app writes to. onSaveInstanceState keeps it so that
     * onActivityResult can still read it if the activity is recreated while the camera is open.
     */
    public Uri picUri = null;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    public Bitmap signatureBitmap;
    public ImageButton autoEraserButton, eraserButton, zoomButton, undoButton, redoButton, repairButton, bgColorButton;
    public TextView autoEraseText, eraserText, zoomText, repairText, bgColorText, undoText, redoText, doneEraserText;
    public EraserView eraserView;
    /**
     * Static fields are shared by every instance of the activity, not owned by one.
     */
    public static RelativeLayout mainLayout;
    public static RelativeLayout threshold_layout, smoothness_layout;
    public static LinearLayout brush_offset_layout;
    public static SeekBar seek_brush, seek_offset, seek_threshold, seek_smooth;
    public boolean bgTransparent = false;
    /**
     * After any of the four tool buttons or the erase button is tapped, exactly one of these four
     * flags is true.
     */
    public static boolean AutoEraser = false;
    public static boolean EraserEnabled = true;
    public static boolean RepairEnabled = false;
    public static boolean ZoomEnabled = false;
    public CropImageView cropImageView;
    public Button rotateButton, doneCropButton;
    public Snackbar permissionSnackbar;
    /**
     * Sticker currently in edit mode. A signature chosen or saved later replaces this sticker's
     * bitmap instead of adding a new sticker.
     */
    private StickerView1 mCurrentView;
    /**
     * Stickers on the page. Both callers of addStickerView call it only when this list is empty,
     * so it holds at most one view.
     */
    private ArrayList<View> mViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_digital_signature);

        strokeSeekBar = findViewById(R.id.seekbar);
        HorizontalScrollView colorScrollView = findViewById(R.id.color_scrollview);
        canvasLayout = findViewById(R.id.rel_canvas);
        imageView = findViewById(R.id.imageview);
        previewImageView = findViewById(R.id.imageview1);
        editLayout = findViewById(R.id.rel_edit);
        signatureLayout = findViewById(R.id.rel_sig);
        mainEditLayout = findViewById(R.id.rel1);
        cropButton = findViewById(R.id.crop);
        eraseButton = findViewById(R.id.erase);
        doneButton = findViewById(R.id.done);
        doneSignatureText = findViewById(R.id.done_sig);
        TextView cropText = findViewById(R.id.text_crop);
        TextView eraseText = findViewById(R.id.text_erase);
        doneText = findViewById(R.id.text_done);
        resetText = findViewById(R.id.reset);
        doneCanvasText = findViewById(R.id.done_canvas);
        eraseLayout = findViewById(R.id.rel_erase);
        rootLayout = findViewById(R.id.rootLayout);

        RelativeLayout addSigLayout = findViewById(R.id.rel_addSig);
        signatureText = findViewById(R.id.text_sig);
        addSignatureButton = findViewById(R.id.addSig);
        signatureScrollView = findViewById(R.id.scrollview);
        signatureScrollContainer = findViewById(R.id.linear_scrollview);
        mainCanvasLayout = findViewById(R.id.rel_maincanvas);
        backButton = findViewById(R.id.back);
        createSignatureText = findViewById(R.id.create_signature);
        importGalleryText = findViewById(R.id.import_gallery);
        captureCameraText = findViewById(R.id.capture_camera);
        signaturePanel = findViewById(R.id.rel_signature);
        cropImageView = findViewById(R.id.CropImageView);
        cropLayout = findViewById(R.id.Crop_Activity);
        rotateButton = findViewById(R.id.rotate_crop);
        doneCropButton = findViewById(R.id.done_crop);
        mainLayout = findViewById(R.id.main_layout);
        autoEraserButton = findViewById(R.id.auto_eraser);
        eraserButton = findViewById(R.id.eraser);
        repairButton = findViewById(R.id.repair);
        zoomButton = findViewById(R.id.zoom);
        bgColorButton = findViewById(R.id.bg_color);
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        doneEraserButton = findViewById(R.id.done_eraser);
        autoEraseText = findViewById(R.id.auto_erase_text);
        eraserText = findViewById(R.id.eraser_text);
        zoomText = findViewById(R.id.zoom_text);
        repairText = findViewById(R.id.repair_text);
        bgColorText = findViewById(R.id.bg_color_text);
        undoText = findViewById(R.id.undo_text);
        redoText = findViewById(R.id.redo_text);
        doneEraserText = findViewById(R.id.done_eraser_text);
        brush_offset_layout = findViewById(R.id.brush_offset_layout);
        threshold_layout = findViewById(R.id.threshold_layout);
        smoothness_layout = findViewById(R.id.smoothness_layout);
        seek_brush = findViewById(R.id.seek_brush);
        seek_offset = findViewById(R.id.seek_offset);
        seek_threshold = findViewById(R.id.seek_threshold);
        seek_smooth = findViewById(R.id.seek_smoothness);

        // Installs a VM policy that detects nothing, replacing any policy set earlier, so VM
        // policy violations such as exposing a file URI are not flagged.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Leaves room for the toolbars. For example, a 1920 px tall screen at density 3 gives 1920
        // - 345 = 1575.
        screenHeight = (int) (screenHeight - (metrics.density * 115));

        mViews = new ArrayList<>();

        dataBase = new DataBaseClass(DigitalSignatureActivity.this);
        // The database opened here stays open for the activity's whole life and is closed in
        // onDestroy.
        dataBase.Open();

        signatureIds = dataBase.getAllValues();
        System.out.println("@@@@@@@@@@@@@@ numbers before " + signatureIds);
        // Renumbers the stored ids to 0, 1, 2, ... in cursor order, so that each id is the strip
        // index that deleteSig receives, then reloads the ids so the list reflects the updated
        // rows. The same block runs again after a save and after a delete.
        if (signatureIds.size() > 0) {
            int count1 = 0;
            int delID = 0;
            for (int i = 0; i < signatureIds.size(); i++) {
                delID = signatureIds.get(i);
                count1 = i;
                dataBase.updateValues(delID, count1);
                System.out.println("@@@@@@@@@@@@@@@ name " + delID);
                System.out.println("@@@@@@@@@@@@@@@ name1 " + count1);

            }
            signatureIds.clear();
            signatureIds = dataBase.getAllValues();
            System.out.println("@@@@@@@@@@@@@@ numbers after " + signatureIds);
        } else {
            // With no stored signatures, the add-signature panel opens at once and its button is
            // highlighted.
            addSignatureButton.setColorFilter(getResources().getColor(R.color.sel_color));
            signatureText.setTextColor(getResources().getColor(R.color.sel_color));
            signaturePanel.setVisibility(View.VISIBLE);
        }

        signatureCursor = dataBase.getAllSignatures();

        // The first column of each row is a PNG blob, decoded into signatureBitmaps in cursor
        // order.
        if (signatureCursor != null && signatureCursor.getCount() > 0) {
            byte[] byteArray = new byte[0];
            signatureScrollView.setVisibility(View.VISIBLE);
            while (signatureCursor.moveToNext()) {
                try {
                    byteArray = signatureCursor.getBlob(0);
                } catch (Exception e) {
                    System.out.println("@@@@@@@@@@@@ exception " + e.getMessage());
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                signatureBitmaps.add(bitmap);
            }
            System.out.println("@@@@@@@@@@@@@@ sig_arrayList " + signatureBitmaps);
            // Both are emptied first because createSignatureLayout adds the container back into
            // the scroll view. A HorizontalScrollView holds one child, and adding a view that
            // still has a parent throws IllegalStateException.
            signatureScrollContainer.removeAllViews();
            signatureScrollView.removeAllViews();

            createSignatureLayout();

        } else {
            signatureScrollView.setVisibility(View.INVISIBLE);
        }
        signatureCursor.close();

        // The page bitmap from SubFolderActivity sizes signatureLayout and the preview, so the
        // final capture of signatureLayout has the page's pixel size. sel_bitmap must be set
        // before this activity is created.
        signatureLayout.getLayoutParams().width = SubFolderActivity.sel_bitmap.getWidth();
        signatureLayout.getLayoutParams().height = SubFolderActivity.sel_bitmap.getHeight();

        previewImageView.getLayoutParams().width = SubFolderActivity.sel_bitmap.getWidth();
        previewImageView.getLayoutParams().height = SubFolderActivity.sel_bitmap.getHeight();
        previewImageView.setImageBitmap(SubFolderActivity.sel_bitmap);

        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The bar's progress is used directly as the stroke width. Reset puts it back to
                // 8.
                doodleCanvas.setStrokeWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        backButton.setOnClickListener(view -> showBackpressdialogbox());

        // Each tap builds a fresh DoodleCanvas, so strokes from an earlier drawing are dropped.
        createSignatureText.setOnClickListener(view -> {
            addSignatureButton.setColorFilter(getResources().getColor(R.color.white));
            signatureText.setTextColor(getResources().getColor(R.color.white));
            signaturePanel.setVisibility(View.INVISIBLE);
            editLayout.setVisibility(View.INVISIBLE);
            mainCanvasLayout.setVisibility(View.VISIBLE);
            doodleCanvas = new DoodleCanvas(DigitalSignatureActivity.this);
            canvasLayout.removeAllViews();
            canvasLayout.addView(doodleCanvas);
        });

        importGalleryText.setOnClickListener(view -> {
            signaturePanel.setVisibility(View.INVISIBLE);
            addSignatureButton.setColorFilter(getResources().getColor(R.color.white));
            signatureText.setTextColor(getResources().getColor(R.color.white));
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Asks for any image type. The pick comes back to onActivityResult under
            // IMAGE_GALLERY_REQUEST.
            intent.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_GALLERY_REQUEST);
        });

        captureCameraText.setOnClickListener(view -> {
            signaturePanel.setVisibility(View.INVISIBLE);
            addSignatureButton.setColorFilter(getResources().getColor(R.color.white));
            signatureText.setTextColor(getResources().getColor(R.color.white));
            // At KITKAT and below the camera starts without an output file. Above it, the camera
            // opens only when permission is already granted. Otherwise permission is requested and
            // the user has to tap again, because the permission callback does not open the camera.
            if (sdkVersion <= Build.VERSION_CODES.KITKAT)
                Camera();
            else if (checkCamerapermission())
                openCamera();
        });

        addSignatureButton.setOnClickListener(view -> {
            // Highlights the add button while the source panel is open. Each source choice turns
            // it back to white.
            addSignatureButton.setColorFilter(getResources().getColor(R.color.sel_color));
            signatureText.setTextColor(getResources().getColor(R.color.sel_color));
            signaturePanel.setVisibility(View.VISIBLE);
        });

        resetText.setOnClickListener(view -> {
            resetText.setTextColor(getResources().getColor(R.color.sel_color));
            // Putting the bar back to 8 also resets the stroke width through its listener, if the
            // value changed.
            strokeSeekBar.setProgress(8);
            doodleCanvas = new DoodleCanvas(DigitalSignatureActivity.this);
            canvasLayout.removeAllViews();
            canvasLayout.addView(doodleCanvas);
            handler = new Handler();
            // Restores the label color after 250 ms so the tap shows as a short flash.
            handler.postDelayed(() -> resetText.setTextColor(getResources().getColor(R.color.white)), 250);
        });

        doneCanvasText.setOnClickListener(view -> {
            doneCanvasText.setTextColor(getResources().getColor(R.color.sel_color));
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pipeline is: capture the canvas view, turn near-white pixels
                        // transparent, then crop to what remains. When TrimBitmap finds no nonzero
                        // pixel it throws, and the catch shows the toast instead of opening the
                        // edit panel.
                        currentBitmap = getScreenShot(canvasLayout);
                        currentBitmap = removetextBg(currentBitmap, 0xFFFFFF);
                        currentBitmap = TrimBitmap(currentBitmap);
                        editLayout.setVisibility(View.VISIBLE);
                        mainCanvasLayout.setVisibility(View.INVISIBLE);
                        imageView.setImageBitmap(currentBitmap);
                        doneCanvasText.setTextColor(getResources().getColor(R.color.white));
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please take proper signature", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        doneCanvasText.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }, 100);
        });

        doneButton.setOnClickListener(view -> {
            // The dialog is dismissed at the end of the delayed block, which does the capture,
            // storage and strip rebuild.
            progressDialog = ProgressDialog.show(DigitalSignatureActivity.this, "", "processing");
            doneButton.setColorFilter(getResources().getColor(R.color.sel_color));
            doneText.setTextColor(getResources().getColor(R.color.sel_color));

            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Captures imageView as drawn, not the bitmap it holds, so the stored image
                    // has the view's size.
                    currentBitmap = getScreenShot(imageView);
                    if (currentBitmap != null) {
                        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                        // Fits the image into half the screen box with its aspect ratio kept. For
                        // example, a 1080 by 1575 box gives 540 by 787, and an 800 by 400 capture
                        // becomes 540 by 270.
                        currentBitmap = resizeImageToNewSize(currentBitmap, screenWidth / 2, screenHeight / 2);
                        // PNG is lossless, so the quality argument 75 has no effect on the stored
                        // bytes.
                        currentBitmap.compress(Bitmap.CompressFormat.PNG, 75, outputstream);
                        byte[] array1 = outputstream.toByteArray();
                        if (array1 != null) {
                            dataBase.insertSignature(array1);
                            System.out.println("@@@@@@@@@@@@@@ byte array not null");
                        } else {
                            System.out.println("@@@@@@@@@@@@@@ byte array null");
                        }
                    }
                    // Renumbers again so the new row gets the next index and the strip tags still
                    // match the ids.
                    signatureIds.clear();
                    signatureIds = dataBase.getAllValues();
                    System.out.println("@@@@@@@@@@@@@@ numbers before " + signatureIds);
                    if (signatureIds.size() > 0) {
                        int count1 = 0;
                        int delID = 0;
                        for (int i = 0; i < signatureIds.size(); i++) {
                            delID = signatureIds.get(i);
                            count1 = i;
                            dataBase.updateValues(delID, count1);
                            System.out.println("@@@@@@@@@@@@@@@ name " + delID);
                            System.out.println("@@@@@@@@@@@@@@@ name1 " + count1);

                        }
                        signatureIds.clear();
                        signatureIds = dataBase.getAllValues();
                        System.out.println("@@@@@@@@@@@@@@ numbers after " + signatureIds);
                    }
                    signatureCursor = dataBase.getAllSignatures();
                    if (signatureCursor != null && signatureCursor.getCount() > 0) {
                        byte[] byteArray = new byte[0];
                        // Clearing the list first keeps it from holding the old signatures twice
                        // after the reload.
                        signatureBitmaps.clear();
                        signatureScrollView.setVisibility(View.VISIBLE);

                        while (signatureCursor.moveToNext()) {
                            try {
                                byteArray = signatureCursor.getBlob(0);
                            } catch (Exception e) {
                                System.out.println("@@@@@@@@@@@@ exception " + e.getMessage());
                            }
                            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                            signatureBitmaps.add(bitmap);
                        }
                        System.out.println("@@@@@@@@@@@@@@ sig_arrayList " + signatureBitmaps);
                        signatureScrollContainer.removeAllViews();
                        signatureScrollView.removeAllViews();
                        createSignatureLayout();

                    } else {
                        signatureScrollView.setVisibility(View.INVISIBLE);
                    }
                    signatureCursor.close();

                    editLayout.setVisibility(View.INVISIBLE);
                    mainEditLayout.setVisibility(View.VISIBLE);
                    // Puts the saved signature on the page, replacing the bitmap of the sticker in
                    // edit mode if one exists.
                    if (mViews.size() > 0) {
                        mCurrentView.updateBitmap(currentBitmap);
                    } else {
                        addStickerView(currentBitmap);
                    }
                    doneButton.setColorFilter(getResources().getColor(R.color.white));
                    doneText.setTextColor(getResources().getColor(R.color.white));
                    progressDialog.dismiss();

                }
            }, 1000);
        });

        cropButton.setOnClickListener(view -> {
            cropLayout.setVisibility(View.VISIBLE);

            // Sizes the crop view to the bitmap plus 20 px so the crop handles fit around the
            // image edges.
            cropImageView.getLayoutParams().width = (currentBitmap.getWidth() + 20);
            cropImageView.getLayoutParams().height = (currentBitmap.getHeight() + 20);
            cropImageView.setImageBitmap(currentBitmap);
            cropImageView.setAutoZoomEnabled(false);
            // Starts with a 2:1 crop window, but setFixedAspectRatio(false) lets the user drag it
            // to any shape.
            cropImageView.setAspectRatio(2, 1);
            cropImageView.setFixedAspectRatio(false);
        });

        rotateButton.setOnClickListener(view -> {
            rotateButton.setTextColor(getResources().getColor(R.color.sel_color));
            handler = new Handler();
            handler.postDelayed(() -> {
                // Turns the image a quarter turn. The 150 ms delay lets the highlight show first.
                cropImageView.rotateImage(90);
                rotateButton.setTextColor(getResources().getColor(R.color.white));
            }, 150);
        });

        doneCropButton.setOnClickListener(view -> {
            doneCropButton.setTextColor(getResources().getColor(R.color.sel_color));
            handler = new Handler();
            handler.postDelayed(() -> {
                // Replaces the working image with the cropped area, and imageView shows it at
                // once.
                currentBitmap = cropImageView.getCroppedImage();
                imageView.setImageBitmap(currentBitmap);
                cropLayout.setVisibility(View.INVISIBLE);
                doneCropButton.setTextColor(getResources().getColor(R.color.white));

            }, 200);
        });

        eraseButton.setOnClickListener(view -> {
            // Opens the eraser panel in zoom mode with every other tool unhighlighted.
            eraseLayout.setVisibility(View.VISIBLE);
            // A new EraserView is built from currentBitmap each time and replaces any earlier one in
            // rootLayout.
            eraserView = new EraserView(DigitalSignatureActivity.this, currentBitmap);
            rootLayout.removeAllViews();
            rootLayout.addView(eraserView);
            zoomButton.setColorFilter(getResources().getColor(R.color.sel_color));
            zoomText.setTextColor(getResources().getColor(R.color.sel_color));

            autoEraserButton.setColorFilter(getResources().getColor(R.color.white));
            autoEraseText.setTextColor(getResources().getColor(R.color.white));

            eraserButton.setColorFilter(getResources().getColor(R.color.white));
            eraserText.setTextColor(getResources().getColor(R.color.white));

            repairButton.setColorFilter(getResources().getColor(R.color.white));
            repairText.setTextColor(getResources().getColor(R.color.white));

            AutoEraser = false;
            EraserEnabled = false;
            RepairEnabled = false;
            ZoomEnabled = true;
            eraserView.UpdateCategoryBrush(false, false);
            threshold_layout.setVisibility(View.INVISIBLE);
            brush_offset_layout.setVisibility(View.INVISIBLE);
            smoothness_layout.setVisibility(View.INVISIBLE);

            // Puts the sliders back to their defaults. setProgress fires the listeners below only
            // when the value changes, so the EraserView gets the defaults only when they differ
            // from the bars' current values.
            seek_brush.setProgress(30);
            seek_offset.setProgress(100);
            seek_smooth.setProgress(15);
            seek_threshold.setProgress(20);
        });

        undoButton.setOnClickListener(view -> {
            undoButton.setColorFilter(getResources().getColor(R.color.sel_color));
            undoText.setTextColor(getResources().getColor(R.color.sel_color));

            // Asks the current EraserView to step back. The button highlight is cleared 300 ms
            // later on the shared handler.
            eraserView.undo();
            handler.postDelayed(() -> {
                undoButton.setColorFilter(getResources().getColor(R.color.white));
                undoText.setTextColor(getResources().getColor(R.color.white));

            }, 300);
        });

        redoButton.setOnClickListener(view -> {
            redoButton.setColorFilter(getResources().getColor(R.color.sel_color));
            redoText.setTextColor(getResources().getColor(R.color.sel_color));
            eraserView.redo();

            handler.postDelayed(() -> {
                redoButton.setColorFilter(getResources().getColor(R.color.white));
                redoText.setTextColor(getResources().getColor(R.color.white));
            }, 300);
        });

        autoEraserButton.setOnClickListener(view -> {
            resetColor();
            // Auto-erase uses mode 2 and shows the threshold and offset sliders.
            autoEraserButton.setColorFilter(getResources().getColor(R.color.sel_color));
            autoEraseText.setTextColor(getResources().getColor(R.color.sel_color));
            AutoEraser = true;
            EraserEnabled = false;
            RepairEnabled = false;
            ZoomEnabled = false;
            // The numbers passed to setMode pair with the tools: 0 for eraser, 1 for repair, 2 for
            // auto-erase. Zoom only turns the brush off through UpdateCategoryBrush.
            eraserView.setMode(2);
            eraserView.UpdateCategoryBrush(false, true);
            threshold_layout.setVisibility(View.VISIBLE);
            brush_offset_layout.setVisibility(View.VISIBLE);
            smoothness_layout.setVisibility(View.INVISIBLE);
        });

        eraserButton.setOnClickListener(view -> {
            resetColor();
            eraserButton.setColorFilter(getResources().getColor(R.color.sel_color));
            eraserText.setTextColor(getResources().getColor(R.color.sel_color));
            AutoEraser = false;
            EraserEnabled = true;
            RepairEnabled = false;
            ZoomEnabled = false;
            // Manual eraser mode shows the offset and smoothness sliders but not threshold.
            eraserView.setMode(0);
            eraserView.UpdateCategoryBrush(true, false);
            threshold_layout.setVisibility(View.INVISIBLE);
            brush_offset_layout.setVisibility(View.VISIBLE);
            smoothness_layout.setVisibility(View.VISIBLE);
        });

        repairButton.setOnClickListener(view -> {
            resetColor();
            repairButton.setColorFilter(getResources().getColor(R.color.sel_color));
            repairText.setTextColor(getResources().getColor(R.color.sel_color));
            AutoEraser = false;
            EraserEnabled = false;
            RepairEnabled = true;
            ZoomEnabled = false;
            // Repair mode shows only the offset slider.
            eraserView.setMode(1);
            eraserView.UpdateCategoryBrush(true, false);
            threshold_layout.setVisibility(View.INVISIBLE);
            brush_offset_layout.setVisibility(View.VISIBLE);
            smoothness_layout.setVisibility(View.INVISIBLE);
        });

        zoomButton.setOnClickListener(view -> {
            resetColor();
            zoomButton.setColorFilter(getResources().getColor(R.color.sel_color));
            zoomText.setTextColor(getResources().getColor(R.color.sel_color));
            AutoEraser = false;
            EraserEnabled = false;
            RepairEnabled = false;
            ZoomEnabled = true;
            // Zoom does not call setMode. It only turns both brush options off, so the last mode
            // stays set on the view.
            eraserView.UpdateCategoryBrush(false, false);
            threshold_layout.setVisibility(View.INVISIBLE);
            brush_offset_layout.setVisibility(View.INVISIBLE);
            smoothness_layout.setVisibility(View.INVISIBLE);
        });

        bgColorButton.setOnClickListener(view -> {
            bgColorText.setTextColor(getResources().getColor(R.color.sel_color));
            handler.postDelayed(() -> bgColorText.setTextColor(getResources().getColor(R.color.white)), 300);
            // Switches the preview background between two drawables. bgTransparent records which
            // one is shown and which icon the button carries.
            if (!bgTransparent) {
                bgTransparent = true;
                bgColorButton.setImageResource(R.drawable.trans_icon1);
                mainLayout.setBackgroundResource(R.drawable.transparent_2);
            } else {
                bgTransparent = false;
                bgColorButton.setImageResource(R.drawable.trans_icon2);
                mainLayout.setBackgroundResource(R.drawable.transparent);
            }

        });

        doneEraserButton.setOnClickListener(view -> {
            progressDialog = ProgressDialog.show(DigitalSignatureActivity.this, "", "processing");
            doneEraserButton.setColorFilter(getResources().getColor(R.color.sel_color));
            doneEraserText.setTextColor(getResources().getColor(R.color.sel_color));

            autoEraserButton.setColorFilter(getResources().getColor(R.color.white));
            autoEraseText.setTextColor(getResources().getColor(R.color.white));

            eraserButton.setColorFilter(getResources().getColor(R.color.white));
            eraserText.setTextColor(getResources().getColor(R.color.white));

            repairButton.setColorFilter(getResources().getColor(R.color.white));
            repairText.setTextColor(getResources().getColor(R.color.white));

            // Sets eraser mode with no brush before the capture that runs 200 ms later.
            eraserView.setMode(0);
            eraserView.UpdateCategoryBrush(false, false);
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Captures the layout that holds the EraserView and trims it to its nonzero
                    // pixels. The result becomes the working image in imageView.
                    currentBitmap = getScreenShot(rootLayout);
                    currentBitmap = TrimBitmap(currentBitmap);
                    imageView.setImageBitmap(currentBitmap);
                    eraseLayout.setVisibility(View.INVISIBLE);
                    doneEraserButton.setColorFilter(getResources().getColor(R.color.white));
                    doneEraserText.setTextColor(getResources().getColor(R.color.white));
                    progressDialog.dismiss();
                }
            }, 200);
        });

        // The option sliders start hidden and appear only when a tool that uses them is selected.
        threshold_layout.setVisibility(View.INVISIBLE);
        brush_offset_layout.setVisibility(View.INVISIBLE);
        smoothness_layout.setVisibility(View.INVISIBLE);


        seek_brush.setMax(100);
        seek_brush.setProgress(30);
        seek_brush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Maps 0..100 to a stroke width of 8..108, so the brush never drops below 8.
                eraserView.setPaintStrokeWidth(progress + 8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seek_offset.setMax(200);
        seek_offset.setProgress(100);
        seek_offset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The progress value 0..200 is passed as is. It starts at 100.
                eraserView.OffsetDistance(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seek_threshold.setMax(50);
        seek_threshold.setProgress(20);
        seek_threshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The threshold 0..50 is passed unchanged. It starts at 20.
                eraserView.sethresoldSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seek_smooth.setMax(40);
        seek_smooth.setProgress(15);
        seek_smooth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Maps 0..40 to a smoothness of 2..42.
                eraserView.setSmoothness(progress + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        doneSignatureText.setOnClickListener(view -> {
            progressDialog = ProgressDialog.show(DigitalSignatureActivity.this, "Please wait", "saving");
            doneSignatureText.setTextColor(getResources().getColor(R.color.sel_color));
            // Takes the sticker out of edit mode before the capture, so the page is captured with
            // the sticker not in edit mode.
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Captures the whole page area with the sticker drawn on it, at the size set
                    // from sel_bitmap.
                    signatureBitmap = getScreenShot(signatureLayout);
                    String uri = saveToInternalStorage(signatureBitmap);
                    Intent resultIntent = new Intent();
                    // The extra carries the directory path returned by saveToInternalStorage, not
                    // the file path. The file inside it is always named temp_img.png.
                    resultIntent.putExtra("uri1", uri);
                    setResult(RESULT_OK, resultIntent);
                    progressDialog.dismiss();
                    doneSignatureText.setTextColor(getResources().getColor(R.color.uicolor));
                    finish();
                }
            }, 1000);
        });

    }

    private void addStickerView(Bitmap bitmap) {
        // Creates a sticker that holds the bitmap, wires its delete, edit and bring-to-top
        // callbacks, adds it to signatureLayout and mViews, and makes it the current edit target.
        final StickerView1 stickerView = new StickerView1(getApplicationContext());
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removing it from mViews lets the next saved or chosen signature create a new
                // sticker.
                mViews.remove(stickerView);
                signatureLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView1 view) {
                // Moves edit mode from the old current sticker to the one being edited, so only
                // one is in edit mode at a time.
                mCurrentView.setInEdit(false);
                mCurrentView = view;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView1 view) {
                // Moves the sticker to the end of mViews unless it is already last. Only the list
                // order changes here.
                int position = mViews.indexOf(view);
                if (position == mViews.size() - 1) {
                    return;
                }
                // Moves the sticker to the end of the list
                StickerView1 topView = (StickerView1) mViews.remove(position);
                mViews.add(mViews.size(), topView);
            }
        });
        // The sticker fills signatureLayout, so its drawing area is the whole page.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        signatureLayout.addView(stickerView, params);
        signatureLayout.setGravity(Gravity.CENTER);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Clears edit mode on the previous sticker, if there is one, before marking the new one.
     */
    private void setCurrentEdit(StickerView1 stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Writes the bitmap as a lossless PNG to a private app directory and returns that directory's
     * absolute path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        // getDir creates the directory if needed. It is private to the app and sits under the app
        // data folder with an "app_" prefix.
        File directory = cw.getDir("DocScanner", Context.MODE_PRIVATE);

        // The fixed name means each save overwrites the previous result.
        File mypath = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return directory.getAbsolutePath();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // picUri has to survive recreation, because onActivityResult reads it after the camera
        // returns.
        outState.putParcelable("picUri", picUri);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
    }

    public void Camera() {
        // With no EXTRA_OUTPUT, the camera app returns at most a small bitmap in the result's
        // "data" extra. The KITKAT branch of onActivityResult reads that extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    private boolean checkCamerapermission() {
        // Returns true below Android M, where permissions are granted at install. Otherwise it
        // returns false and starts a request when the camera permission is missing.
        boolean flag = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            }
        }
        return flag;
    }

    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can handle the capture intent.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File pictureFile = null;
            try {
                pictureFile = createImageFile();
                System.out.println("#### photoFile " + pictureFile);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (pictureFile != null) {
                // The authority string must match a FileProvider declared for the app. The content
                // URI lets the camera app write into the app's file.
                picUri = FileProvider.getUriForFile(this, "com.dalladex.docscanner", pictureFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);

            }
        }
    }



    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the app's external Pictures directory, which needs no storage permission.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("############## res " + resultCode + " req " + requestCode);

        // Gallery picks are read from the returned URI, resized to fit the screen box, and
        // rejected if 10 px or smaller on either side.
        if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {

            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            InputStream imageStream = null;
            try {
                try {
                    imageStream = getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If the stream could not be opened it is null, and closing it throws, so the catch
                // below shows "Incompatible image", as it does for any image that cannot be
                // decoded.
                currentBitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                // For example, a 4000 by 3000 photo in a 1080 by 1575 box scales by the smaller
                // factor 0.27 to 1080 by 810. A null decode makes getWidth throw in
                // resizeImageToNewSize, and the outer catch shows "Incompatible image".
                currentBitmap = resizeImageToNewSize(currentBitmap, screenWidth, screenHeight);
                if (currentBitmap == null || currentBitmap.getWidth() <= 10 || currentBitmap.getHeight() <= 10) {
                    Toast.makeText(this, "Please take proper image", Toast.LENGTH_SHORT).show();
                } else {
                    imageView.setImageBitmap(currentBitmap);
                    editLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Toast.makeText(DigitalSignatureActivity.this, "Incompatible image", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            // Above KITKAT the full-size photo is read back from the file at picUri, not from the
            // returned intent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                Uri selectedImageUri = picUri;
                System.out.println("#### selectedImageUri " + picUri);
                if (selectedImageUri != null) {
                    InputStream inputStream = null;
                    try {
                        try {
                            inputStream = getContentResolver().openInputStream(selectedImageUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        currentBitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        currentBitmap = resizeImageToNewSize(currentBitmap, screenWidth, screenHeight);
                        if (currentBitmap == null || currentBitmap.getWidth() <= 10 || currentBitmap.getHeight() <= 10) {
                            Toast.makeText(this, "Please capture proper image", Toast.LENGTH_SHORT).show();
                        } else {
                            imageView.setImageBitmap(currentBitmap);
                            editLayout.setVisibility(View.VISIBLE);
                        }
                        // Returning here skips the "Incompatible image" toast below. An exception
                        // instead hides the crop panel and falls through to it, and so does a null
                        // picUri.
                        return;
                    } catch (Exception e) {
                        cropLayout.setVisibility(View.INVISIBLE);
                    }
                }
                Toast.makeText(DigitalSignatureActivity.this, "Incompatible image", Toast.LENGTH_SHORT).show();

            } else {
                // At KITKAT and below, the result carries either a URI or a small bitmap in the
                // "data" extra.
                Uri uri = data.getData();

                System.out.println("#### uri " + uri);
                try {
                    if (uri == null) {
                        Bundle extras = data.getExtras();
                        currentBitmap = (Bitmap) extras.get("data");
                        System.out.println("#### OriginalImage " + currentBitmap);
                    } else {
                        InputStream imageStream = null;
                        try {
                            imageStream = getContentResolver().openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        currentBitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    }
                    currentBitmap = resizeImageToNewSize(currentBitmap, screenWidth, screenHeight);
                    if (currentBitmap == null || currentBitmap.getWidth() <= 10 || currentBitmap.getHeight() <= 10) {
                        Toast.makeText(this, "Please capture proper image", Toast.LENGTH_SHORT).show();
                    } else {
                        imageView.setImageBitmap(currentBitmap);
                        editLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Toast.makeText(DigitalSignatureActivity.this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database that onCreate opened.
        dataBase.Close();
    }

    @Override
    public void onBackPressed() {

        // Back closes the topmost open panel in this order: source panel, drawing canvas, crop,
        // eraser, edit. Only when none is open does it ask to leave.
        if (signaturePanel.getVisibility() == View.VISIBLE) {
            signaturePanel.setVisibility(View.INVISIBLE);
            addSignatureButton.setColorFilter(getResources().getColor(R.color.white));
            signatureText.setTextColor(getResources().getColor(R.color.white));

        } else if (mainCanvasLayout.getVisibility() == View.VISIBLE) {
            mainCanvasLayout.setVisibility(View.INVISIBLE);

        } else if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.INVISIBLE);

        } else if (eraseLayout.getVisibility() == View.VISIBLE) {
            eraseLayout.setVisibility(View.INVISIBLE);

        } else if (editLayout.getVisibility() == View.VISIBLE) {
            editLayout.setVisibility(View.INVISIBLE);

        } else {
            showBackpressdialogbox();
        }
    }

    public void showBackpressdialogbox() {
        // Leaving through this dialog finishes without calling setResult, so the caller gets the
        // default cancelled result.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Do you want to go back ?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * position is the strip index stored as the button tag, which is the value the renumbering
     * passes write as each row's id.
     */
    public void showDeleteSigdialogbox(int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Delete Signature !!!");
        alertDialog.setMessage("Do you want to delete signature ?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // After the delete, the remaining rows are renumbered so the ids are 0..n-1 again
                // with no gap, and the strip is rebuilt from the database.
                dataBase.deleteSig(position);
                signatureIds.clear();
                signatureIds = dataBase.getAllValues();
                System.out.println("@@@@@@@@@@@@@@ numbers before " + signatureIds);
                if (signatureIds.size() > 0) {
                    int count1 = 0;
                    int delID = 0;
                    for (int i = 0; i < signatureIds.size(); i++) {
                        delID = signatureIds.get(i);
                        count1 = i;
                        dataBase.updateValues(delID, count1);
                        System.out.println("@@@@@@@@@@@@@@@ name " + delID);
                        System.out.println("@@@@@@@@@@@@@@@ name1 " + count1);

                    }
                    signatureIds.clear();
                    signatureIds = dataBase.getAllValues();
                    System.out.println("@@@@@@@@@@@@@@ numbers after " + signatureIds);
                }
                // Cleared before the reload so the list matches only the remaining rows.
                signatureBitmaps.clear();
                signatureCursor = dataBase.getAllSignatures();
                if (signatureCursor != null && signatureCursor.getCount() > 0) {
                    byte[] byteArray = new byte[0];
                    signatureScrollView.setVisibility(View.VISIBLE);
                    while (signatureCursor.moveToNext()) {
                        try {
                            byteArray = signatureCursor.getBlob(0);
                        } catch (Exception e) {
                            System.out.println("@@@@@@@@@@@@ exception " + e.getMessage());
                        }
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        signatureBitmaps.add(bitmap);
                    }
                    System.out.println("@@@@@@@@@@@@@@ sig_arrayList " + signatureBitmaps);
                    signatureScrollContainer.removeAllViews();
                    signatureScrollView.removeAllViews();
                    createSignatureLayout();
                } else {
                    signatureScrollView.setVisibility(View.INVISIBLE);
                }
                signatureCursor.close();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }


    public void createSignatureLayout() {
        // Builds one 65 dp square thumbnail button per stored signature and puts them into the
        // scroll container, which is then placed in the scroll view.
        signatureButtons = new ImageButton[signatureBitmaps.size()];
        // For example, at density 2 each thumbnail is 130 px square. The 5 px margins are raw
        // pixels, not dp.
        int widthHeight = (int) (65 * metrics.density);
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(widthHeight, widthHeight);
        imageParams.setMargins(5, 5, 5, 5);
        // Adds the buttons from the last index down, so the most recently added signature appears
        // first in the strip.
        for (int i = signatureBitmaps.size() - 1; i >= 0; i--) {
            signatureButtons[i] = new ImageButton(getApplicationContext());
            signatureButtons[i].setLayoutParams(imageParams);
            signatureButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            signatureButtons[i].setBackgroundColor(Color.WHITE);
            // The tag and id are the index into signatureBitmaps. The click and long-click
            // handlers read the tag.
            signatureButtons[i].setTag(i);
            signatureButtons[i].setId(i);
            // Fits the thumbnail inside the square with its aspect ratio kept. For example, a 540
            // by 270 signature becomes 130 by 65 at density 2.
            Bitmap resizeBitmap = resizeImageToNewSize(signatureBitmaps.get(i), widthHeight, widthHeight);
            signatureButtons[i].setImageBitmap(resizeBitmap);
            signatureButtons[i].setOnClickListener(signatureClickListener);
            signatureScrollContainer.addView(signatureButtons[i]);
            signatureButtons[i].setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // A long press asks to delete the signature at this index.
                    int id = (int) v.getTag();
                    showDeleteSigdialogbox(id);
                    return true;
                }
            });

        }
        // Callers must empty signatureScrollView before this call, because a HorizontalScrollView
        // accepts only one child.
        signatureScrollView.addView(signatureScrollContainer);
    }

    public Bitmap getScreenShot(View view) {
        // Turning the drawing cache on and copying it supplies the view's width and height. The
        // view is then drawn fresh into a new ARGB_8888 bitmap of that size, which is what gets
        // returned.
        view.setDrawingCacheEnabled(true);
        Bitmap b = view.getDrawingCache();
        b = Bitmap.createBitmap(b);
        view.setDrawingCacheEnabled(false);
        Bitmap rev = Bitmap.createBitmap(b.getWidth(),
                b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(rev);
        view.draw(c);
        return rev;
    }

    public Bitmap resizeImageToNewSize(Bitmap originalImage, int maxWidth, int maxHeight) {

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        float oldWidth = width;
        float oldHeight = height;
        float newWidth = maxWidth;
        float newHeight = maxHeight;

        // Only an exact size match skips scaling. If just one side matches, the image is still
        // fitted using the smaller factor.
        if (height != maxHeight || width != maxWidth) {
            float scale;
            float widthScale = newWidth / oldWidth;
            float heightScale = newHeight / oldHeight;
            // For example, 1000 by 500 into 540 by 800 gives factors 0.54 and 1.6. The smaller,
            // 0.54, yields 540 by 270.
            if (widthScale < heightScale) {
                scale = widthScale;
            } else
                scale = heightScale;

            oldHeight *= scale;
            oldWidth *= scale;
        }

        // The float sizes are truncated to whole pixels. filter=true smooths the scaled result.
        return Bitmap.createScaledBitmap(originalImage, (int) oldWidth, (int) oldHeight, true);
    }

    public View.OnClickListener signatureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the index into signatureBitmaps. The chosen signature replaces the
            // current sticker's bitmap, or becomes a new sticker when the page has none.
            int tag = (int) view.getTag();
            if (mViews.size() > 0) {
                mCurrentView.updateBitmap(signatureBitmaps.get(tag));
            } else {
                addStickerView(signatureBitmaps.get(tag));
            }
        }
    };

    public Bitmap removetextBg(Bitmap toRemove1, int color) {
        // Makes every pixel within 50 of the given color on each RGB channel transparent.
        Bitmap dstBmp;
        try {
            System.out.println("############# pixel " + color);
            // For the 0xFFFFFF passed from the canvas capture, each channel is 255, so the bounds
            // become 205..305. Any pixel with all three channels at 205 or above is cleared.
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            System.out.println("### r g b " + r + " " + g + " " + b);
            int r1 = r - 50;
            int r2 = r + 50;
            int g1 = g - 50;
            int g2 = g + 50;
            int b1 = b - 50;
            int b2 = b + 50;

            // Pure black as the key color returns null instead of a bitmap.
            if (r == 0 && g == 0 && b == 0) {
                return null;
            }
            System.out.println("@@@@@@@@@ entered");
            dstBmp = repleceIntervalColor(toRemove1, r1, r2, g1, g2, b1, b2, Color.TRANSPARENT);
        } catch (Exception e) {
            return null;
        }

        try {
            Canvas c = new Canvas(dstBmp);
            Paint paint = new Paint();
            paint.setXfermode(null);
            Bitmap rev = Bitmap.createBitmap(dstBmp.getWidth(),
                    dstBmp.getHeight(), Bitmap.Config.ARGB_8888);
            c.drawBitmap(dstBmp, 0, 0, paint);
            paint.setAlpha(255);
            c.drawBitmap(rev, 0.0F, 0.0F, paint);
            return rev;
        } catch (Exception e) {
            // Falls back to the recolored bitmap when it cannot be drawn on
            return dstBmp;
        }
    }

    public Bitmap repleceIntervalColor(Bitmap bitmap, int r1, int r2, int g1, int g2, int b1, int b2, int newColor) {
        // Checks each pixel against inclusive per-channel bounds and replaces matches with
        // newColor. Alpha is not tested, and the input bitmap is not modified.
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int[] pixels = new int[bmpWidth * bmpHeight];
        // Reads all pixels into one row-major array, so the pixel at (x, y) sits at index y *
        // width + x.
        bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

        for (int y = 0; y < bmpHeight; y++) {
            for (int x = 0; x < bmpWidth; x++) {
                int index = y * bmpWidth + x;
                // For example, with bounds 205..305 a pixel of (230, 240, 250) is replaced, while
                // (120, 120, 120) is kept.
                if (Color.red(pixels[index]) >= r1 && Color.red(pixels[index]) <= r2 &&
                        Color.green(pixels[index]) >= g1 && Color.green(pixels[index]) <= g2 &&
                        Color.blue(pixels[index]) >= b1 && Color.blue(pixels[index]) <= b2) {
                    pixels[index] = newColor;
                }
            }
        }

        // Builds a new ARGB_8888 bitmap from the edited array.
        return Bitmap.createBitmap(pixels, bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
    }

    public void resetColor() {
        // Sets all four tool buttons and labels back to white before the chosen tool highlights
        // itself.
        autoEraserButton.setColorFilter(getResources().getColor(R.color.white));
        autoEraseText.setTextColor(getResources().getColor(R.color.white));

        eraserButton.setColorFilter(getResources().getColor(R.color.white));
        eraserText.setTextColor(getResources().getColor(R.color.white));

        repairButton.setColorFilter(getResources().getColor(R.color.white));
        repairText.setTextColor(getResources().getColor(R.color.white));

        zoomButton.setColorFilter(getResources().getColor(R.color.white));
        zoomText.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * Crops to the columns and rows that hold nonzero pixels. A pixel counts as empty only when
     * its full ARGB value is 0, so opaque white still counts as content. An image with no nonzero
     * pixel leaves the limits at -1, and Bitmap.createBitmap then throws IllegalArgumentException.
     */
    public Bitmap TrimBitmap(Bitmap b) {
        int bHeight = b.getHeight();
        int bWidth = b.getWidth();
        int minX = -1, minY = -1, maxX = -1, maxY = -1;
        // Identifies trim limits
        for (int x = 0; x < bWidth && minX == -1; x++) {
            for (int y = 0; y < bHeight; y++) {
                if (b.getPixel(x, y) != 0) {
                    minX = x;
                    break;
                }
            }
        }
        for (int x = bWidth - 1; x >= 0 && maxX == -1; x--) {
            for (int y = 0; y < bHeight; y++) {
                if (b.getPixel(x, y) != 0) {
                    maxX = x;
                    break;
                }
            }
        }
        for (int y = 0; y < bHeight && minY == -1; y++) {
            for (int x = 0; x < bWidth; x++) {
                if (b.getPixel(x, y) != 0) {
                    minY = y;
                    break;
                }
            }
        }
        for (int y = bHeight - 1; y >= 0 && maxY == -1; y--) {
            for (int x = 0; x < bWidth; x++) {
                if (b.getPixel(x, y) != 0) {
                    maxY = y;
                    break;
                }
            }
        }
        // For example, content found in columns 3..7 and rows 2..4 gives a crop of width 5 and
        // height 3, starting at (3, 2).
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        // Crops the bitmap to the limits found above
        return Bitmap.createBitmap(b, minX, minY, width, height);
    }

    public void updateColor(View view) {
        // Picks the doodle pen color from the id of the tapped view. Every branch except
        // R.id.color sets a fixed color at once.
        switch (view.getId()) {
            case R.id.color1:
                doodleCanvas.setPaintColor(Color.parseColor("#000000"));
                break;
            case R.id.color:
                // Opens a color wheel. The pen color changes only when Ok is pressed, because the
                // per-selection listener does nothing and Cancel changes nothing.
                ColorPickerDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(0xFF8000FF)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("Ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                doodleCanvas.setPaintColor(selectedColor);
                                System.out.println("########## sel color " + selectedColor);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .build()
                        .show();
                break;

            case R.id.color2:
                doodleCanvas.setPaintColor(Color.parseColor("#d50000"));
                break;

            case R.id.color3:
                doodleCanvas.setPaintColor(Color.parseColor("#6200EA"));
                break;

            case R.id.color4:
                doodleCanvas.setPaintColor(Color.parseColor("#FFC107"));
                break;

            case R.id.color5:
                doodleCanvas.setPaintColor(Color.parseColor("#f44336"));
                break;

            case R.id.color6:
                doodleCanvas.setPaintColor(Color.parseColor("#263238"));
                break;

            case R.id.color7:
                doodleCanvas.setPaintColor(Color.parseColor("#E040FB"));
                break;

            case R.id.color8:
                doodleCanvas.setPaintColor(Color.parseColor("#795548"));
                break;

            case R.id.color9:
                doodleCanvas.setPaintColor(Color.parseColor("#FFEB3B"));
                break;

            case R.id.color10:
                doodleCanvas.setPaintColor(Color.parseColor("#4CAF50"));
                break;

            case R.id.color11:
                doodleCanvas.setPaintColor(Color.parseColor("#4DD0E1"));
                break;

            case R.id.color12:
                doodleCanvas.setPaintColor(Color.parseColor("#880E4F"));
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {
                // On grant, only the warning bar is removed. The user has to tap capture again to
                // open the camera.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dismiss the error bar
                    if (permissionSnackbar != null) {
                        permissionSnackbar.dismiss();
                    }

                } else {
                    // Permission Denied
                    permissionSnackbar = Snackbar.make(findViewById(android.R.id.content),
                            "App Requires Camera Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + DigitalSignatureActivity.this.getPackageName()));
                                    // These flags open settings as a new task that is kept out of
                                    // history and out of the recent apps list.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    DigitalSignatureActivity.this.startActivity(intent);
                                }
                            });

                    permissionSnackbar.setActionTextColor(Color.RED);
                    View view = permissionSnackbar.getView();
                    TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
                    // Sets the snackbar message text to white.
                    textView.setTextColor(Color.WHITE);
                    permissionSnackbar.show();

                }
                return;
            }
        }
    }

}
