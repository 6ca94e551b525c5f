/*
 * Records finger strokes as two parallel lists, one of paths and one of paints, and repaints them
 * in order on a white view. A touch-down copies the current pen colour and width into a new paint
 * and starts a new path, and each move extends the newest path. onDraw replays every pair, so
 * later strokes cover earlier ones. The pen setters affect only strokes begun after the call.
 */
package com.dalladex.docscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A white surface on which the finger draws strokes. Each stroke keeps the pen colour and width
 * that were set when it began; the pen starts black and 8 px wide.
 */
public class DoodleCanvas extends View {
    /**
     * paths.get(i) is drawn with paints.get(i); both lists grow only together in ACTION_DOWN, so
     * their sizes always match.
     */
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    private int paintColor = Color.BLACK;
    private float strokeWidth = 8;

    public DoodleCanvas(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(paintColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Extends the stroke begun by the latest ACTION_DOWN; other actions such as
                // ACTION_UP leave the paths as they are.
                paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
                break;
        }
        invalidate();
        return true;
    }
}
