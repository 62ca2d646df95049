/*
 * Validates a list of media items and opens a share picker activity for them, and separately sends
 * chosen files to a share service by intent. The check allows at most ten items and at most 200 MB
 * in total, telling the user by toast or dialog when a limit is exceeded. startDirectShare puts no
 * item data into its intent; the file list reaches the service only through sendByDirectShare.
 */
package com.sec.samsung.collage.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.data.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class DirectShare {

    private Context mContext;

    /**
     * In megabytes; times SIZE_TO_MB it is 209,715,200 bytes, which fits in int arithmetic before
     * being compared with the long total.
     */
    private static final int DIRECT_SHARE_MAX_SIZE = 200 ;

    private static final int SIZE_TO_MB = (1024*1024);

    /**
     * Public codes that differ by one.
     */
    public static final int DIRECT_SHARE_PHOTO_VIEW = 0x11100;

    public static final int DIRECT_SHARE_DETAIL_VIEW = 0x11101;


    public DirectShare(Context context) {
        mContext = context;
    }

    /**
     * The picker is launched for result with the caller's request code only when checkConditions
     * passes; otherwise the user has already been told why, except for a null list.
     */
    public void startDirectShare(List<MediaObject> shareItems, int requestCode) {
        if (checkConditions(shareItems) == true) {
            Intent intent = new Intent(
                    "com.samsung.android.app.DirectShareSettings.SHARE_VIA_SNATCH");
            ((Activity) mContext).startActivityForResult(intent,
                    requestCode);
        }
    }

    /**
     * Every value travels as an intent extra to a service, so nothing comes back to the caller;
     * message is always 0.
     */
    public void sendByDirectShare(ArrayList<String> filenames, String selected_email, ArrayList<String> oid_list, String type, Intent data) {
        Intent intent = new Intent("com.samsung.android.app.directsharegallery.DirectShare");
        intent.putExtra("message",0);
        intent.putExtra("filepathlist", filenames);
        intent.putExtra("receiverlist", selected_email);
        intent.putExtra("contentidlist", oid_list);
        intent.putExtra("mediaType", type);
        mContext.startService(intent);
    }

    /**
     * Null returns false silently, and more than ten items shows a toast. Otherwise sizes are
     * summed and the loop stops at the first item that pushes the total past the limit: 120 MB
     * then 100 MB reaches 220 MB and fails. Exactly 200 MB passes because the test is strict, and
     * an empty list returns true.
     */
    private boolean checkConditions(List<MediaObject> shareItems) {

        boolean ret = true;
        if (shareItems == null) {
            ret = false;
        } else {
            int size = shareItems.size();
            if (size > 10) {
                Toast.makeText(mContext, "Unable to sharing", Toast.LENGTH_LONG).show();
                ret = false;
            } else {
                long total_size = 0;
                long itemSize;
                for (MediaObject obj : shareItems) {
                    itemSize = obj.getSize();
                    total_size += itemSize;
                    if (total_size > SIZE_TO_MB * DIRECT_SHARE_MAX_SIZE) {
                        String text = String.format("Unable to share items more than %d MB", DIRECT_SHARE_MAX_SIZE);
                        // The OK button does nothing beyond the dialog's default dismissal.
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.direct_share)
                                .setMessage(text)
                                .setPositiveButton(
                                        mContext.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        }).show();
                        ret = false;
                        break;
                    }
                }
            }
        }
        return ret;
    }
}
