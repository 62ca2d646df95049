/*
 * Helpers that read the running viewer's state for assertions: the top view state, the item of a
 * detail view, the action bar label and the visible menu entries. describe puts these together
 * with the latest dialog, the latest toast, the started activities and the finishing result in one
 * multi-line text. Everything is read through the activity and Robolectric's shadows, and describe
 * empties the queue of started activities as it prints them.
 */
package com.sec.android.app.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.IViewStateProxy;
import com.sec.samsung.collage.view.ViewState;
import com.sec.samsung.collage.view.detailview.DetailViewState;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the viewer shows, as the tests and the start command read it off the screen. */
public final class CollageScreen {
    private CollageScreen() {
    }

    public static ViewState topState(CollageView activity) {
        // The view state stack is reached through the GalleryFacade proxy registered as
        // "VIEW_STATE_PROXY"; when no such proxy exists there is no top state, and null is
        // returned.
        IViewStateProxy proxy = (IViewStateProxy) GalleryFacade.getInstance(activity)
                .retrieveProxy("VIEW_STATE_PROXY");
        return proxy == null ? null : proxy.getTopState();
    }

    public static MediaItem item(CollageView activity) {
        ViewState state = topState(activity);
        // Any top state other than DetailViewState, including none at all, gives no item.
        return state instanceof DetailViewState ? ((DetailViewState) state).getMediaForDetails() : null;
    }

    /** The detail view's label, "name index count" as the action bar formats it. */
    public static String title(Activity activity) {
        TextView label = (TextView) activity.findViewById(R.id.number_of_selected_items);
        // Null when the activity has no view with this id.
        return label == null ? null : label.getText().toString();
    }

    public static List<String> visibleMenuItems(Activity activity) {
        List<String> items = new ArrayList<String>();
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        // A missing options menu gives an empty list; visible items are named by their resource
        // entry names, such as "action_edit", and hidden items are left out.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(activity.getResources().getResourceEntryName(item.getItemId()));
            }
        }
        return items;
    }

    public static String describe(CollageView activity) {
        StringBuilder out = new StringBuilder();
        ViewState state = topState(activity);
        MediaItem item = item(activity);
        out.append("state: ").append(state == null ? "none" : state.getClass().getSimpleName()).append('\n');
        out.append("item: ").append(item == null ? "none" : item.getName() + " " + item.getContentUri()).append('\n');
        if (item != null) {
            // The item's position is taken within its default media set, with every item of that
            // set loaded from index 0.
            MediaSet set = activity.getDataManager().getMediaSet(
                    activity.getDataManager().getDefaultSetOf(item.getPath()).toString());
            ArrayList<MediaItem> items = set.getMediaItem(0, set.getMediaItemCount());
            // The index is one-based, so the second of two items reads "index: 2/2"; an item that
            // is not in the set reads 0.
            out.append("index: ").append(items.indexOf(item) + 1).append('/').append(items.size()).append('\n');
        }
        out.append("label: ").append(title(activity)).append('\n');
        out.append("menu: ").append(visibleMenuItems(activity)).append('\n');
        // A dialog is reported only while it is still showing; its title is read for an
        // AlertDialog only, and other dialogs print null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            CharSequence title = dialog instanceof AlertDialog
                    ? Shadows.shadowOf((AlertDialog) dialog).getTitle() : null;
            out.append("dialog: ").append(title).append('\n');
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // getNextStartedActivity removes each intent it returns, so once describe has run, a test
        // can no longer find these starts.
        for (Intent started = shadow.getNextStartedActivity(); started != null; started = shadow.getNextStartedActivity()) {
            out.append("started: ").append(started).append('\n');
        }
        out.append("finishing: ").append(activity.isFinishing());
        // The result code and extras are printed only when the activity is finishing and has set a
        // result intent.
        if (activity.isFinishing() && shadow.getResultIntent() != null) {
            out.append(" result ").append(shadow.getResultCode()).append(' ').append(shadow.getResultIntent().getExtras());
        }
        return out.toString();
    }
}
