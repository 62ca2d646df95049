/*
 * Adapts ChangePlayerItem rows to list views, inflating the given layout only when no view can be
 * reused. Icons are loaded from their URIs on the calling thread the first time a row needs them,
 * and kept in a map until clearIconCache. A URI that fails to load is cached as null and shown
 * with the default icon.
 */
package com.sec.android.gallery3d.nearby;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.collage.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of the change player list: each player's icon and name. A player's own icon is read
 * once from its URI and kept until clearIconCache; without one the row shows the player icon.
 */
public class ChangePlayerListAdapter extends ArrayAdapter<ChangePlayerItem> {
    private final int mResource;
    /**
     * Holds null entries for URIs that failed, so they are not reopened on every bind.
     */
    private final HashMap<Uri, Drawable> mIconCache = new HashMap<Uri, Drawable>();

    public ChangePlayerListAdapter(Context context, int resource) {
        super(context, resource);
        mResource = resource;
    }

    public void addAll(ArrayList<ChangePlayerItem> items) {
        // A null list is ignored instead of being passed on to ArrayAdapter.addAll.
        if (items != null) {
            super.addAll(items);
        }
    }

    public void clearIconCache() {
        mIconCache.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their old icon, so both branches below always set a new one.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        ChangePlayerItem item = getItem(position);
        ((TextView) view.findViewById(R.id.change_player_name)).setText(item.getDeviceName());
        ImageView icon = (ImageView) view.findViewById(R.id.change_player_icon);
        Drawable drawable = getIcon(item.getIcon());
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {
            icon.setImageResource(R.drawable.ic_menu_allshare);
        }
        return view;
    }

    private Drawable getIcon(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Uses containsKey rather than a null check, so a cached failure counts as loaded.
        if (!mIconCache.containsKey(uri)) {
            Drawable drawable = null;
            // The stream is closed by try-with-resources whether decoding succeeds or not.
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                drawable = Drawable.createFromStream(in, uri.toString());
            } catch (Exception e) {
                // the row falls back to the player icon
            }
            mIconCache.put(uri, drawable);
        }
        return mIconCache.get(uri);
    }
}
