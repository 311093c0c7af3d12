/*
 * Shows a bottom-sheet dialog fragment whose whole view is a vertical list run by an adapter
 * handed over through Builder. Builder.build copies that adapter into a new sheet, onCreateView
 * puts it on a fresh RecyclerView with a linear layout manager, and show adds the fragment under
 * its class's simple name as tag. ItemHolder finds one option's text view by id, for adapters that
 * lay options out that way.
 */
package com.drarezo.widget.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midea.smart.community.R;

/**
 * A sheet of options rising from the bottom of the screen; the options come from the adapter
 * the builder is given.
 */
public class McActionSheet extends BottomSheetDialogFragment {
    /**
     * Null until Builder.build sets it; with no adapter the RecyclerView shows no rows.
     */
    private RecyclerView.Adapter<?> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public void show(FragmentManager manager) {
        // The simple class name as tag lets findFragmentByTag find a sheet that is showing.
        show(manager, McActionSheet.class.getSimpleName());
    }

    public static class Builder {
        private RecyclerView.Adapter<?> adapter;

        public Builder setAdapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        public McActionSheet build() {
            McActionSheet sheet = new McActionSheet();
            sheet.adapter = adapter;
            return sheet;
        }
    }

    /** One option of the sheet: its text view (option). */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView option;

        public ItemHolder(View itemView) {
            super(itemView);
            option = itemView.findViewById(R.id.option);
        }
    }
}
