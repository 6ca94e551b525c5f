/*
 * Tests a document's pages in SubFolderActivity and the signing screen DigitalSignatureActivity:
 * drawing with a picked colour, importing, cropping, deleting saved signatures, camera permission
 * and back handling. The static helpers here are also used by DataBaseClassTest, EraserTest and
 * IdcardTest. The page to sign travels through the static SubFolderActivity.sel_bitmap. Tests that
 * start the signing screen directly set it first. Results between activities are fed back with
 * receiveResult or TestSupport.returnResult.
 */
package com.dalladex.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /**
     * Encodes a solid-colour bitmap as PNG. Tests store and compare these bytes directly, and
     * DataBaseClassTest expects two calls with the same arguments to give equal arrays.
     */
    static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * "pos" selects which folder position's pages are shown. "name" is the document title.
     */
    static SubFolderActivity openDocument(int pos) {
        return TestSupport.start(SubFolderActivity.class, new Intent().putExtra("pos", pos).putExtra("name", "Doc"));
    }

    /**
     * Returns the blob in column 0 of the first row for that page name. The result of moveToFirst
     * is not checked, so the page must exist.
     */
    static byte[] storedPage(DataBaseClass dataBase, String name) {
        Cursor cursor = dataBase.getAllImagesWithPos(name);
        cursor.moveToFirst();
        byte[] bytes = cursor.getBlob(0);
        cursor.close();
        return bytes;
    }

    /**
     * Taps the import entry and answers the intent it starts with the given image as the picked
     * content.
     */
    static void importFromGallery(DigitalSignatureActivity activity, Uri image) {
        activity.importGalleryText.performClick();
        shadowOf(activity).receiveResult(TestSupport.next(activity), Activity.RESULT_OK, TestSupport.pick(image));
    }

    /**
     * Confirms the latest dialog, then idles so work posted by its handler runs before the next
     * assertion.
     */
    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
    }

    @Test
    public void pagesOfOneDocumentAreShownAndAddedAndTheTappedOneIsSigned() throws Exception {
        DataBaseClass dataBase = new DataBaseClass(RuntimeEnvironment.getApplication()).Open();
        dataBase.InsertImages(1, "Doc", "Doc", "01-01-2026", "doc_1_0", png(120, 160, Color.WHITE));
        // A page at position 10 is added so the list for position 1 can be shown not to pick up
        // doc_10_ pages.
        dataBase.InsertImages(10, "Other", "Other", "01-01-2026", "doc_10_0", png(120, 160, Color.GRAY));
        SubFolderActivity pages = openDocument(1);
        assertEquals(Arrays.asList("doc_1_0"), pages.pageNames);

        pages.findViewById(R.id.add_page).performClick();
        Intent scan = TestSupport.next(pages);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("sub", scan.getStringExtra("activity"));
        // The scan result carries the image as the "result_uri" string. It is added under the next
        // index for position 1, doc_1_1, and gets its own view.
        shadowOf(pages).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_uri",
                TestSupport.image("scan.png", 100, 140, Color.BLUE, Color.BLUE).toString()));
        assertEquals(Arrays.asList("doc_1_0", "doc_1_1"), pages.pageNames);
        assertEquals(2, pages.pagesLayout.getChildCount());

        pages.pagesLayout.getChildAt(0).performClick();
        Intent sign = TestSupport.next(pages);
        assertEquals(DigitalSignatureActivity.class.getName(), sign.getComponent().getClassName());
        // Tapping page 0 puts that 120x160 page into sel_bitmap before the signing screen starts.
        assertEquals(120, SubFolderActivity.sel_bitmap.getWidth());
        // The signing result names, in "uri1", the folder holding temp_img.png. A black file
        // written there is expected to replace the stored page, so its centre (60,80) reads back
        // black.
        String folder = new File(TestSupport.image("temp_img.png", 120, 160, Color.BLACK, Color.BLACK).getPath()).getParent();
        shadowOf(pages).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("uri1", folder));
        byte[] signed = storedPage(dataBase, "doc_1_0");
        assertEquals(Color.BLACK, BitmapFactory.decodeByteArray(signed, 0, signed.length).getPixel(60, 80));
    }

    @Test
    public void drawnSignatureIsStoredPlacedAndSavedOnThePage() {
        DataBaseClass dataBase = new DataBaseClass(RuntimeEnvironment.getApplication()).Open();
        dataBase.InsertImages(0, "Doc", "Doc", "01-01-2026", "doc_0_0", png(200, 260, Color.WHITE));
        SubFolderActivity pages = openDocument(0);
        pages.pagesLayout.getChildAt(0).performClick();
        Intent sign = TestSupport.next(pages);
        DigitalSignatureActivity activity = TestSupport.start(DigitalSignatureActivity.class, sign);
        assertEquals(View.VISIBLE, activity.signaturePanel.getVisibility());

        activity.createSignatureText.performClick();
        TestSupport.idle(0);
        // The first stroke, through three points, is drawn in the default black before any colour
        // is picked.
        TestSupport.drag(activity.doodleCanvas, 40, 40, 120, 60, 200, 50);
        activity.findViewById(R.id.color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The swatch is the fifth plain View with a click listener in the picker's tree. Its
        // background colour is read back so the second stroke can be found by colour.
        View swatch = TestSupport.find(picker.getWindow().getDecorView(), View.class).stream()
                .filter(v -> v.getClass() == View.class && v.hasOnClickListeners()).skip(4).findFirst().get();
        swatch.performClick();
        int picked = ((ColorDrawable) swatch.getBackground()).getColor();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        TestSupport.drag(activity.doodleCanvas, 60, 100, 180, 120);
        activity.doneCanvasText.performClick();
        TestSupport.idle(100);

        assertEquals(View.VISIBLE, activity.editLayout.getVisibility());
        Bitmap signature = activity.currentBitmap;
        // The strokes span x 40 to 200, so the result is trimmed to the drawing: narrower than the
        // canvas but at least 150 px wide.
        assertTrue(signature.getWidth() < activity.doodleCanvas.getWidth() && signature.getWidth() >= 150);
        int[] pixels = new int[signature.getWidth() * signature.getHeight()];
        signature.getPixels(pixels, 0, signature.getWidth(), 0, 0, signature.getWidth(), signature.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.BLACK));
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == picked));

        // Done saves the signature under id 0, adds one saved-signature button, and places a
        // StickerView1 as the last child on the page.
        activity.doneButton.performClick();
        TestSupport.idle(1000);
        assertEquals(Arrays.asList(0), dataBase.getAllValues());
        assertEquals(1, activity.signatureScrollContainer.getChildCount());
        assertTrue(activity.signatureLayout.getChildAt(activity.signatureLayout.getChildCount() - 1) instanceof StickerView1);

        byte[] before = storedPage(dataBase, "doc_0_0");
        // Finishing the signature merges it into the page. The stored page keeps its 200 px width
        // but its bytes change.
        activity.doneSignatureText.performClick();
        TestSupport.idle(1000);
        assertTrue(activity.isFinishing());
        TestSupport.returnResult(pages, sign, activity);
        byte[] after = storedPage(dataBase, "doc_0_0");
        Bitmap page = BitmapFactory.decodeByteArray(after, 0, after.length);
        assertEquals(200, page.getWidth());
        assertFalse(Arrays.equals(before, after));
    }

    @Test
    public void emptyCanvasAsksForAProperSignature() {
        // Any bitmap is enough for sel_bitmap here, since only the signature canvas is used.
        SubFolderActivity.sel_bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DigitalSignatureActivity activity = TestSupport.start(DigitalSignatureActivity.class, new Intent());
        activity.createSignatureText.performClick();
        TestSupport.idle(0);
        // Finishing a blank canvas must show a toast and keep the edit layout hidden.
        activity.doneCanvasText.performClick();
        TestSupport.idle(100);

        assertEquals("Please take proper signature", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.editLayout.getVisibility());
    }

    @Test
    public void importedSignatureIsShownButTooThinAnImageIsRefused() throws Exception {
        SubFolderActivity.sel_bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DigitalSignatureActivity activity = TestSupport.start(DigitalSignatureActivity.class, new Intent());

        // A 400x4 image is refused as too thin, and the edit layout stays hidden.
        importFromGallery(activity, TestSupport.image("thin.png", 400, 4, Color.BLACK, Color.BLACK));
        assertEquals("Please take proper image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.editLayout.getVisibility());

        importFromGallery(activity, TestSupport.image("sig.png", 100, 40, Color.BLACK, Color.RED));
        assertEquals(View.VISIBLE, activity.editLayout.getVisibility());
        // An accepted import is shown at once: the image view holds currentBitmap itself.
        assertEquals(activity.currentBitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
    }

    @Test
    public void cropRotatesAndCropsTheSignature() throws Exception {
        SubFolderActivity.sel_bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DigitalSignatureActivity activity = TestSupport.start(DigitalSignatureActivity.class, new Intent());
        importFromGallery(activity, TestSupport.image("sig.png", 100, 20, Color.BLACK, Color.RED));
        // A 100x20 image is scaled to fit 320 px wide, 3.2 times, so it becomes 320x64.
        assertEquals(320, activity.currentBitmap.getWidth());
        assertEquals(64, activity.currentBitmap.getHeight());

        activity.cropButton.performClick();
        // Rotating a quarter turn makes the image 64x320. Dragging its bottom edge to the middle
        // of the crop view keeps the top half, about 160 px within 8. The black pixel at (32,10)
        // shows that the top end is the part kept.
        activity.rotateButton.performClick();
        TestSupport.idle(150);
        // The upright image fills the crop view's height: its bottom edge is dragged to the middle.
        View cropView = activity.cropImageView;
        TestSupport.drag(cropView, cropView.getWidth() / 2f, cropView.getHeight() - 1, cropView.getWidth() / 2f, cropView.getHeight() / 2f);
        activity.doneCropButton.performClick();
        TestSupport.idle(200);

        assertEquals(64, activity.currentBitmap.getWidth());
        assertEquals(160, activity.currentBitmap.getHeight(), 8);
        assertEquals(Color.BLACK, activity.currentBitmap.getPixel(32, 10));
        assertEquals(View.INVISIBLE, activity.cropLayout.getVisibility());
    }

    @Test
    public void longPressDeletesExactlyThatSavedSignature() {
        DataBaseClass dataBase = new DataBaseClass(RuntimeEnvironment.getApplication()).Open();
        dataBase.insertSignature(png(30, 10, Color.RED));
        dataBase.insertSignature(png(40, 10, Color.GREEN));
        dataBase.insertSignature(png(50, 10, Color.BLUE));
        SubFolderActivity.sel_bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DigitalSignatureActivity activity = TestSupport.start(DigitalSignatureActivity.class, new Intent());
        // Three inserts on a fresh database give ids 0, 1 and 2, and one button per signature in
        // that order.
        assertEquals(Arrays.asList(0, 1, 2), dataBase.getAllValues());
        int pageViews = activity.signatureLayout.getChildCount();

        // A held finger: the long press must not also count as a tap that places the signature.
        TestSupport.touch(activity.signatureButtons[2], MotionEvent.ACTION_DOWN, 10, 10);
        TestSupport.idle(1000);
        TestSupport.touch(activity.signatureButtons[2], MotionEvent.ACTION_UP, 10, 10);
        clickYes();
        assertEquals(pageViews, activity.signatureLayout.getChildCount());
        assertEquals(2, activity.signatureBitmaps.size());
        assertEquals(30, activity.signatureBitmaps.get(0).getWidth());
        assertEquals(40, activity.signatureBitmaps.get(1).getWidth());
        assertEquals(Arrays.asList(0, 1), dataBase.getAllValues());

        // A plain tap places the chosen signature as a new StickerView1 right after the existing
        // page views.
        activity.signatureButtons[1].performClick();
        assertTrue(activity.signatureLayout.getChildAt(pageViews) instanceof StickerView1);
    }

    @Test
    public void cameraAsksForPermissionThenTakesThePhotoThroughTheFileProvider() throws Exception {
        SubFolderActivity.sel_bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DigitalSignatureActivity activity = TestSupport.start(DigitalSignatureActivity.class, new Intent());

        activity.captureCameraText.performClick();
        // The first tap only requests CAMERA. Denying it with request code 100 shows the
        // permission snackbar.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.permissionSnackbar.isShownOrQueued());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A resolvable camera activity is registered, so the capture intent has somewhere to go.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.captureCameraText.performClick();
        Intent capture = TestSupport.next(activity);
        // The output URI comes from a FileProvider whose authority is the app's package. The photo
        // is written at the same file name in the external pictures directory before the result
        // arrives.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalladex.docscanner", output.getAuthority());
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(120, 60, Color.BLACK));
        }
        // The result intent is null, so the activity must read the photo from the file it named in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(View.VISIBLE, activity.editLayout.getVisibility());
        assertNotNull(activity.currentBitmap);
    }

    @Test
    public void backClosesTheOpenPanelThenAsksBeforeLeaving() {
        SubFolderActivity.sel_bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DigitalSignatureActivity activity = TestSupport.start(DigitalSignatureActivity.class, new Intent());
        assertEquals(View.VISIBLE, activity.signaturePanel.getVisibility());

        // The first back only hides the open signature panel. The second asks in a dialog, and the
        // activity finishes only after the positive button.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.signaturePanel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        clickYes();
        assertTrue(activity.isFinishing());
    }
}
