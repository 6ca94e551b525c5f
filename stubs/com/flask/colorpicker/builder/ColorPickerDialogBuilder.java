// Working replacement for the colour picker library (not served by any registry here): a dialog
// with a row of `density` swatches whose hues go round the colour wheel from the initial colour.
// Tapping a swatch selects it; the positive button hands the selected colour on.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final Context context;
    private int selectedColor = Color.BLACK;
    private int density = 10;
    private OnColorSelectedListener colorSelectedListener;
    private Integer[] colors;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        selectedColor = color;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // The wheel type is ignored here, while the library uses it to choose how its colour wheel
        // is drawn.
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> listener.onClick(dialog, selectedColor, colors));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        colors = new Integer[density];
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        float startHue = hsv[0];
        for (int i = 0; i < density; i++) {
            hsv[0] = (startHue + 360f * i / density) % 360f;
            colors[i] = Color.HSVToColor(hsv);
        }
        LinearLayout row = new LinearLayout(context);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (Integer color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                selectedColor = color;
                for (int i = 0; i < row.getChildCount(); i++) {
                    row.getChildAt(i).setAlpha(row.getChildAt(i) == v ? 1f : 0.4f);
                }
                if (colorSelectedListener != null) {
                    colorSelectedListener.onColorSelected(color);
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(0, height, 1));
        }
        builder.setView(row);
        return builder.create();
    }
}
