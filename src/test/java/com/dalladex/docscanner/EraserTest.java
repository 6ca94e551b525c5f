/*
 * Loads a 100x50 image, red on the left half and blue on the right, into DigitalSignatureActivity
 * and steps through the EraserView tools in order: pan/zoom, manual erase, repair and auto erase.
 * It then checks undo, redo and the trimming done on finish. Every check position is computed from
 * the 320x160 fitted image centred vertically in the view, and `left` tracks the 20 px pan.
 * SubFolderActivity.sel_bitmap is set before the activity starts, since it is launched with an
 * empty Intent.
 */
package com.dalladex.docscanner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraserTest {

    @Test
    public void eraseRepairAutoEraseUndoRedoThenDoneTrims() throws Exception {
        SubFolderActivity.sel_bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DigitalSignatureActivity activity = TestSupport.start(DigitalSignatureActivity.class, new Intent());
        // 320x160 once fitted to the screen: red on the left half, blue on the right.
        SignatureTest.importFromGallery(activity, TestSupport.image("sig.png", 100, 50, Color.RED, Color.BLUE));
        activity.eraseButton.performClick();
        TestSupport.idle(0);
        EraserView eraser = activity.eraserView;
        // The fitted image is 160 px tall and centred, so `top` is its first row and `y` its
        // middle row.
        int top = (eraser.getHeight() - 160) / 2;
        int y = top + 80;

        // Zoom is on first: a drag moves the image 20 px right and erases nothing.
        TestSupport.drag(eraser, 100, 100, 120, 100);
        Bitmap shown = TestSupport.render(eraser);
        // After the pan the image starts at x=20, so x=10 is transparent background and x=30 is
        // red.
        assertEquals(0, Color.alpha(shown.getPixel(10, y)));
        assertEquals(Color.RED, shown.getPixel(30, y));
        int left = 20;

        // The brush stands 100 px above the finger.
        activity.eraserButton.performClick();
        // Because of the 100 px brush offset, dragging at y+100 erases row y between left+40 and
        // left+120. The row 60 px lower stays red.
        TestSupport.drag(eraser, left + 40, y + 100, left + 120, y + 100);
        shown = TestSupport.render(eraser);
        assertEquals(0, Color.alpha(shown.getPixel(left + 80, y)));
        assertEquals(Color.RED, shown.getPixel(left + 80, y + 60));

        activity.repairButton.performClick();
        // Repair restores only around its own short stroke. left+65 is red again, while left+135
        // stays erased.
        TestSupport.drag(eraser, left + 60, y + 100, left + 70, y + 100);
        shown = TestSupport.render(eraser);
        assertEquals(Color.RED, shown.getPixel(left + 65, y));
        assertEquals(0, Color.alpha(shown.getPixel(left + 135, y)));

        activity.autoEraserButton.performClick();
        // A tap at left+240, on the blue half that begins at left+160, clears that region. The red
        // half at left+20 is untouched.
        TestSupport.touch(eraser, MotionEvent.ACTION_DOWN, left + 240, y + 100);
        TestSupport.touch(eraser, MotionEvent.ACTION_UP, left + 240, y + 100);
        shown = TestSupport.render(eraser);
        assertEquals(0, Color.alpha(shown.getPixel(left + 280, y - 50)));
        assertEquals(Color.RED, shown.getPixel(left + 20, y - 50));

        // The first undo reverts the auto erase and the second reverts the repair. Two redos then
        // reapply both, in that order.
        activity.undoButton.performClick();
        assertEquals(Color.BLUE, TestSupport.render(eraser).getPixel(left + 280, y - 50));
        activity.undoButton.performClick();
        assertEquals(0, Color.alpha(TestSupport.render(eraser).getPixel(left + 65, y)));
        activity.redoButton.performClick();
        activity.redoButton.performClick();
        assertEquals(0, Color.alpha(TestSupport.render(eraser).getPixel(left + 280, y - 50)));

        // Finishing trims the transparent area. Only the 160 px red half is left, so the width is
        // 160 within 2 px, and the image view shows that same bitmap.
        activity.doneEraserButton.performClick();
        TestSupport.idle(200);
        assertEquals(View.INVISIBLE, activity.eraseLayout.getVisibility());
        assertEquals(160, activity.currentBitmap.getWidth(), 2);
        assertEquals(activity.currentBitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
    }
}
