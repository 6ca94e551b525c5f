/*
 * Callback contract that passes an image Uri when a bitmap is selected and when scanning finishes.
 */
package com.scanlibrary;

import android.net.Uri;

public interface IDcardScanner {
    void onBitmapSelect(Uri uri);

    void onScanFinish(Uri uri);
}
