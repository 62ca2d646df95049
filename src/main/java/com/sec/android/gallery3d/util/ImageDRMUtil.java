/*
 * Wraps one platform DrmManagerClient to inspect OMA DRM files and to drive the dialogs shown
 * before such a file is opened. It answers questions about rights status, DRM type, license
 * category and individual constraint values, and turns them into popup types. verifyRights
 * classifies a MediaItem with getPopupType, then shows an ask dialog or an info dialog built from
 * getPopupString. Button presses there decode the file, request new rights in a browser, or report
 * back through the registered DrmPopupListener. The client is created in the constructor and
 * released by deInitialize, after which no other method can be used.
 */
package com.sec.android.gallery3d.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obrovio.xiv.XIVBitmapRegionDecoder;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DecodeUtils;
import com.sec.android.gallery3d.data.MediaDetails;
import com.sec.android.gallery3d.data.MediaItem;

import java.io.InputStream;

public class ImageDRMUtil {
    /**
     * DRM type codes; getDrmType parses the plugin's "type" string straight into these ints, so
     * the values must stay 0 to 3 with -1 for no answer.
     */
    public static final int TYPE_DRMTYPE_NONE = -1;
    public static final int TYPE_DRMTYPE_FL = 0;
    public static final int TYPE_DRMTYPE_CD = 1;
    public static final int TYPE_DRMTYPE_SSD = 2;
    public static final int TYPE_DRMTYPE_SD = 3;

    private static final String OMA_PLUGIN_MIME = "application/vnd.oma.drm.content";
    private static final String LICENSE_CATEGORY = "license_category";

    /**
     * Action ids passed to getConstraints; display is used when the original mime type starts with
     * "image/", play otherwise.
     */
    private static final int ACTION_PLAY 	= 1;
    private static final int ACTION_DISPLAY = 7;

    /**
     * Popup kinds produced by getPopupType; NONE makes verifyRights show nothing and return false.
     */
    public static final int TYPE_POPUP_NONE = 0;
    public static final int TYPE_POPUP_INVALID = 1;
    public static final int TYPE_POPUP_UNLOCK = 2;
    public static final int TYPE_POPUP_COUNT_REMAIN_1 = 3;
    public static final int TYPE_POPUP_COUNT_REMAIN_N = 4;
    public static final int TYPE_POPUP_RENDER_FIRST = 5;
    public static final int TYPE_POPUP_MODE_SINGLE = 6;

    /**
     * Callbacks fired from dialog buttons: deletePhoto only from the OK button of an INVALID popup
     * on a deletable item, cancel from Cancel, Back, or OK of the single-mode popup.
     */
    public interface DrmPopupListener {
        public void deletePhoto();
        public void cancel();
    }

    private String TAG = "ImageDRMUtil";

    private Context mContext;
    /**
     * Set by each verifyRights call and used as the owner of every dialog and of the rights
     * request, so it must be set before showAskPopupDialog or showPopupDialog is called directly.
     */
    public Context mGalleryContext;

    private DrmManagerClient mDrmClient;
    private DrmPopupListener mListener;

    /**
     * The client opened here is shared by all methods until deInitialize releases it and sets it
     * to null.
     */
    public ImageDRMUtil(Context context) {
        mContext = context;
        mDrmClient = new DrmManagerClient(mContext);
    }

    public void deInitialize() {
        if (mDrmClient != null) {
            mDrmClient.release();
            mDrmClient = null;
        }
    }

    /**
     * A null or empty path returns false without consulting the client.
     */
    public boolean isDrm(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            return mDrmClient.canHandle(filePath, OMA_PLUGIN_MIME);
        } else {
            return false;
        }
    }

    public boolean isDrm(Uri uri) {
        if (uri != null) {
            return mDrmClient.canHandle(uri, OMA_PLUGIN_MIME);
        }

        return false;
    }

    /**
     * Picks the display label for image content and the play label for anything else, based on the
     * mime type stored inside the DRM file rather than the file's own type.
     */
    public String getAvailableUses(String filepath) {
        String str;

        if (getOriginalMimeType(filepath).startsWith("image/")) {
            // Supported display
            str = mContext.getString(R.string.display);
        } else {
            // Supported play
            str = mContext.getString(R.string.drm_play);
        }

        return str;
    }

    public String getOriginalMimeType(String filepath) {
        return mDrmClient.getOriginalMimeType(filepath);
    }

    public String getOriginalMimeType(Uri uri) {
        return mDrmClient.getOriginalMimeType(uri);
    }

    /**
     * Only RIGHTS_VALID counts; expired, not-acquired and invalid statuses all give false.
     */
    public boolean isValidRights(String filePath) {
        if (!Utils.isNullOrEmpty(filePath)) {
            int rightStatus = mDrmClient.checkRightsStatus(filePath);
            return (rightStatus == DrmStore.RightsStatus.RIGHTS_VALID);
        }

        return false;
    }

    /**
     * A null or empty path is reported as RIGHTS_INVALID, so getPopupType treats a missing path
     * like a file with invalid rights.
     */
    public int getRightType(String filePath) {
        if (Utils.isNullOrEmpty(filePath)) {
            return DrmStore.RightsStatus.RIGHTS_INVALID;
         } else {
              int rightStatus = mDrmClient.checkRightsStatus(filePath);
              Log.d(TAG, String.format("DRM file() - RightStatus(%s)", rightStatus));
              return rightStatus;
         }
    }

    //  0 : FL
    //  1 : CD
    //  2 : SSD
    //  3 : SD
    // -1 : None
    public int getDrmType(String filpath) {
        int drmtype;

        if (Utils.isNullOrEmpty(filpath)) {
            drmtype = TYPE_DRMTYPE_NONE;
        } else {
            // Asks the OMA plugin for info about this path; the reply's "type" entry carries the
            // DRM type as a decimal string.
            DrmInfoRequest drmrequest = new DrmInfoRequest(14, OMA_PLUGIN_MIME);
            drmrequest.put("drm_path", filpath);
            DrmInfo drminfo = mDrmClient.acquireDrmInfo(drmrequest);

            // Stays NONE unless the plugin returns info with a "type" value, for example a reply
            // with "2" yields TYPE_DRMTYPE_SSD.
            drmtype = TYPE_DRMTYPE_NONE;
            if (drminfo != null) {
                String type = (String) drminfo.get("type");
                if (type != null) {
                    drmtype = Integer.parseInt(type);

                    Log.d(TAG, "DrmType : " + drmtype);
                } else {
                    Log.d(TAG, "DrmType is null!");
                }
            } else{
                Log.d(TAG, "DrmInfo is null!");
            }
        }

        return drmtype;
    }

    //  0 : Unlimited
    //  1 : Count
    //  2 : Date
    //  4 : Interval
    //  8 : Date/Count
    // 16 : Accumulated time
    // -1 : expired
    public int getLicenseCategory(String filepath) {
        ContentValues cv;

        // Constraints are read for the display action on images and the play action otherwise,
        // matching getDrmInfo.
        if (getOriginalMimeType(filepath).startsWith("image/")) {
            cv = mDrmClient.getConstraints(filepath, ACTION_DISPLAY);
        } else {
            cv = mDrmClient.getConstraints(filepath, ACTION_PLAY);
        }

        String licenseCategory = (String) cv.get(LICENSE_CATEGORY);

        // for expired file.
        return licenseCategory == null ? -1 : Integer.parseInt(licenseCategory);
    }

    /**
     * Any code outside the listed ones returns null; getDetails then leaves that row out.
     */
    public String getLicenseCategoryString(int licenseCategoryType) {
        String licenseCategory = null;

        switch (licenseCategoryType) {
        case 0: // unlimited
            licenseCategory = mContext.getString(R.string.unlimited);
            break;

        case 1: // count
            licenseCategory = mContext.getString(R.string.count);
            break;

        case 2: // date
            licenseCategory = mContext.getString(R.string.date);
            break;

        case 4: // interval
            licenseCategory = mContext.getString(R.string.interval);
            break;

        case 8: // date and count
            licenseCategory = String.format("%s/%s", mContext.getString(R.string.date), mContext.getString(R.string.count));
            break;

        case 16: // accumulated time
            licenseCategory = mContext.getString(R.string.accumulated_time);
            break;

        case -1: // expired
            licenseCategory = mContext.getString(R.string.drm_expired);
            break;
        }

        return licenseCategory;
    }

    /**
     * Decodes the whole file and drops the bitmap; it runs only after the user confirms a count or
     * first-view popup, so the decode itself is the reason for the call.
     */
    public void consume(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPreferQualityOverSpeed = true;

        BitmapFactory.decodeFile(filePath, options);
    }

    public boolean isFirstView(String filePath) {
        // Codes 305 and 304 map to the license start and expiry constraints in getDrmInfo; a
        // license with neither entry is taken as never viewed.
        String start = getDrmInfo(305, filePath);
        String expiry = getDrmInfo(304, filePath);
        return (start == null) && (expiry == null);
    }

    public void requestRight(String filePath, Context context) {
        //recognized as ROAP protocol
        DrmInfoRequest drmInfoRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, OMA_PLUGIN_MIME);

        //for Oma Plugin
        drmInfoRequest.put("drm_path", filePath);

        DrmInfo drmInfo = mDrmClient.acquireDrmInfo(drmInfoRequest);
        String licenseUrl = null;

        if (drmInfo != null) {
            licenseUrl = (String) drmInfo.get("URL");
        }

        // No info or no URL ends with a short failure toast and no navigation.
        if ((drmInfo == null) || (licenseUrl == null)) {
            Toast.makeText(context, R.string.license_aquisition_failed, Toast.LENGTH_SHORT).show();
        } else {
            Intent browserIntent = new Intent("android.intent.action.VIEW");
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse(licenseUrl);
            browserIntent.setData(uri);

            // Starting is attempted only when some activity resolves the intent; otherwise nothing
            // happens and no message is shown.
            if (mContext.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    mContext.startActivity(browserIntent);
                } catch(ActivityNotFoundException e) {
                    Log.e(TAG, "No suitable activity for launching license url");
                }
            }
        }
    }

    /**
     * Get Drm broken image region decoder
     * @param jc Decode support information
     * @return broken drm image region decoder
     */
    public BitmapRegionDecoder getBrokenImageRegionDecoder(ThreadPool.JobContext jc) {
        // The broken-image resource replaces the DRM content; the decoder is built from the stream
        // before the finally block closes it.
        InputStream is = null;
        try {
            is = mContext.getResources().openRawResource(R.drawable.pic_broken);
            return DecodeUtils.requestCreateBitmapRegionDecoder(jc, is, false);
        } finally {
            Utils.closeSilently(is);
        }
    }

    /**
     * Same as getBrokenImageRegionDecoder but builds the XIV decoder type.
     */
    public XIVBitmapRegionDecoder getBrokenImageRegionDecoderForXIV(ThreadPool.JobContext jc) {
        InputStream is = null;
        try {
            is = mContext.getResources().openRawResource(R.drawable.pic_broken);
            return DecodeUtils.requestCreateBitmapRegionDecoderForXIV(jc, is, false);
        } finally {
            Utils.closeSilently(is);
        }
    }

    public void setDrmPopupListener(DrmPopupListener listener) {
        mListener = listener;
    }

    /**
     * Returns true only when a dialog was shown; non-DRM items, empty paths and TYPE_POPUP_NONE
     * return false so the caller can open the item directly.
     */
    public boolean verifyRights(Context context, MediaItem photo) {
        boolean ret = false;

        mGalleryContext = context;
        if (photo.isDrm()) {
            Log.d(TAG, "start verifyRights for open popup.");

            String filePath = photo.getFilePath();

            if (!Utils.isNullOrEmpty(filePath)) {
                int popupType = getPopupType(photo);

                // Every type except SINGLE gets OK/Cancel choices; SINGLE only informs and offers
                // OK.
                switch (popupType) {
                case TYPE_POPUP_INVALID:
                case TYPE_POPUP_UNLOCK:
                case TYPE_POPUP_COUNT_REMAIN_1:
                case TYPE_POPUP_COUNT_REMAIN_N:
                case TYPE_POPUP_RENDER_FIRST:
                    showAskPopupDialog(popupType, photo);
                    ret = true;
                    break;
                case TYPE_POPUP_MODE_SINGLE:
                    showPopupDialog(popupType, photo);
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    public String getPopupString(int popupType) {
        String str = null;

        switch (popupType) {
        case TYPE_POPUP_INVALID:
            str = String.format("%s. %s", mContext.getString(R.string.no_longer_available), mContext.getString(R.string.delete_this_item_q));
            break;

        case TYPE_POPUP_UNLOCK:
            str = mContext.getString(R.string.unlock_it_now_q);
            break;

        case TYPE_POPUP_COUNT_REMAIN_1:
            str = mContext.getString(R.string.render_info_can_use_1_time);
            break;

        case TYPE_POPUP_COUNT_REMAIN_N:
            // The count argument is fixed at 2 because getPopupType yields COUNT_REMAIN_N only
            // when exactly two uses remain.
            str = mContext.getString(R.string.render_info_can_use_n_times, 2);
            break;

        case TYPE_POPUP_RENDER_FIRST:
            str = String.format("%s %s", mContext.getString(R.string.first_time_view), mContext.getString(R.string.display_now_q));
            break;

        case TYPE_POPUP_MODE_SINGLE:
            str = String.format("%s.", mContext.getString(R.string.no_longer_available));
            break;
        }

        return str;
    }

    /**
     * Checks rights status first, then DRM type, then license category; for example, valid SD
     * rights with category 1 and remaining count "1" yield TYPE_POPUP_COUNT_REMAIN_1.
     */
    public int getPopupType(MediaItem item) {
        int ret = TYPE_POPUP_NONE;

        Log.d (TAG, "getPopupString - start");
        String filePath = item.getFilePath();
        int rightType = getRightType(filePath);

        if (rightType == DrmStore.RightsStatus.RIGHTS_INVALID) {
            // Deletable items get the popup whose OK deletes; items without delete support get the
            // info-only popup.
            if ((item.getSupportedOperations() & MediaItem.SUPPORT_DELETE) != 0) {
                ret = TYPE_POPUP_INVALID;
            } else {
                ret = TYPE_POPUP_MODE_SINGLE;
            }
        } else {
            int drmType = getDrmType(filePath);
            switch(drmType) {
            case TYPE_DRMTYPE_FL:
            case TYPE_DRMTYPE_CD:
                // Expired or not-acquired FL/CD content cannot be unlocked, so it ends here; valid
                // FL/CD rights break out to the license check below.
                if ((rightType == DrmStore.RightsStatus.RIGHTS_EXPIRED) ||
                        (rightType == DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED)){
                    if ((item.getSupportedOperations() & MediaItem.SUPPORT_DELETE) != 0) {
                        ret = TYPE_POPUP_INVALID;
                    } else {
                        ret = TYPE_POPUP_MODE_SINGLE;
                    }
                    return ret;
                }
                break;

            // SSD/SD content with expired or missing rights can be unlocked; valid rights fall
            // through to the license check.
            case TYPE_DRMTYPE_SSD:
            case TYPE_DRMTYPE_SD:
                if ((rightType == DrmStore.RightsStatus.RIGHTS_EXPIRED) ||
                        (rightType == DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED)){
                    return TYPE_POPUP_UNLOCK;
                }
            }

            // Categories 2, 8 and 16 and any unlisted value leave the result as NONE.
            int licenseCategory = getLicenseCategory(filePath);
            switch (licenseCategory) {
            case 0: // unlimited
                // do nothing. continue.
                break;

            case 4: // interval
                boolean isfirst = isFirstView(filePath);
                if (isfirst) {
                    ret = TYPE_POPUP_RENDER_FIRST;
                }
                break;

            case 1: // count
                // Code 308 reads the remaining repeat count constraint.
                String remain = getDrmInfo(308, filePath);
                if (remain == null)	{
                    Log.d(TAG, "invalid remain count : null");
                    break;
                }

                // Only 0, 1 and 2 remaining uses produce a popup; three or more leave NONE.
                int remainCount = Integer.parseInt(remain);
                if (remainCount == 0) {
                    if ((item.getSupportedOperations() & MediaItem.SUPPORT_DELETE) != 0) {
                         ret = TYPE_POPUP_INVALID;
                    } else {
                        ret = TYPE_POPUP_MODE_SINGLE;
                    }
                } else if (remainCount == 1) {
                    ret = TYPE_POPUP_COUNT_REMAIN_1;
                } else if (remainCount == 2) {
                    ret = TYPE_POPUP_COUNT_REMAIN_N;
                }
                break;

            case 2: // date
            case 8: // date and count
            case 16: // accumulated time
                //do nothing
                break;
            }
        }

        return ret;
    }

    /**
     * The ask dialog is built on mGalleryContext; OK acts on the popup type and Cancel or Back
     * both report cancel to the listener.
     */
    public void showAskPopupDialog(final int popupType, final MediaItem item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mGalleryContext);
        String body = getPopupString(popupType);

        Log.d(TAG, "popup type : " + popupType);

        // A type with no message, such as NONE, logs a warning and shows nothing.
        if (body == null) {
            Log.w(TAG, "no popup body!");
            return;
        }

        dialog.setMessage(body);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (popupType) {
                case TYPE_POPUP_INVALID:
                    // Deletion is offered only when the item still supports delete at the moment
                    // OK is pressed.
                    if ((item.getSupportedOperations() & MediaItem.SUPPORT_DELETE) != 0) {
                        if (mListener != null) {
                            mListener.deletePhoto();
                        }
                    }
                    break;

                case TYPE_POPUP_UNLOCK:
                    // Unlock opens the license URL from the rights request.
                    requestRight(item.getFilePath(), mGalleryContext);
                    break;

                case TYPE_POPUP_COUNT_REMAIN_1:
                case TYPE_POPUP_COUNT_REMAIN_N:
                case TYPE_POPUP_RENDER_FIRST:
                    // Confirming a limited or first-time view decodes the file once through
                    // consume.
                    consume(item.getFilePath());
                    break;
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.cancel();
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(android.content.DialogInterface dialog, int keycode,
                    android.view.KeyEvent event) {

                // Back is consumed here so the listener hears cancel before the dialog closes;
                // other keys keep default handling.
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    if (mListener != null) {
                        mListener.cancel();
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    return true;
                }

                return false;
            }
        });

        dialog.show();
    }

    /**
     * Info-only dialog with a single OK that reports cancel, used when the item cannot be deleted.
     */
    public void showPopupDialog(final int popupType, final MediaItem item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mGalleryContext);
        String body = getPopupString(popupType);

        if (body == null) {
            Log.w(TAG, "no popup body!");
            return;
        }

        dialog.setMessage(body);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.cancel();
                }
            }
        });

        dialog.show();
    }


    /**
     * Codes 301 and 302 build label strings, 303 to 308 read one constraint column, and any other
     * code returns null; the constraints are fetched first even when the result does not use them.
     */
    public String getDrmInfo(int type, String path) {
        ContentValues rightDetails;

        if (mDrmClient.getOriginalMimeType(path).startsWith("image/")) {
             rightDetails = mDrmClient.getConstraints(path, ACTION_DISPLAY);
        } else {
            rightDetails = mDrmClient.getConstraints(path, ACTION_PLAY);
        }

        String request = null, ret = null;

        switch (type) {
        case 301: // available uses
            ret = getAvailableUses(path);
            break;

        case 302: // license category
            int category = getLicenseCategory(path);
            ret = getLicenseCategoryString(category);
            break;

        case 303:
            request = DrmStore.ConstraintsColumns.LICENSE_AVAILABLE_TIME;
            break;

        case 304:
            request = DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME;
            break;

        case 305:
            request = DrmStore.ConstraintsColumns.LICENSE_START_TIME;
            break;

        case 306:
            request = "license_original_interval";
            break;

        case 307:
            request = DrmStore.ConstraintsColumns.MAX_REPEAT_COUNT;
            break;

        case 308:
            request = DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT;
            break;
        }

        if (request != null) {
            // The constraint value is returned as stored, or null when the license does not carry
            // that column.
            ret = (String) rightDetails.get(request);
        }

        return ret;
    }

    /**
     * For non-FL files, codes 300 to 308 are requested in order: 300 has no case in getDrmInfo and
     * is added with a null value, 307 is skipped as its own row, and rows whose value is null are
     * left out.
     */
    public MediaDetails getDetails(MediaDetails details, String filePath) {
        int drmType = getDrmType(filePath);

        if (drmType != TYPE_DRMTYPE_FL) { // is real drm file.
            for(int i = 300; i <= 308; i++) {
                String buffer = getDrmInfo(i, filePath);

                if(i == 300) {
                    details.addDetail(i, buffer);
                } else if(i != 307) { 	// don't display "max. count horizon", since in 'remain' item, their count info is attached.
                    // The max count is appended to the remaining count, for example "1 / 5" when
                    // one of five uses remains.
                    if(i == 308 && buffer != null) {
                        String max = getDrmInfo(307, filePath);
                        buffer += " / " + max;
                    }

                    if(buffer != null) {
                        details.addDetail(i, buffer);
                    }
                }
            }
        } else { // is .dm file.
            // FL files get only the 300 entry and a row with the "impossible" label under 309.
            details.addDetail(300, null);
            details.addDetail(309, mContext.getString(R.string.impossible));
        }

        return details;
    }
}
