package com.scanlibrary;

import androidx.fragment.app.DialogFragment;

/**
 * Declared for ResultActivity's field; the screens show ProgressDialog instead.
 */
public class ProgressDialogFragment extends DialogFragment {
}
