/*
 * Crop step of the scan flow. onCreate takes the source image either from a folder passed in "uri"
 * or from a gallery pick, and onBitmapSelect loads it into the CropImageView. Done saves the crop
 * and hands its folder to onScanFinish, which returns it directly for ID cards or sends it through
 * ResultActivity, whose OK result is passed back unchanged. The two static helpers return filtered
 * copies of a bitmap.
 */
package com.scanlibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

/**
 * Crops the image in "uri" (a folder holding temp_img.png), or one that the user picks from the
 * gallery. Done writes the crop as temp_img.png in the private "DocScanner" folder; category
 * "idcard" gets that folder back as "result_uri", any other opens ResultActivity on it and gets
 * ResultActivity's result.
 */
public class ScanActivity extends AppCompatActivity implements IDcardScanner {
    public static final int PICK_IMAGE_REQUEST = 1;
    public static final int RESULT_REQUEST = 2;
    public CropImageView cropImageView;
    public String category;
    public String sourceActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        cropImageView = findViewById(R.id.CropImageView);
        category = getIntent().getStringExtra("category");
        sourceActivity = getIntent().getStringExtra("activity");
        findViewById(R.id.doneButton).setOnClickListener(view -> {
            // Overwrites any earlier temp_img.png in the folder; only the folder's path travels
            // on.
            String folder = Utils.saveToInternalStorage(this, cropImageView.getCroppedImage(), "temp_img.png");
            onScanFinish(Uri.fromFile(new File(folder)));
        });

        String folder = getIntent().getStringExtra("uri");
        if (folder != null) {
            // A passed folder skips the gallery and reuses the image already saved there.
            onBitmapSelect(Uri.fromFile(new File(folder, "temp_img.png")));
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
    }

    @Override
    public void onBitmapSelect(Uri uri) {
        Bitmap bitmap = Utils.readBitmap(this, uri);
        if (bitmap == null) {
            Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
            // Finishing without setResult returns RESULT_CANCELED to the caller, and both calling
            // screens then insert nothing.
            finish();
        } else {
            cropImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onScanFinish(Uri uri) {
        if ("idcard".equals(category)) {
            // The extra holds a folder path, not a file; the caller finds temp_img.png inside it.
            setResult(RESULT_OK, new Intent().putExtra("result_uri", uri.getPath()));
            finish();
        } else {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("activity", sourceActivity);
            intent.putExtra("category", category);
            intent.putExtra("uri2", uri.getPath());
            startActivityForResult(intent, RESULT_REQUEST);
        }
    }

    /**
     * A cancelled pick finishes with RESULT_CANCELED; a cancelled ResultActivity comes back to the
     * crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                onBitmapSelect(data.getData());
            } else {
                finish();
            }
        } else if (requestCode == RESULT_REQUEST && resultCode == RESULT_OK) {
            // ResultActivity's data goes back as it is, so the caller reads its extras, such as
            // result_uri, directly.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Lifts contrast and brightness on each channel on its own, so the colours stay. Returns a
     * new bitmap.
     */
    public static Bitmap getMagicColorBitmap(Bitmap bitmap) {
        return ResultActivity.changeBitmapContrastBrightness(bitmap, 1.4f, 10);
    }

    /**
     * Gives each pixel its luminance in red, green and blue alike, keeping alpha. Returns a new
     * bitmap.
     */
    public static Bitmap getGrayBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // The weights sum to 1000, so gray stays within 0 to 255, and integer division rounds
            // down. Example: (200, 100, 50) gives (59800 + 58700 + 5700) / 1000 = 124.
            int gray = (Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000;
            pixels[i] = Color.argb(Color.alpha(pixels[i]), gray, gray, gray);
        }
        // A new ARGB_8888 bitmap built from the array; the input bitmap is only read.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
