/*
 * Wraps a Dialog built elsewhere: newInstance stores it in a field, onCreateDialog hands that same
 * object to DialogFragment, and show(manager) adds the fragment with the class's simple name as
 * its tag.
 */
package com.midea.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a ready-made dialog as a fragment, so that it follows the screen's fragment lifecycle.
 */
public class McDialogFragment extends DialogFragment {
    private Dialog dialog;

    public static McDialogFragment newInstance(Dialog dialog) {
        McDialogFragment fragment = new McDialogFragment();
        fragment.dialog = dialog;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the stored instance unchanged; this fragment adds no title, buttons or content
        // of its own.
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, McDialogFragment.class.getSimpleName());
    }
}
