/*
 * toStringList walks the details, asks getLabel for a label and getDetailValue for the text of
 * each, and keeps only entries with both.
 */
package com.sec.samsung.collage.controller;

import android.content.Context;
import android.text.format.Formatter;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaDetails;
import com.sec.android.gallery3d.util.GalleryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map.Entry;

/**
 * The lines of the details dialog: one "Label: value" line for each detail of a media object that
 * has a label, in detail index order, less the indexes asked to be left out.
 */
public class DetailModel {
    private final Context mContext;
    private final MediaDetails mDetails;
    /**
     * Indexes the caller hid; checked before a value is formatted.
     */
    private final HashSet<Integer> mIgnores = new HashSet<Integer>();

    public DetailModel(Context context, MediaDetails details) {
        mContext = context;
        mDetails = details;
    }

    /**
     * A repeated index is kept once, so adding it twice is harmless.
     */
    public void addIgnores(int[] indexes) {
        for (int index : indexes) {
            mIgnores.add(index);
        }
    }

    public ArrayList<String> toStringList() {
        ArrayList<String> lines = new ArrayList<String>();
        // With no details the dialog gets an empty list rather than null.
        if (mDetails == null) {
            return lines;
        }
        for (Entry<Integer, Object> detail : mDetails) {
            int index = detail.getKey();
            int label = getLabel(index);
            // An index without a label (getLabel gives 0), a hidden index or a null value is
            // skipped before formatting.
            if (label == 0 || mIgnores.contains(index) || detail.getValue() == null) {
                continue;
            }
            String value = getDetailValue(mContext, index, detail.getValue());
            // Defensive; getDetailValue only returns null for a null value, already skipped above.
            if (value != null) {
                lines.add(mContext.getString(label) + ": " + value);
            }
        }
        return lines;
    }

    /** The value as the dialog shows it: sizes as file sizes, locations as degrees. */
    public static String getDetailValue(Context context, int index, Object value) {
        if (value == null) {
            return null;
        }
        switch (index) {
            case 9: // location
                // The value must be a double array with latitude first and longitude second.
                double[] latLong = (double[]) value;
                return GalleryUtils.formatLatitudeLongitude("%f, %f", latLong[0], latLong[1]);
            case 14: // size
                // Any Number is taken as bytes and shown in the platform's file size units.
                return Formatter.formatFileSize(context, ((Number) value).longValue());
            case 16: // orientation
                // Appends a degree sign: 90 becomes "90°".
                return value + "\u00b0";
            default:
                return String.valueOf(value);
        }
    }

    /**
     * Maps a detail index to its label string; 0 marks an index the dialog never shows.
     */
    private static int getLabel(int index) {
        switch (index) {
            case 1: return R.string.details_title;
            case 3: return R.string.details_mimetype;
            case 4: return R.string.details_date;
            case 9: return R.string.details_location;
            case 12: return R.string.details_width;
            case 13: return R.string.details_height;
            case 14: return R.string.details_size;
            case 15: return R.string.details_resolution;
            case 16: return R.string.details_orientation;
            case 17: return R.string.details_duration;
            case 100: return R.string.details_maker;
            case 101: return R.string.details_model;
            case 102: return R.string.details_flash;
            case 106: return R.string.details_aperture;
            case 107: return R.string.details_exposure_time;
            case 108: return R.string.details_iso;
            case 109: return R.string.details_white_balance;
            case 200: return R.string.details_path;
            default: return 0;
        }
    }
}
