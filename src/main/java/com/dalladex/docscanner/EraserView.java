/*
 * Edits a working copy of a bitmap with a touch brush and keeps an untouched copy for repair. The
 * view shows the working bitmap through matrix, and each touch is turned into bitmap coordinates
 * through the inverse matrix, with the brush raised offset pixels above the finger. Stroke edits
 * draw on bitmapCanvas, which always wraps the current bitmap, while auto erasure rewrites its
 * pixels directly. Before every change the current bitmap is copied onto the undo list, and undo
 * and redo swap whole bitmaps between the two lists. place() sets the first matrix only once
 * layout has given the view a size.
 */
package com.dalladex.docscanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The signature eraser. DigitalSignatureActivity's static flags say what a touch does: ZoomEnabled
 * moves (one finger) and scales (two fingers) the image; EraserEnabled and RepairEnabled draw a
 * round brush, held OffsetDistance above the finger, that clears (mode 0) or brings back (mode 1)
 * the pixels under it; AutoEraser (mode 2) clears every pixel whose colour lies within the
 * threshold of the touched one. Each stroke and auto erasure can be undone and redone.
 */
public class EraserView extends View {
    /**
     * Never drawn on; mode 1 paints its pixels back through a shader, which lines up because it
     * has the working bitmap's size and bitmapCanvas works in bitmap coordinates.
     */
    private final Bitmap original;
    private Bitmap bitmap;
    /**
     * Rebuilt in setBitmap whenever the working bitmap is swapped, so drawing always lands on the
     * bitmap shown on screen.
     */
    private Canvas bitmapCanvas;
    /** Maps the bitmap's pixels to the view's. */
    private final Matrix matrix = new Matrix();
    private boolean placed;
    private int mode = 0;
    private boolean showBrush, showTarget;
    /**
     * brushSize and smoothness are in view pixels and are turned into bitmap pixels when drawn;
     * offset is the vertical gap in view pixels between finger and brush.
     */
    private float brushSize = 38, offset = 100, smoothness = 17;
    private int threshold = 20;
    private final ArrayList<Bitmap> undoList = new ArrayList<>();
    private final ArrayList<Bitmap> redoList = new ArrayList<>();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Where the finger is, on the view. */
    private float touchX, touchY;
    /** The brush's last place on the bitmap during a stroke. */
    private float[] lastPoint;
    private float lastSpacing;

    public EraserView(Context context, Bitmap bitmap) {
        super(context);
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.RED);
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapCanvas = new Canvas(bitmap);
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Shows the brush circle or the auto eraser's target marker where the brush stands. */
    public void UpdateCategoryBrush(boolean brush, boolean target) {
        showBrush = brush;
        showTarget = target;
        invalidate();
    }

    public void setPaintStrokeWidth(int width) {
        brushSize = width;
        invalidate();
    }

    public void OffsetDistance(int distance) {
        offset = distance;
        invalidate();
    }

    public void sethresoldSize(int size) {
        threshold = size;
    }

    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
    }

    public void undo() {
        step(undoList, redoList);
    }

    public void redo() {
        step(redoList, undoList);
    }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (!from.isEmpty()) {
            // The shown bitmap moves onto the other list rather than being copied, and the popped
            // one becomes the drawing target through setBitmap.
            to.add(bitmap);
            setBitmap(from.remove(from.size() - 1));
        }
    }

    /** Keeps the image as it is before a change, for undo. */
    private void saveState() {
        // Copies, because drawing continues on the current bitmap; clearing redo means any new
        // change drops the redo history.
        undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        redoList.clear();
    }

    /** Centres the image, shrunk to fit the view, and puts the brush in the middle. */
    private void place() {
        if (placed || getWidth() == 0) {
            return;
        }
        // Never enlarges. Example: a 2000 by 1000 bitmap in a 1000 by 1500 view gives scale min(1,
        // 0.5, 1.5) = 0.5, shifted 0 across and (1500 - 500) / 2 = 500 down.
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        touchX = getWidth() / 2f;
        // Adding offset puts the finger below the centre, so the brush, drawn offset above it,
        // starts in the middle.
        touchY = getHeight() / 2f + offset;
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        // The same raised point that onTouchEvent maps into the bitmap, so the marker shows
        // exactly where edits land.
        float brushY = touchY - offset;
        if (showBrush) {
            canvas.drawCircle(touchX, brushY, brushSize / 2, markerPaint);
        }
        if (showTarget) {
            float size = brushSize / 2;
            canvas.drawLine(touchX - size, brushY, touchX + size, brushY, markerPaint);
            canvas.drawLine(touchX, brushY - size, touchX, brushY + size, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        place();
        if (DigitalSignatureActivity.ZoomEnabled) {
            zoom(event);
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        // Inverting the display matrix turns view coordinates into bitmap pixels; the brush point
        // is raised by offset before mapping.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {touchX, touchY - offset};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (DigitalSignatureActivity.AutoEraser) {
                    autoErase((int) point[0], (int) point[1]);
                } else if (DigitalSignatureActivity.EraserEnabled || DigitalSignatureActivity.RepairEnabled) {
                    // Saved once per stroke, so undo removes a whole stroke rather than one move.
                    saveState();
                    lastPoint = point;
                    // mapRadius(1) on the inverse is bitmap pixels per view pixel: at display
                    // scale 0.5 it is 2, so a 38 px brush draws 76 bitmap px wide and looks the
                    // same size on screen. lastPoint equals point here, so this first call leaves
                    // a round dot.
                    drawBrush(point, inverse.mapRadius(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastPoint is null unless a brush stroke began with ACTION_DOWN, so moves in
                // auto-erase mode or after a stroke ended draw nothing.
                if (lastPoint != null) {
                    drawBrush(point, inverse.mapRadius(1));
                }
                break;
            default:
                // Up, cancel and extra-pointer events end the stroke.
                lastPoint = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Draws the brush from its last place to point: a hard line of the brush's width, then the
     * same line blurred by the smoothness for a soft edge. scale turns view pixels into bitmap
     * pixels.
     */
    private void drawBrush(float[] point, float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushSize * scale);
        // Mode 1 copies the original's pixels under the line with SRC; any other mode uses
        // DST_OUT, which removes the working bitmap's alpha where the line covers it.
        if (mode == 1) {
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        bitmapCanvas.drawLine(lastPoint[0], lastPoint[1], point[0], point[1], paint);
        // The second pass draws the same line with a blur of smoothness bitmap pixels, so the edge
        // fades instead of stopping sharply.
        paint.setMaskFilter(new BlurMaskFilter(smoothness * scale, BlurMaskFilter.Blur.NORMAL));
        bitmapCanvas.drawLine(lastPoint[0], lastPoint[1], point[0], point[1], paint);
        // The next segment starts here, joining successive moves into one continuous line.
        lastPoint = point;
    }

    /** Clears every visible pixel whose red, green and blue each lie within the threshold of the touched pixel's. */
    private void autoErase(int x, int y) {
        // A touch off the image or on a fully clear pixel returns before saveState, so it adds no
        // undo step.
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight() || Color.alpha(bitmap.getPixel(x, y)) == 0) {
            return;
        }
        saveState();
        int target = bitmap.getPixel(x, y);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Scans the whole image, not only pixels connected to the touch. Example with threshold 20
        // and target (100, 100, 100): (115, 90, 120) is cleared, (121, 100, 100) is kept. Alpha
        // only has to be nonzero.
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) != 0
                    && Math.abs(Color.red(pixels[i]) - Color.red(target)) <= threshold
                    && Math.abs(Color.green(pixels[i]) - Color.green(target)) <= threshold
                    && Math.abs(Color.blue(pixels[i]) - Color.blue(target)) <= threshold) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** One finger moves the image, two fingers scale it about their middle. */
    private void zoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting spacing for the pinch; later spacings are compared with it to get the
                // scale.
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    // Example: fingers 200 px apart moving to 220 px give scale 1.1 about their
                    // midpoint; lastSpacing then becomes 220, so the next move compares with that.
                    float scale = spacing / lastSpacing;
                    matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastSpacing = spacing;
                } else {
                    // One finger moves the image by the distance since the last recorded touch,
                    // which the end of every zoom call sets, ACTION_DOWN included.
                    matrix.postTranslate(event.getX() - touchX, event.getY() - touchY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays leads the moves that follow.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                touchX = event.getX(stays);
                touchY = event.getY(stays);
                invalidate();
                // Returns before the shared update below, which reads pointer 0 and so may take
                // the finger being lifted.
                return;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
    }

    private float spacing(MotionEvent event) {
        // Only the first two pointers count; a third finger does not change the spacing.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
