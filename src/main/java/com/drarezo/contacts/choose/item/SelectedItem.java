package com.drarezo.contacts.choose.item;

/**
 * One pick of the contacts chooser. A pick that may not be deleted is one the chooser was given
 * as already chosen (the group's members when inviting).
 */
public abstract class SelectedItem {
    private boolean canDelete = true;

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }
}
