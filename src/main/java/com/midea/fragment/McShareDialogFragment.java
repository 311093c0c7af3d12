/*
 * Builds a share picker from a list of Type values. newInstance puts the array in the fragment
 * arguments under TYPES, and onCreateDialog reads it back and turns each Type's string resource
 * into a label in the same order as AlertDialog items. A tapped row maps back by its index to a
 * Type, which goes to the listener set with setOnShareListener, and the list then closes; Cancel
 * only closes.
 */
package com.midea.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.midea.smart.community.R;

/**
 * Offers the share targets it is made with; a pick goes to the share listener and closes it.
 */
public class McShareDialogFragment extends DialogFragment {

    private static final String TYPES = "types";

    public enum Type {
        Mission(R.string.mc_share_mission),
        WeChat(R.string.mc_share_wechat),
        Moments(R.string.mc_share_moments),
        QQ(R.string.mc_share_qq),
        QZone(R.string.mc_share_qzone);

        @StringRes
        final int label;

        Type(@StringRes int label) {
            this.label = label;
        }
    }

    public interface OnShareListener {
        void onShare(Type type);
    }

    private OnShareListener onShareListener;

    public static McShareDialogFragment newInstance(Type... types) {
        McShareDialogFragment fragment = new McShareDialogFragment();
        Bundle args = new Bundle();
        // The varargs array is stored as one Serializable value, so it keeps the caller's order
        // and any duplicates; an empty call gives a dialog with no rows.
        args.putSerializable(TYPES, types);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    public void show(FragmentManager manager) {
        show(manager, McShareDialogFragment.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Type[] types = (Type[]) getArguments().getSerializable(TYPES);
        CharSequence[] labels = new CharSequence[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = getString(types[i].label);
        }
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.mc_share_title)
                .setItems(labels, (dialog, which) -> onShareListener.onShare(types[which]))
                .setNegativeButton(R.string.mc_share_cancel, null)
                .create();
    }
}
