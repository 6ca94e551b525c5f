// Working replacement for the image cropper library (not served by any registry here), with only
// the members that the app calls. It shows the whole image fitted in the view with a crop window
// that the user drags by its edges and corners (the aspect ratio held while fixed); rotateImage
// turns the image and getCroppedImage returns the image's own pixels under the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private Bitmap bitmap;
    /** The crop window in the bitmap's pixels. */
    private final RectF window = new RectF();
    /** Maps the bitmap's pixels to the view's. */
    private final Matrix imageMatrix = new Matrix();
    private int aspectRatioX = 1, aspectRatioY = 1;
    private boolean fixedAspectRatio;
    private boolean leftEdge, topEdge, rightEdge, bottomEdge;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float touchRadius;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    /** The whole image is always shown, so there is nothing to zoom. */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    /** Sets the ratio, locks it and shapes a new window with it. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetWindow();
    }

    public Bitmap getCroppedImage() {
        Rect rect = new Rect();
        window.round(rect);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /** The whole image, or with a fixed ratio the largest window of that ratio in its middle. */
    private void resetWindow() {
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        if (fixedAspectRatio) {
            width = Math.min(width, height * aspectRatioX / aspectRatioY);
            height = width * aspectRatioY / aspectRatioX;
        }
        window.set((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                (bitmap.getWidth() + width) / 2, (bitmap.getHeight() + height) / 2);
        invalidate();
    }

    private void fitImage() {
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fitImage();
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF();
        imageMatrix.mapRect(image);
        imageMatrix.mapRect(frame, window);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        fitImage();
        Matrix viewToImage = new Matrix();
        imageMatrix.invert(viewToImage);
        float[] point = {event.getX(), event.getY()};
        viewToImage.mapPoints(point);
        float x = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
        float y = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
        float radius = viewToImage.mapRadius(touchRadius);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean inRows = y > window.top - radius && y < window.bottom + radius;
                boolean inColumns = x > window.left - radius && x < window.right + radius;
                float left = Math.abs(x - window.left), right = Math.abs(x - window.right);
                float top = Math.abs(y - window.top), bottom = Math.abs(y - window.bottom);
                leftEdge = inRows && left < radius && left <= right;
                rightEdge = inRows && right < radius && right < left;
                topEdge = inColumns && top < radius && top <= bottom;
                bottomEdge = inColumns && bottom < radius && bottom < top;
                // A touch inside the window, away from its edges, returns false and starts
                // nothing, so the window cannot be moved whole, unlike the library, where dragging
                // its middle moves it.
                return leftEdge || rightEdge || topEdge || bottomEdge;
            case MotionEvent.ACTION_MOVE:
                moveEdges(x, y, radius);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void moveEdges(float x, float y, float minSize) {
        RectF next = new RectF(window);
        if (leftEdge) next.left = Math.min(x, next.right - minSize);
        if (rightEdge) next.right = Math.max(x, next.left + minSize);
        if (topEdge) next.top = Math.min(y, next.bottom - minSize);
        if (bottomEdge) next.bottom = Math.max(y, next.top + minSize);
        if (fixedAspectRatio) {
            if (leftEdge || rightEdge) {
                float height = next.width() * aspectRatioY / aspectRatioX;
                if (topEdge) next.top = next.bottom - height;
                else next.bottom = next.top + height;
            } else {
                next.right = next.left + next.height() * aspectRatioX / aspectRatioY;
            }
        }
        if (next.left >= 0 && next.top >= 0 && next.right <= bitmap.getWidth() && next.bottom <= bitmap.getHeight()) {
            window.set(next);
        }
    }
}
