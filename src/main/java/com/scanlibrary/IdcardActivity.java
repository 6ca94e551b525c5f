/*
 * Shows two ID card images in a swipeable pager, lets the user rotate or crop the visible page,
 * and returns both images to the caller. Both images arrive as directory paths in the launching
 * intent, are decoded from fixed PNG names, fitted to the screen and held in the shared bitmaps
 * list at indexes 0 and 1. Rotate, crop and confirm each tint their control and then do their work
 * in a delayed Handler post. Crop sends the current page to ScanActivity with request code 10, and
 * onActivityResult puts the cropped image back into the list. Confirm writes both images to
 * app-private PNGs and finishes with their directory paths.
 */
package com.scanlibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IdcardActivity extends AppCompatActivity {
    public ViewPager pager;

    public ImageButton rotateButton, cropButton, confirmButton;
    public TextView pageNumberText, rotateText, cropText, confirmText;
    /**
     * Holds the two displayed images, index 0 from uri1 and index 1 from uri2. Every action reads
     * and replaces these slots, and the adapter renders pages from them.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Page index that rotate, crop and onActivityResult act on; only onPageScrolled changes it.
     */
    public int currentPage = 0;
    public int pageCount = 0;
    /**
     * Screen size in pixels, used as the box that every loaded image is fitted into.
     */
    public int screenHeight, screenWidth;
    /**
     * Images decoded in onCreate or from a returned crop, kept so onDestroy can recycle them.
     */
    public Bitmap firstBitmap, secondBitmap;
    public int firstRotation = 0;
    /**
     * Running angle for the second page, applied to sourceBitmap and wrapped back to 0 at 360.
     */
    public int secondRotation = 0;
    /**
     * sourceBitmap is the unrotated base for second-page rotations; rotatedBitmap is the latest
     * rotation result.
     */
    public Bitmap sourceBitmap, rotatedBitmap;
    /**
     * True when the next second-page rotation must re-read its base from bitmaps and restart its
     * angle; it is set at start, on scroll and after a successful crop.
     */
    public boolean isOriginal = true;
    public ImageView pageImage;
    /**
     * Each action replaces this with a fresh Handler on the main thread before posting its delayed
     * work.
     */
    public Handler handler = new Handler();
    /**
     * These hold directory paths, not file paths; the file name is appended wherever a path is
     * read.
     */
    public String firstImagePath, secondImagePath;
    public ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // The caller gets no paths.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        pager = findViewById(R.id.pager_idcard);
        rotateButton = findViewById(R.id.rotate_idcard);
        cropButton = findViewById(R.id.crop_idcard);
        confirmButton = findViewById(R.id.confirm_idcard);

        pageNumberText = findViewById(R.id.text_pager_number_idcard);
        rotateText = findViewById(R.id.text_rotate_idcard);
        cropText = findViewById(R.id.text_crop_idcard);
        confirmText = findViewById(R.id.text_confirm_idcard);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // The uri1 extra names a directory, and the first image is read from temp_img.png inside
        // it; a read failure is only logged.
        firstImagePath = this.getIntent().getExtras().getString("uri1");
        try {
            File f = new File(firstImagePath, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            firstBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fitted to the screen with its aspect ratio kept, so both pages display at comparable
        // sizes.
        firstBitmap = resizeImageToNewSize(firstBitmap, screenWidth, screenHeight);

        // The second image is read from temp_img1.png in the uri2 directory, the same name confirm
        // writes.
        secondImagePath = this.getIntent().getExtras().getString("uri2");
        try {
            File f = new File(secondImagePath, "temp_img1.png");
            FileInputStream in = new FileInputStream(f);
            secondBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        secondBitmap = resizeImageToNewSize(secondBitmap, screenWidth, screenHeight);

        bitmaps.add(firstBitmap);
        bitmaps.add(secondBitmap);

        // The page count is fixed at two here, but the adapter reads bitmaps afresh each time it
        // inflates a page.
        pager.setAdapter(new SlidingImage_Adapter(this, bitmaps.size()));
        // With two pages this requests index 2, one past the end, so ViewPager clamps it and shows
        // the last page.
        pager.setCurrentItem(bitmaps.size(), false);
        pageCount = bitmaps.size();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                System.out.println("@@@@@@@@@ page scrolled ");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // This callback fires repeatedly during a drag and while the page settles.
                // position is the page at the left edge, so currentPage follows the swipe.
                // Resetting isOriginal makes the next second-page rotation start from the stored
                // image.
                isOriginal = true;
                currentPage = position;
                // Integer addition runs before string concatenation, so position 1 with two pages
                // gives the label 2/2.
                pageNumberText.setText(currentPage + 1 + "/" + pageCount);
                System.out.println("@@@@@@@@@ page changed "
                        + position);

            }

            @Override
            public void onPageSelected(int position) {
                System.out
                        .println("@@@@@@@@@ page selected "
                                + position);
            }
        });
    }

    /**
     * Writes the bitmap as a PNG at quality 100 to temp_img.png in the app-private DocScanner
     * directory, replacing any earlier file. It returns the directory path, and readers append the
     * file name themselves.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("DocScanner", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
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

    /**
     * Same as saveToInternalStorage, but writes temp_img1.png so both images can sit side by side
     * in one directory for confirm.
     */
    private String saveToInternalStorage1(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("DocScanner", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img1.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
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


    /**
     * Click handler that tints the rotate control, then after 150 ms turns the current page's
     * image a quarter turn. It stores the result back into bitmaps, rebuilds the pager and
     * restores the white tint. The branch is chosen from currentPage at press time.
     */
    public void rotate(View view) {

        rotateButton.setColorFilter(this.getResources().getColor(R.color.sel_color));
        rotateText.setTextColor(this.getResources().getColor(R.color.sel_color));

        if (currentPage == 0) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isOriginal) {
                        isOriginal = false;
                    }
                    // The already stored result is rotated, so turns accumulate through bitmaps
                    // itself.
                    sourceBitmap = bitmaps.get(0); // assign first image

                    Matrix matrix = new Matrix();

                    // the current image is rotated a further quarter turn each time
                    firstRotation = 90;
                    if (firstRotation >= 360)
                        firstRotation = 0;
                    matrix.postRotate(firstRotation);

                    // A 90-degree matrix swaps width and height, so a 400x300 image becomes
                    // 300x400.
                    rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                            sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                            true);
                    bitmaps.set(0, rotatedBitmap);
                    pager = findViewById(R.id.pager_idcard);

                    // A new adapter makes the pager inflate its pages again, so the new bitmap
                    // appears; setCurrentItem without animation keeps the same page in view.
                    pager.setAdapter(new SlidingImage_Adapter(IdcardActivity.this, bitmaps.size()));

                    pager.setCurrentItem(currentPage, false);

                    rotateButton.setColorFilter(IdcardActivity.this.getResources().getColor(R.color.white));
                    rotateText.setTextColor(IdcardActivity.this.getResources().getColor(R.color.white));
                }
            }, 150);
        } else {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isOriginal) {
                        isOriginal = false;
                        sourceBitmap = bitmaps.get(1); // assign second image
                        secondRotation = 0;
                    }
                    Matrix matrix = new Matrix();

                    // Angles are applied to the saved sourceBitmap, not to the stored result. A
                    // scroll or crop sets isOriginal again, and the source is then re-read from the
                    // stored result with the angle restarting, so each press adds a quarter turn.
                    secondRotation = secondRotation + 90;
                    // Three presses give 90, 180 and 270 from the same source. The fourth wraps to
                    // 0 and shows the source unrotated.
                    if (secondRotation >= 360)
                        secondRotation = 0;
                    matrix.postRotate(secondRotation);

                    rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                            sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                            true);
                    bitmaps.set(1, rotatedBitmap);
                    pager = findViewById(R.id.pager_idcard);

                    pager.setAdapter(new SlidingImage_Adapter(IdcardActivity.this, bitmaps.size()));

                    pager.setCurrentItem(currentPage, false);

                    rotateButton.setColorFilter(IdcardActivity.this.getResources().getColor(R.color.white));
                    rotateText.setTextColor(IdcardActivity.this.getResources().getColor(R.color.white));
                }
            }, 150);
        }

    }

    /**
     * Click handler that disables and tints crop, then after 600 ms sends the current page to
     * ScanActivity for cropping, unless another package's activity is on top.
     */
    public void crop(View view) {
        // Crop stays unclickable until onResume or a cancelled crop result enables it again, so it
        // cannot be pressed a second time during the delay.
        cropButton.setClickable(false);
        cropButton.setColorFilter(this.getResources().getColor(R.color.sel_color));
        cropText.setTextColor(this.getResources().getColor(R.color.sel_color));
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isApplicationSentToBackground(IdcardActivity.this.getApplicationContext())) {


                    System.out.println("@@@@@@@@@@@ current page " + currentPage);
                    if (currentPage == 0) {

                        // Both branches save through saveFirstBitmap, so the page being cropped is
                        // always written as temp_img.png, the name onActivityResult reads back.
                        firstImagePath = saveFirstBitmap(IdcardActivity.this, bitmaps.get(0));
                        Intent scannerIntent = new Intent(IdcardActivity.this, ScanActivity.class);
                        scannerIntent.putExtra("category", "idcard");
                        scannerIntent.putExtra("uri", firstImagePath);
                        // onActivityResult matches request code 10 to pick up the cropped result.
                        IdcardActivity.this.startActivityForResult(scannerIntent, 10);
                    } else {
                        secondImagePath = saveFirstBitmap(IdcardActivity.this, bitmaps.get(1));
                        Intent scannerIntent = new Intent(IdcardActivity.this, ScanActivity.class);
                        scannerIntent.putExtra("category", "idcard");
                        scannerIntent.putExtra("uri", secondImagePath);
                        IdcardActivity.this.startActivityForResult(scannerIntent, 10);
                    }
                }
            }
        }, 600);
    }

    /**
     * Static pass-through to saveToInternalStorage on the given activity; it writes temp_img.png.
     */
    public static String saveFirstBitmap(IdcardActivity mActivity, Bitmap bitmapImage) {
        return mActivity.saveToInternalStorage(bitmapImage);
    }

    /**
     * Static pass-through to saveToInternalStorage1 on the given activity; it writes
     * temp_img1.png.
     */
    public static String saveSecondBitmap(IdcardActivity mActivity, Bitmap bitmapImage) {
        return mActivity.saveToInternalStorage1(bitmapImage);
    }

    /**
     * Click handler that shows a progress dialog, then after 1000 ms writes both images. If this
     * app is still in front, it returns them with RESULT_OK and finishes.
     */
    public void confirm(View view) {
        progressDialog = ProgressDialog.show(IdcardActivity.this, "", "processing");
        confirmButton.setColorFilter(this.getResources().getColor(R.color.sel_color));
        confirmText.setTextColor(this.getResources().getColor(R.color.sel_color));
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both calls return the same DocScanner directory, so uri1 and uri2 carry equal
                // paths. The caller tells the images apart by temp_img.png and temp_img1.png, the
                // same names onCreate reads.
                firstImagePath = saveFirstBitmap(IdcardActivity.this, bitmaps.get(0));
                secondImagePath = saveSecondBitmap(IdcardActivity.this, bitmaps.get(1));
                // When another app is on top, the files are still written, but no result is set
                // and the activity stays open.
                if (!isApplicationSentToBackground(IdcardActivity.this.getApplicationContext())) {
                    Intent i = new Intent();

                    i.putExtra("uri1", firstImagePath);
                    i.putExtra("uri2", secondImagePath);

                    IdcardActivity.this.setResult(RESULT_OK, i);
                    IdcardActivity.this.finish();
                }
                // Dismissed in both branches once the delayed work has run.
                progressDialog.dismiss();
                confirmButton.setColorFilter(getResources().getColor(R.color.white));
                confirmText.setTextColor(getResources().getColor(R.color.white));
            }
        }, 1000);
    }

    /**
     * Pager adapter with a fixed page count. It inflates pager_layout for each page and shows the
     * bitmap at that index of bitmaps, read when the page is created.
     */
    public class SlidingImage_Adapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context context;

        private int size;

        public SlidingImage_Adapter(Context context, int size) {
            this.context = context;
            this.size = size;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.pager_layout, view,
                    false);
            // pageImage is overwritten on every inflate, so it refers to the most recently created
            // page.
            pageImage = imageLayout.findViewById(R.id.image);
            pageImage.setImageBitmap(bitmaps.get(position));

            // The inflated layout itself is returned as the page key, which isViewFromObject
            // compares against.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null here, with an empty restoreState, keeps no pager state across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Handles only request 10 from crop. On RESULT_OK it loads the cropped image, fits it to the
     * screen, places it in the current page's slot and rebuilds the pager. On RESULT_CANCELED it
     * only restores tints and clickability.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {

                // The fresh crop becomes the new base for second-page rotations.
                isOriginal = true;
                // Crop is not made clickable here; onResume, which runs after this on return,
                // enables it.
                rotateButton.setClickable(true);
                cropButton.setColorFilter(this.getResources().getColor(R.color.white));
                cropText.setTextColor(this.getResources().getColor(R.color.white));
                rotateButton.setColorFilter(this.getResources().getColor(R.color.white));
                rotateText.setTextColor(this.getResources().getColor(R.color.white));

                // result_uri names a directory, and the crop is read from temp_img.png inside it
                // for either page.
                String result_path = data.getExtras().getString("result_uri");
                if (currentPage == 0) {
                    try {
                        File f = new File(result_path, "temp_img.png");
                        FileInputStream in = new FileInputStream(f);
                        firstBitmap = BitmapFactory.decodeStream(in);
                        in.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    firstBitmap = resizeImageToNewSize(firstBitmap, screenWidth, screenHeight);
                    bitmaps.set(0, firstBitmap);
                } else {
                    try {
                        File f = new File(result_path, "temp_img.png");
                        FileInputStream in = new FileInputStream(f);
                        secondBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    secondBitmap = resizeImageToNewSize(secondBitmap, screenWidth, screenHeight);
                    bitmaps.set(1, secondBitmap);
                }

                pager = findViewById(R.id.pager_idcard);
                pager.setAdapter(new SlidingImage_Adapter(IdcardActivity.this, bitmaps.size()));

                pager.setCurrentItem(currentPage, false);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                cropButton.setColorFilter(this.getResources().getColor(R.color.white));
                cropText.setTextColor(this.getResources().getColor(R.color.white));
                rotateButton.setColorFilter(this.getResources().getColor(R.color.white));
                rotateText.setTextColor(this.getResources().getColor(R.color.white));
                rotateButton.setClickable(true);
                cropButton.setClickable(true);
            }
        }
    }

    /**
     * Recycles the held bitmaps before clearing the list, empties the main layout, deletes the
     * cache directory, and asks the runtime for finalization and garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rotatedBitmap != null)
            rotatedBitmap.recycle();
        if (firstBitmap != null)
            firstBitmap.recycle();
        if (secondBitmap != null)
            secondBitmap.recycle();
        if (sourceBitmap != null)
            sourceBitmap.recycle();
        if (bitmaps.size()>0)
            bitmaps.clear();
        ((RelativeLayout) findViewById(R.id.rel_main)).removeAllViewsInLayout();
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    }

    /**
     * Enables rotate and crop on every resume, including the return from ScanActivity and from the
     * background after a skipped crop.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("@@@@@@ onresume");
        rotateButton.setClickable(true);
        cropButton.setClickable(true);

    }

    /**
     * Scales bm by the smaller of the two ratios so it fits inside newWidth by newHeight with its
     * aspect ratio kept; images are enlarged as well as shrunk. For example, 2000x1000 into a
     * 1080x1920 screen gives xScale 0.54 and yScale 1.92, so the result is 1080x540.
     */
    public Bitmap resizeImageToNewSize(Bitmap bm, int newWidth, int newHeight) {

        int imgWidth = bm.getWidth();
        int imgHeight = bm.getHeight();
        float xScale = ((float) newWidth) / imgWidth;
        float yScale = ((float) newHeight) / imgHeight;
        // On an exact size match the fit is skipped, and a same-size scaled copy is returned.
        if ((imgHeight == newHeight) && (imgWidth == newWidth)) {
            //dont do anything
        } else {
            // Casts truncate toward zero; for example, 500x400 into 1080x1920 uses a scale of 2.16
            // and gives 1080x864.
            newHeight = (int) (imgHeight * Math.min(xScale, yScale));
            newWidth = (int) (imgWidth * Math.min(xScale, yScale));
        }

        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Deletes the app's cache directory with its contents, and any exception is swallowed.
     */
    public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, children before the directory itself, and returns false at the first
     * child that cannot be deleted. A plain file is deleted directly, and null or a missing path
     * returns false.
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
    }

    /**
     * Returns true only when the top activity of the most recent running task belongs to another
     * package. An empty task list or any exception counts as being in front.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
