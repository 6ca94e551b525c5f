/*
 * Covers the ID card path. The main screen asks for two gallery picks, front then back, and then
 * starts IdcardActivity. openIdcard keeps that intent and the main activity in fields so that
 * IdcardActivity's result can be handed back later. The main test rotates the back twice, crops
 * the front through ScanActivity in "idcard" mode, confirms, and expects one new document whose
 * pages doc_0_0 and doc_0_1 hold the cropped front and the rotated back. The second test checks
 * that backing out stores nothing.
 */
package com.dalladex.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.scanlibrary.IdcardActivity;
import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdcardTest {
    private MainActivity main;
    private Intent idcardIntent;

    /** ID card on the main screen, the front and the back picked from the gallery. */
    private IdcardActivity openIdcard() throws Exception {
        main = TestSupport.start(MainActivity.class, new Intent());
        main.findViewById(R.id.idcard).performClick();
        shadowOf(main).receiveResult(TestSupport.next(main), Activity.RESULT_OK,
                TestSupport.pick(TestSupport.image("front.png", 200, 100, Color.RED, Color.BLACK)));
        shadowOf(main).receiveResult(TestSupport.next(main), Activity.RESULT_OK,
                TestSupport.pick(TestSupport.image("back.png", 200, 100, Color.GREEN, Color.BLACK)));
        idcardIntent = TestSupport.next(main);
        return TestSupport.start(IdcardActivity.class, idcardIntent);
    }

    @Test
    public void sidesAreRotatedCroppedAndStoredAsANewTwoPageDocument() throws Exception {
        IdcardActivity idcard = openIdcard();
        // The activity opens on page 1, the back, so the two rotations below apply to it.
        assertEquals(1, idcard.currentPage);

        idcard.rotateButton.performClick();
        TestSupport.idle(150);
        idcard.rotateButton.performClick();
        TestSupport.idle(150);
        // The 200x100 back is fitted to 320x160. Two quarter turns move its green left half to the
        // right, so (300,80) is green and the width is still 320.
        Bitmap back = idcard.bitmaps.get(1);
        assertEquals(320, back.getWidth());
        assertEquals(Color.GREEN, back.getPixel(300, 80));

        // Switching to page 0 without animation makes the crop apply to the front.
        idcard.pager.setCurrentItem(0, false);
        TestSupport.idle(0);
        idcard.cropButton.performClick();
        TestSupport.idle(600);
        Intent cropIntent = TestSupport.next(idcard);
        assertEquals("idcard", cropIntent.getStringExtra("category"));
        ScanActivity scan = TestSupport.start(ScanActivity.class, cropIntent);
        float x = scan.cropImageView.getWidth() / 2f;
        float middle = scan.cropImageView.getHeight() / 2f;
        // The fitted front is 160 px tall and centred. Dragging its bottom edge from 79 px below
        // the middle up to the middle leaves about 80 px, checked within 4 px for rounding.
        TestSupport.drag(scan.cropImageView, x, middle + 79, x, middle);
        scan.findViewById(com.scanlibrary.R.id.doneButton).performClick();
        TestSupport.returnResult(idcard, cropIntent, scan);
        assertEquals(320, idcard.bitmaps.get(0).getWidth());
        assertEquals(80, idcard.bitmaps.get(0).getHeight(), 4);

        idcard.confirmButton.performClick();
        TestSupport.idle(1000);
        // Confirming finishes IdcardActivity, and its result must reach the main screen before the
        // list and stored pages can be read.
        TestSupport.returnResult(main, idcardIntent, idcard);
        assertEquals(1, main.documentList.getCount());
        // The test expects the document's default name to begin with "DOC ".
        assertTrue(((String) main.documentList.getItemAtPosition(0)).startsWith("DOC "));
        byte[] front = SignatureTest.storedPage(main.dataBase, "doc_0_0");
        assertEquals(80, BitmapFactory.decodeByteArray(front, 0, front.length).getHeight(), 4);
        byte[] stored = SignatureTest.storedPage(main.dataBase, "doc_0_1");
        assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(300, 80));
    }

    @Test
    public void backReturnsNothingAndNothingIsStored() throws Exception {
        IdcardActivity idcard = openIdcard();
        // Backing out returns RESULT_CANCELED, and the main list stays empty.
        idcard.onBackPressed();
        TestSupport.returnResult(main, idcardIntent, idcard);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(idcard).getResultCode());
        assertEquals(0, main.documentList.getCount());
    }
}
