package com.drarezo.contacts.choose;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.v4.app.FragmentActivity;

import com.drarezo.contacts.choose.item.SelectedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The picks of the contacts chooser, kept for the screen it is attached to.
 */
public class SelectedViewModel extends ViewModel {
    public static final Companion Companion = new Companion();

    private final List<SelectedItem> selectedItems = new ArrayList<>();

    public List<SelectedItem> getSelectedItems() {
        return selectedItems;
    }

    public void clear() {
        selectedItems.clear();
    }

    /** Adds the picks; canDelete tells whether the user may take them out again. */
    public void setSelectedItems(List<? extends SelectedItem> items, boolean canDelete) {
        for (SelectedItem item : items) {
            item.setCanDelete(canDelete);
            selectedItems.add(item);
        }
    }

    public static class Companion {

        /** The screen's view model, made on first use. */
        public SelectedViewModel attachViewModelProvider(Activity activity) {
            return new ViewModelProvider((FragmentActivity) activity, new ViewModelProvider.NewInstanceFactory())
                    .get(SelectedViewModel.class);
        }
    }
}
