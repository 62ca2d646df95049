/*
 * Wraps a plain ArrayAdapter of menu labels and decides whether each row is enabled from two flags
 * that callers set with setMenuEnable.
 */
package com.sec.samsung.collage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * The select all / deselect all popup of the selection bar: row 0 is select all, row 1 deselect
 * all, and each can be disabled.
 */
public class SelectAllMenuAdapter extends ArrayAdapter<String> {
    private boolean mSelectAllEnabled = true;
    private boolean mUnselectAllEnabled = true;

    public SelectAllMenuAdapter(Context context, int resource, String[] menus) {
        super(context, resource, menus);
    }

    public void setMenuEnable(boolean selectAllEnabled, boolean unselectAllEnabled) {
        mSelectAllEnabled = selectAllEnabled;
        mUnselectAllEnabled = unselectAllEnabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so a disabled row takes no
        // clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Any position other than 0 uses the deselect flag.
        return position == 0 ? mSelectAllEnabled : mUnselectAllEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A recycled row view may carry another row's state, so its enabled look is reset each
        // time to match isEnabled.
        view.setEnabled(isEnabled(position));
        return view;
    }
}
