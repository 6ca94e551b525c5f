/*
 * Plays the host's part for the activity tests. A test starts an activity and hands it a file Uri
 * made by image and wrapped by pick. It drives the views with touch or drag, reads the request
 * sent with next and replies through returnResult. Between steps, idle moves the main looper's
 * clock so that work posted on the way, delayed or not, actually runs before the next assertion.
 */
package com.dalladex.docscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests play of the host's part: the clock, files the gallery hands over, touches. */
final class TestSupport {

    /**
     * idleFor runs every task due within ms on the main looper, delayed posts included; idle(0)
     * runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Drains work posted during create, start and resume, so the returned activity has
        // settled.
        idle(0);
        return activity;
    }

    /** The intent that activity started for a result. */
    static Intent next(Activity activity) {
        // Each call takes the entry off the shadow's list, so a second call sees the following
        // start; with none left it returns null and .intent throws NullPointerException.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Hands the finished activity's result back to its caller, as the host does. */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        // receiveResult finds the request code from the intent the caller started, so pass the one
        // next returned; the code and data are whatever the finished activity set.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A PNG file whose left half is one colour and right half another, as a gallery would hand it. */
    static Uri image(String name, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with right first and the left half painted over it: for width
        // 100 the rectangle spans x 0 to 50, so columns 0–49 are left and 50–99 are right.
        bitmap.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, paint);
        // Same name, same file: a second call with that name overwrites the first.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the colours read back are
            // exactly left and right.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Intent pick(Uri uri) {
        // Only data is set, as a picker's result carries just the chosen Uri.
        return new Intent().setData(uri);
    }

    static void touch(View view, int action, float x, float y) {
        // Coordinates are in the view's own frame, with down and event times 0; the event is
        // recycled after dispatch, so a view must not keep it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at the first point, moved through the others and lifted. */
    static void drag(View view, float... points) {
        // points must hold whole x,y pairs, at least one; (10,10, 50,50) sends DOWN at 10,10, MOVE
        // at 50,50 and UP at 50,50 again.
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        // The lift is at the last point, so a single pair gives just DOWN then UP at one place.
        touch(view, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    static Bitmap render(View view) {
        // The view must already be laid out: with width or height 0, createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Depth-first, root before children and children in index order, so the first element is the
     * first match in layout order.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
