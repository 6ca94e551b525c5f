/*
 * Drives the document scan flow through Robolectric. The main screen starts ScanActivity with
 * "category" and "activity" extras, the gallery pick is answered with a generated image, and
 * ResultActivity applies a filter and asks for a name in a dialog. Each activity's result is then
 * handed back up the chain by hand. The tests check the document list, the stored page and
 * ScanConstants.folder_names, the refusal of blank or repeated names, the "sub" path that returns
 * an image with no name, a cancelled pick, and the pixel filters themselves.
 */
package com.dalladex.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.scanlibrary.ResultActivity;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.ScanConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /** From the main screen: pick, crop, filter, name; returns the ResultActivity that was named. */
    private ResultActivity scanAndName(MainActivity main, String name) throws Exception {
        main.findViewById(R.id.scan).performClick();
        Intent scanIntent = TestSupport.next(main);
        assertEquals("doc", scanIntent.getStringExtra("category"));
        assertEquals("main", scanIntent.getStringExtra("activity"));
        ScanActivity scan = TestSupport.start(ScanActivity.class, scanIntent);
        Intent gallery = TestSupport.next(scan);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK,
                TestSupport.pick(TestSupport.image("page.png", 200, 300, Color.RED, Color.WHITE)));
        scan.findViewById(com.scanlibrary.R.id.doneButton).performClick();

        Intent resultIntent = TestSupport.next(scan);
        ResultActivity result = TestSupport.start(ResultActivity.class, resultIntent);
        result.findViewById(com.scanlibrary.R.id.magicColor).performClick();
        result.findViewById(com.scanlibrary.R.id.doneButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name goes into the first EditText found in the dialog's view tree.
        TestSupport.find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Results are forwarded only when the name was accepted. A refused name leaves
        // ResultActivity open, and the caller checks the toast instead.
        TestSupport.idle(600);
        if (result.isFinishing()) {
            // Order matters: the result goes back to ScanActivity first, which must then finish,
            // and only then does ScanActivity's result reach the main screen.
            TestSupport.returnResult(scan, resultIntent, result);
            assertTrue(scan.isFinishing());
            TestSupport.returnResult(main, scanIntent, scan);
        }
        return result;
    }

    @Test
    public void scannedPageIsNamedStoredAndListedAndItsNameIsThenRefused() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent());
        scanAndName(main, "Invoice");

        assertEquals(1, main.documentList.getCount());
        assertEquals("Invoice", main.documentList.getItemAtPosition(0));
        assertEquals("Invoice", ScanConstants.folder_names.get(0));
        // The first page of the document at list position 0 is stored as doc_0_0.
        Cursor page = main.dataBase.getAllImagesWithPos("doc_0_0");
        assertTrue(page.moveToFirst());
        assertTrue(page.getBlob(0).length > 0);
        page.close();

        // "INVOICE" differs from the saved name only in case and is still refused, so the
        // duplicate check ignores case.
        ResultActivity again = scanAndName(main, "INVOICE");
        assertEquals("Folder name already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, main.documentList.getCount());

        // Tapping a row opens SubFolderActivity, with the row index passed as "pos".
        shadowOf(main.documentList).performItemClick(0);
        Intent pages = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubFolderActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(0, pages.getIntExtra("pos", -1));
    }

    @Test
    public void blankNameIsRefused() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent());
        ResultActivity result = scanAndName(main, "   ");

        assertEquals("Please save with any name", ShadowToast.getTextOfLatestToast());
        assertFalse(result.isFinishing());
        assertEquals(0, main.documentList.getCount());
    }

    @Test
    public void subPageScanReturnsTheImageWithoutAName() throws Exception {
        // "uri" is the directory that holds temp_img.png, found by stripping the file name from
        // its path. No gallery pick is answered on this path.
        Intent intent = new Intent().putExtra("category", "doc").putExtra("activity", "sub")
                .putExtra("uri", TestSupport.image("temp_img.png", 40, 40, Color.RED, Color.RED).getPath()
                        .replace("/temp_img.png", ""));
        ScanActivity scan = TestSupport.start(ScanActivity.class, intent);
        scan.findViewById(com.scanlibrary.R.id.doneButton).performClick();
        ResultActivity result = TestSupport.start(ResultActivity.class, TestSupport.next(scan));
        result.findViewById(com.scanlibrary.R.id.doneButton).performClick();
        TestSupport.idle(500);

        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        // On the "sub" path the result is RESULT_OK with no "name" extra, because the page is
        // added to an existing document.
        assertNull(shadowOf(result).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void cancelledGalleryPickCancelsTheScan() {
        ScanActivity scan = TestSupport.start(ScanActivity.class, new Intent().putExtra("category", "doc"));
        // A cancelled pick arrives with null data and must finish the scan with RESULT_CANCELED.
        shadowOf(scan).receiveResult(TestSupport.next(scan), Activity.RESULT_CANCELED, null);

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    @Test
    public void filtersKeepOrDropColourAsTheyShould() {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(200, 60, 30));
        source.setPixel(1, 0, Color.rgb(40, 120, 220));

        // Gray output has equal red, green and blue in every pixel.
        Bitmap gray = ScanActivity.getGrayBitmap(source);
        for (int x = 0; x < 2; x++) {
            int pixel = gray.getPixel(x, 0);
            assertEquals(Color.red(pixel), Color.green(pixel));
            assertEquals(Color.green(pixel), Color.blue(pixel));
        }

        // Magic colour sharpens colour and keeps each pixel's channel order. The warm pixel
        // (200,60,30) must end with red above 200 and red > green > blue. The unchanged source
        // pixel checked at the end shows that the filter returns a new bitmap.
        Bitmap magic = ScanActivity.getMagicColorBitmap(source);
        int warm = magic.getPixel(0, 0);
        assertTrue(Color.red(warm) > 200 && Color.red(warm) > Color.green(warm) && Color.green(warm) > Color.blue(warm));
        int cool = magic.getPixel(1, 0);
        assertTrue(Color.blue(cool) > 220 && Color.blue(cool) > Color.green(cool) && Color.green(cool) > Color.red(cool));
        assertEquals(Color.rgb(200, 60, 30), source.getPixel(0, 0));
    }

    @Test
    public void contrastPushesEachChannelOnItsOwn() {
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(200, 100, 30));
        ResultActivity result = new ResultActivity();

        // Contrast 50 on (200,100,30) must give (255,65,0). Red is pushed past the top and clamped
        // to 255, blue past the bottom to 0, and green, being below the middle, drops from 100 to
        // 65, so each channel moves away from the middle on its own.
        int pixel = result.createContrast(source, 50).getPixel(0, 0);
        assertEquals(255, Color.red(pixel));
        assertEquals(65, Color.green(pixel));
        assertEquals(0, Color.blue(pixel));
    }
}
