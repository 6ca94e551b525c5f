// Working replacement for the colour picker library (not served by any registry here): only the
// wheel types that callers name; ColorPickerDialogBuilder draws its swatches itself.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
