package com.drarezo.contacts.choose;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStoreOwner;

import com.drarezo.contacts.choose.item.SelectedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The picks of the contacts chooser, one for the whole app: the screen that opens the chooser and
 * the chooser itself attach to the same one.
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

        /** The app's view model (kept by the Application), made on first use. */
        public SelectedViewModel attachViewModelProvider(Activity activity) {
            return new ViewModelProvider((ViewModelStoreOwner) activity.getApplication(), new ViewModelProvider.NewInstanceFactory())
                    .get(SelectedViewModel.class);
        }
    }
}
