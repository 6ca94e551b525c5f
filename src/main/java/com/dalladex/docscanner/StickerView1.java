/*
 * Holds one bitmap on a transform matrix, and touch edits that matrix directly: drags translate
 * it, and the lower right handle scales and rotates it about the bitmap's mapped centre. place()
 * sets the first matrix lazily once the view has a size; setBitmap resets it and updateBitmap
 * keeps it. Handle positions and hit tests come from corners() and the inverse matrix, so they
 * follow rotation. setOperationListener must be called before touches arrive, because every
 * accepted touch-down calls the listener.
 */
package com.dalladex.docscanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap placed on the page: dragging it moves it, and the handle at its lower right corner
 * scales and turns it. In edit it shows a frame, the delete handle at its upper left corner and
 * that handle; out of edit it draws the bitmap alone.
 */
public class StickerView1 extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView1 stickerView);

        void onTop(StickerView1 stickerView);
    }

    /**
     * Which drag a gesture does; chosen at ACTION_DOWN and cleared by up or cancel.
     */
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_RESIZE = 2;
    private Bitmap bitmap;
    /** Maps the bitmap's pixels to the view's. */
    private final Matrix matrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp; used both to draw the handles and as the hit radius around each corner.
     */
    private final float handleRadius;
    private int touchMode = TOUCH_NONE;
    /**
     * The last touch in view coordinates; each move applies the change from here.
     */
    private float lastX, lastY;

    public StickerView1(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    /** Swaps the bitmap, keeping its centre, scale and turn. */
    public void updateBitmap(Bitmap bitmap) {
        // The old and new centres both pass through the current matrix, and moving by their
        // difference puts the new bitmap's centre where the old one was while scale and turn stay.
        // Example at scale 1 with no turn: a 100 px wide bitmap swapped for a 60 px wide one
        // shifts 20 px right.
        float[] centers = {this.bitmap.getWidth() / 2f, this.bitmap.getHeight() / 2f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centers);
        matrix.postTranslate(centers[0] - centers[2], centers[1] - centers[3]);
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Centres a new bitmap, shrunk to half the view at most. */
    private void place() {
        if (placed || getWidth() == 0) {
            return;
        }
        // Half the view at most and never enlarged. Example: a 1200 by 600 bitmap in a 1000 by 800
        // view gives min(1, 500/1200, 400/600), about 0.42.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /** The bitmap's corners on the view: upper left, upper right, lower right, lower left. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] corners = corners();
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            // Joins corners 1 to 3 after the move to corner 0, and close() returns to it, giving
            // the frame's four sides.
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
            canvas.drawCircle(corners[0], corners[1], handleRadius, deletePaint);
            canvas.drawCircle(corners[4], corners[5], handleRadius, resizePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] corners = corners();
                // Delete is tested first and consumes the touch without setting a touch mode, so
                // the moves that follow change nothing.
                if (inEdit && Math.hypot(x - corners[0], y - corners[1]) < handleRadius) {
                    operationListener.onDeleteClick();
                    return true;
                }
                float[] point = {x, y};
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                // Mapping the touch back into bitmap pixels lets the hit test use the plain
                // rectangle even when the bitmap is scaled or turned.
                inverse.mapPoints(point);
                if (inEdit && Math.hypot(x - corners[4], y - corners[5]) < handleRadius) {
                    touchMode = TOUCH_RESIZE;
                } else if (point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight()) {
                    touchMode = TOUCH_MOVE;
                } else {
                    // Touches off the bitmap and its handles are not consumed, so views beneath
                    // can take them.
                    return false;
                }
                // Every accepted touch-down calls onEdit and then onTop with this view.
                operationListener.onEdit(this);
                operationListener.onTop(this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == TOUCH_RESIZE) {
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(center);
                    // Scale is the change in distance from the centre, and turn is the change in
                    // angle. Example with centre (0, 0): a move from (100, 0) to (0, 200) gives
                    // scale 2 and turn 90 degrees. Both pivot on the centre, so it stays in place.
                    float scale = (float) (Math.hypot(x - center[0], y - center[1]) / Math.hypot(lastX - center[0], lastY - center[1]));
                    double turn = Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]);
                    matrix.postScale(scale, scale, center[0], center[1]);
                    matrix.postRotate((float) Math.toDegrees(turn), center[0], center[1]);
                }
                invalidate();
                break;
            default:
                touchMode = TOUCH_NONE;
                break;
        }
        // Recorded on every event, the down included, so the first move measures from where the
        // finger landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
