/*
 * Drives face tagging and photo sharing for the photo in the detail view, acting on whichever
 * media item the selection proxy reports first. Receivers picked on the PhotoView are sorted by
 * channel in showSendDialog and then used by shareBuddyPhotos, while send results come back as
 * messages to mHandler and are shown as toasts. A manual face region is stored by cropManualFD as
 * a faces row plus a JPEG under the hidden .face folder. assignName links a contact to the face
 * currently selected in the PhotoView, which can lead to the caller-ID crop flow in
 * showAlertDialog. The face-tag on/off dialog saves its choice through GalleryUtils and then asks
 * for a rescan through setScanPriority.
 */
package com.sec.samsung.collage.view.detailview;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.arcsoft.provider.Columns;
import com.arcsoft.provider.FaceList;
import com.arcsoft.provider.PersonList;
import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.CropImage;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryAppImpl;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.MediaObject;
import com.sec.android.gallery3d.data.MediaSet;
import com.sec.android.gallery3d.provider.ContactProvider;
import com.sec.android.gallery3d.ui.FaceIndicatorView;
import com.sec.android.gallery3d.ui.PhotoView;
import com.sec.android.gallery3d.ui.SynchronizedHandler;
import com.sec.android.gallery3d.util.ArcLog;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.chaton.clientapi.ChatONAPI;
import com.sec.chaton.clientapi.MessageAPI;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.glview.GlRootView;
import com.sec.samsung.collage.model.SelectionModeProxy;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FaceTagFeature implements IFaceTagFeature {
    private static final String TAG = "FaceTagFeature";

    /**
     * Subtracted from -1 when no lower negative face_data slot is found, so that manual face gets
     * index -101.
     */
    private static final int ManualFaceDataIndexOffset = 100;

    private final GalleryActivity mActivity;
    private final Context mContext;
    private final PhotoView mPhotoView;

    /**
     * Codes carried in message.arg2 of MSG_EMAIL_SEND_RESPONSE; any other arg2 value produces no
     * toast.
     */
    private static final int SENDING_FAIL = 0;
    private static final int SENDING_SUCCESS = 1;
    private static final int UNKOWN_PERSON_ID = 1;

    private final SelectionModeProxy mSelectionProxy;

    /**
     * Same value that assignName writes literally as the stored name when the picked contact is
     * the device profile.
     */
    private static final String ME_NAME = "profile/Me";

    /**
     * Addresses, not display names, of checked receivers for each channel; showSendDialog refills
     * them on every call and shareBuddyPhotos reads them, so shareBuddyPhotos depends on a prior
     * showSendDialog.
     */
    private final ArrayList<String> mMMSReceiverNames = new ArrayList<String>();

    private final ArrayList<String> mEmailReceiverNames = new ArrayList<String>();

    private final ArrayList<String> mChatOnReceiverNames = new ArrayList<String>();

    /**
     * Receivers reported by the PhotoView; cleared and refilled in showSendDialog and read again
     * by the email-response handler to name the email recipients in its toast.
     */
    private final ArrayList<FaceIndicatorView.BPSReceiverInfo> mBPSReceiverInfos =
            new ArrayList<FaceIndicatorView.BPSReceiverInfo>();

    private ServiceConnection mMMSServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Values of message.what that mHandler accepts; any other value makes handleMessage throw
     * AssertionError.
     */
    private static final int MSG_CHECK_SEND_BTN = 3;
    private static final int MSG_EMAIL_SEND_RESPONSE = 4;
    private static final int MSG_MMS_SEND_RESPONSE = 5;


    private static int SEND_MMS_APP_ID = 1000;
    private static int SEND_MMS_MSG_ID_START = 100;

    private static int SEND_EMAIL_JOB_ID_START = 2000;
    private static int SEND_EMAIL_JOB_ID_END = 2999;

    private int mCurEmailJobID = SEND_EMAIL_JOB_ID_START;
    private int mCurMMSMsgID = SEND_MMS_MSG_ID_START;

    private final static String ACTION_BACK_GROUND_EMAIL_SENDING =
            "com.android.email.backgroundsender.SEND_BACKGROUND";

    private final static String ACTION_BACK_GROUND_MSG_SENDING =
            "com.android.mms.transaction.Send.BACKGROUND_MSG";

    private AlertDialog mSendDialog = null;
    private AlertDialog mFaceTagAlert = null;
    private AlertDialog mAddContactsDialog = null;
    /**
     * Guard for the caller-ID OK button: set true when showAlertDialog opens and on each dismiss,
     * cleared when OK starts the crop, so one open dialog launches it at most once.
     */
    private boolean mIsClicked = false;

    /**
     * The context must be a GalleryActivity because it is cast both to that and to Activity;
     * another type throws ClassCastException. The selection proxy is looked up once here, so
     * getCurrentPhoto always consults the same proxy.
     */
    FaceTagFeature(
            Context context,
            PhotoView photoView,
            Boolean isBuddyPhotoSharing) {
        mContext = context;
        mPhotoView = photoView;
        mActivity = (GalleryActivity) context;
        mIsBuddyPhotoSharing = isBuddyPhotoSharing;
        mSelectionProxy = (SelectionModeProxy)GalleryFacade.getInstance(
                (GalleryActivity)mContext).retrieveProxy("SELECTION_MODE_PROXY");
        // Handler built on the GL root; MSG_CHECK_SEND_BTN only asks the activity to rebuild its
        // options menu.
        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_CHECK_SEND_BTN: {
                        ((Activity)mContext).invalidateOptionsMenu();
                        break;
                    }
                    case MSG_EMAIL_SEND_RESPONSE: {
                        Log.d(TAG, "Received from service: " + message.arg1);
                        Log.d(TAG, "signal number is : " + message.arg2);
                        // Builds a comma list of checked email receivers, e.g. Ann and Bob give
                        // "Ann,Bob," and the trailing comma is then cut to "Ann,Bob", which fills
                        // the format string.
                        if (mBPSReceiverInfos != null) {
                            int size = mBPSReceiverInfos.size();
                            String names = "";
                            for (int i = 0; i < size; i++) {
                                FaceIndicatorView.BPSReceiverInfo receiverInfo = mBPSReceiverInfos.get(i);
                                if (receiverInfo.isChecked()
                                        && receiverInfo.getChannelType() == FaceIndicatorView.TYPE_CHANNEL_EMAIL) {
                                    names = names + receiverInfo.getName() + ",";
                                }
                            }

                            // An empty list means no email receiver is checked, so no toast is
                            // shown.
                            if (!names.isEmpty()) {
                                names = names.substring(0, names.length() - 1);
                                String tt = null;
                                if (message.arg2 == SENDING_SUCCESS) {
                                    tt = String.format(
                                            mActivity.getResources().getString(
                                                    R.string.buddy_send_success),
                                            names);
                                } else if (message.arg2 == SENDING_FAIL) {
                                    tt = String.format(
                                            mActivity.getResources().getString(
                                                    R.string.buddy_send_failed),
                                            names);
                                }
                                if (tt != null) {
                                    GalleryUtils.toastMsg(mActivity.getAndroidContext(), tt, 0);
                                }
                            }
                        }
                        break;
                     }
                    case MSG_MMS_SEND_RESPONSE:
                        // MMS responses are not handled
                        break;
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    private void bindServiceEmail() {
    }

    private boolean mIsBuddyPhotoSharing = false;

    @Override
    public void enableBuddyShare() {
    }

    @Override
    public void disableBuddyShare() {
    }
    /**
     * Re-reads the receivers from the PhotoView on each call so entries from earlier calls do not
     * linger; only checked entries are sorted into the per-channel address lists, and other
     * channel types are ignored. Always returns true.
     */
    @Override
    public boolean showSendDialog() {
        mIsClicked = false;
        mMMSReceiverNames.clear();
        mEmailReceiverNames.clear();
        mChatOnReceiverNames.clear();
        mBPSReceiverInfos.clear();
        mPhotoView.getReceiverInfos(mBPSReceiverInfos);
        int cnt = mBPSReceiverInfos.size();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                FaceIndicatorView.BPSReceiverInfo info = mBPSReceiverInfos.get(i);
                if (info.isChecked()) {
                    if (info.getChannelType() == FaceIndicatorView.TYPE_CHANNEL_EMAIL) {
                        mEmailReceiverNames.add(info.getAddress());
                    } else if (info.getChannelType() == FaceIndicatorView.TYPE_CHANNEL_MMS) {
                        mMMSReceiverNames.add(info.getAddress());
                    } else if (info.getChannelType() == FaceIndicatorView.TYPE_CHANNEL_CHATON) {
                        mChatOnReceiverNames.add(info.getAddress());
                    }
                }
            }
        }

        boolean hasAccount = false;

        // When any email receiver is checked, the user is offered email account setup instead of
        // sending; otherwise sharing goes ahead only if the PhotoView reported at least one
        // receiver.
        if (!mEmailReceiverNames.isEmpty() && !hasAccount) {
            mSendDialog = new AlertDialog.Builder(mActivity.getAndroidContext())
                    .setTitle(R.string.buddy_photo_share)
                    .setMessage(R.string.set_up_your_email_account)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing to do
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK starts the platform add-account flow for the "com.android.email"
                            // account type with the activity as host; the callback and handler are
                            // null, so the outcome is not observed here.
                            String accountType = "com.android.email";
                            AccountManager amgr = AccountManager.get(mActivity.getAndroidContext());
                            amgr.addAccount(accountType, null, null, null, (Activity) mActivity, null, null);
                        }
                    }).create();
            mSendDialog.show();
            // Listener is attached after show(); any dismiss sets mIsClicked back to true.
            mSendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    mIsClicked = true;
                }
            });
        } else {
            int receiverCnt = mBPSReceiverInfos.size();
            if (receiverCnt > 0) {
                String[] receivers = new String[receiverCnt];
                for (int i = 0; i < receiverCnt; i++) {
                    FaceIndicatorView.BPSReceiverInfo info = mBPSReceiverInfos.get(i);
                    receivers[i] = info.getName();
                }
                boolean[] checks = new boolean[receiverCnt];
                for (int i = 0; i < checks.length; i++) {
                    checks[i] = true;
                }
                shareBuddyPhotos();
            }
        }
        return true;
    }

    /**
     * Does nothing without a selected current photo. Chat receivers get the photo's content URI as
     * one image message addressed to all of them; then, if any receiver is checked on any channel,
     * a generic "sending" toast is shown.
     */
    @Override
     public void shareBuddyPhotos() {
        MediaItem currPhoto = getCurrentPhoto();
        if (currPhoto != null && mBPSReceiverInfos != null) {

            if (!mMMSReceiverNames.isEmpty()) {
                Intent intent = new Intent(ACTION_BACK_GROUND_MSG_SENDING);

                String[] strings = mMMSReceiverNames.toArray(new String[mMMSReceiverNames.size()]);
                if (strings != null) {
                    trimBlank(strings);
                }
            }

            if (!mChatOnReceiverNames.isEmpty()) {
                MessageAPI.sendMultiMediaMessage(mContext,
                        mChatOnReceiverNames.toArray(new String[0]),
                        currPhoto.getContentUri(),
                        ChatONAPI.MimeType.image);
            }
            if (mBPSReceiverInfos != null) {
                int size = mBPSReceiverInfos.size();
                String names = "";
                for (int i = 0; i < size; i++) {
                    FaceIndicatorView.BPSReceiverInfo receiverInfo = mBPSReceiverInfos.get(i);
                    if (receiverInfo.isChecked()) {
                        names = names + receiverInfo.getName() + ",";
                    }
                }

                if (!names.isEmpty()) {
                    names = names.substring(0, names.length() - 1);
                    String tt = mActivity.getResources().getString(R.string.sending);
                    GalleryUtils.toastMsg( mActivity.getAndroidContext(), tt, 0);
                }
            }
        }
    }

    /**
     * Hands the current photo to whatever activity answers the buddy-photo-sharing action, passing
     * the set path and the app's screen brightness as extras. mediaSet must not be null because
     * its path is read. If no activity handles the intent, the exception is only logged.
     */
    @Override
    public void buddyPhotoSharing(MediaSet mediaSet) {
        MediaItem mCurrentPhoto = getCurrentPhoto();
        if (mCurrentPhoto != null) {
            Intent it = new Intent("android.intent.action.BUDDY_PHOTO_SHARING");
            Uri data = mCurrentPhoto.getContentUri();

            it.setDataAndType(data, "image/*");
            it.putExtra("buddy-photo-sharing", true);
            it.putExtra("SingleItemOnly", true);

            it.putExtra("isFromGallery", true);
            it.putExtra("KEY_MEDIA_SET_PATH", mediaSet.getPath().toString());

            it.putExtra("app-brightness",
                    ((GalleryAppImpl) ((Activity) mActivity).getApplication()).mScreenBrightness);

            try {

                ((Activity)mActivity).startActivity(it);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row 0 means face tag on and row 1 off; the preselected row comes from the stored setting. A
     * previous dialog that is still showing is dismissed first so two never stack.
     */
    @Override
    public void createFaceTagAlertDialog() {
        int checkedIndex = GalleryUtils.isFaceTagAvailable(mActivity.getAndroidContext()) ? 0 : 1;

        if (mFaceTagAlert != null) {
            if (mFaceTagAlert.isShowing()) {
                mFaceTagAlert.dismiss();
                mFaceTagAlert = null;
            }
        }

        mFaceTagAlert = new AlertDialog.Builder(mActivity.getAndroidContext())
        .setTitle(mActivity.getAndroidContext().getString(R.string.face_tag))
        .setSingleChoiceItems(R.array.select_dialog_items, checkedIndex,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The choice is saved first, then applied to the PhotoView while holding the GL
                // render lock so rendering does not run during the toggle; the finally releases
                // the lock even if the toggle throws. After dismissing, the current photo is
                // queued for scanning again.
                boolean faceTag = (whichButton == 0) ? true : false;

                GlRootView glRootView = mActivity.getGlRootView();

                GalleryUtils.setFaceTagStatus(mActivity.getAndroidContext(), faceTag);
                glRootView.lockRenderThread();
                try {
                    mPhotoView.setFaceTagToggle(faceTag);
                } finally {
                    glRootView.unlockRenderThread();
                }
                dialog.dismiss();
                setScanPriority(getCurrentPhoto());
            }
            })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
         .create();
        mFaceTagAlert.show();
        // The dialog-open flag is raised on show and cleared in onDismiss, which covers every way
        // the dialog closes: cancel, a row click, or dismissfacetagDialog.
        GalleryUtils.setFaceTagDialogStatus(mActivity.getAndroidContext(),true);

        mFaceTagAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                GalleryUtils.setFaceTagDialogStatus(mActivity.getAndroidContext(),false);
            }
        });

    }

    /**
     * Cancellation is sent as a query with cancel=1 on the scanner request URI; the returned
     * cursor carries nothing used here and is closed at once.
     */
    @Override
    public void cancelFaceScan() {
        Cursor c = null;

        try {
            Uri faceUri = Columns.FACE_SCANNER_REQUEST_URI.buildUpon().appendQueryParameter("cancel", "1").build();
            c = ((Activity)mActivity).getContentResolver().query(faceUri, null, null, null, null);
        } finally {
            Utils.closeSilently(c);
        }
    }

    /**
     * Uses the lookup key that assignName last stored on the PhotoView; the toast is shown
     * whatever setContactPhotoEx does.
     */
    @Override
    public void setAsCallerId(Bitmap bmp) {
        String lookupkey = mPhotoView.getCurContactLookupKey();
        PersonList.setContactPhotoEx((Activity) mActivity, bmp, lookupkey);

        Toast.makeText((Activity) mActivity, ((Activity) mActivity).getResources().getString(R.string.set_as_caller_id),
                        Toast.LENGTH_SHORT).show();
    }

    /**
     * Raw SQL entry point for the provider's main database; callers append the SQL text as an
     * encoded path, as getFaceFreeDataIndexNoFeature does.
     */
    private static final Uri RAW_SQL_MAIN_DB = Columns.RAW_SQL_URI.buildUpon().appendPath("main").build();

    /**
     * Picks a negative face_data index below all existing ones, inserts the faces row, keeps its
     * URI in mManualFaceTagUri, then writes the bitmap as a quality-100 JPEG named after that
     * index. With a null bitmap nothing is stored and the previous URI stays.
     */
    @Override
    public void cropManualFD(Bitmap bmp, Rect croppedRect) {

        Log.d(TAG, String.format("cropped rect is (l-%1$s, t-%2$s, r-%3$s, b-%4$s)",
                 croppedRect.left, croppedRect.top, croppedRect.right, croppedRect.bottom));
        String externalStorageDir = Environment.getExternalStorageDirectory().toString();

        if (null != bmp) {
            int facedataIndex = getFaceFreeDataIndexNoFeature(RAW_SQL_MAIN_DB, mActivity.getAndroidContext());
            // Trace: existing face_data -3 and -2 make the query return -3, so the new index is
            // -4; a result of -1 (no negative rows, or -1 is the lowest) gives -1 - 100 = -101.
            if (facedataIndex == -1) {
                facedataIndex = facedataIndex - ManualFaceDataIndexOffset;
            } else {
                facedataIndex = facedataIndex - 1;
            }

            mManualFaceTagUri = insertManualFDFace(croppedRect, facedataIndex);

            // e.g. index -4 is written to the external storage directory plus "/.face/-4"; the
            // faces row is inserted before the file, so a failed write leaves the row in place and
            // is only logged.
            String filePath = externalStorageDir + "/.face/" + facedataIndex;

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(filePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Set by cropManualFD from the insert result, or from outside through setManualFaceTagUri;
     * null when no row was inserted.
     */
    private Uri mManualFaceTagUri = null;

    @Override
    public void setManualFaceTagUri(Uri manualFaceTagUri) {
        mManualFaceTagUri = manualFaceTagUri;
    }

    @Override
    public Uri getManualFaceTagUri() {
        return mManualFaceTagUri;
    }

    /**
     * Reads negative face_data values in ascending order. Every row is below zero, so the first
     * row already meets faceDataIndex <= begin (-1); the loop stops there and the method returns
     * min(-1, lowest value), which is the most negative existing index, or -1 when there is none.
     * Example: rows -7 and -2 yield -7. The cursor is closed in finally whenever the query
     * returned one.
     */
    private int getFaceFreeDataIndexNoFeature(Uri uriDB, Context context) {
        int begin = -1;
        int faceDataIndex = -1;
        ContentResolver cr = context.getContentResolver();

        String sql = "select face_data from faces " + " where face_data<0 order by face_data asc";
        Uri uri = uriDB.buildUpon().appendEncodedPath(sql).build();

        Cursor cursor = cr.query(uri, null, null, null, null);
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        faceDataIndex = cursor.getInt(0);
                        if (faceDataIndex <= begin) {
                           break;
                        }
                        begin--;

                    } while (cursor.moveToNext());
                }
            }

         } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return Math.min(begin, faceDataIndex);
    }

    /**
     * Only URIs containing "content" are handled; the image id is the last path segment parsed as
     * an int, e.g. a URI ending in /42 gives 42, and a non-numeric segment throws
     * NumberFormatException. The new face starts under person 1 with group 0 and auto_group -1,
     * keeping the cropped rectangle and the given face_data index. Returns the inserted row URI,
     * or null when there is no current photo, no rectangle or no content URI.
     */
    private Uri insertManualFDFace(Rect faceRect, int faceDataIndex) {
        Uri mManualFaceTagUri = null;
        MediaItem curPhoto = getCurrentPhoto();
        if (null != curPhoto && null != faceRect) {
            Uri uri = curPhoto.getContentUri();
            if (uri.toString().contains("content")) {
               List<String> paths = uri.getPathSegments();
               int fileId = Integer.parseInt(paths.get(paths.size() - 1));
               final int DEFAULT_PERSON_ID = 1;
               ContentValues values = new ContentValues();
               values.put("image_id", fileId);
               values.put("person_id", DEFAULT_PERSON_ID);
               values.put("recommended_id", DEFAULT_PERSON_ID);
               values.put("group_id", 0);
               values.put("pos_left", faceRect.left);
               values.put("pos_top", faceRect.top);
               values.put("pos_right", faceRect.right);
               values.put("pos_bottom", faceRect.bottom);
               values.put("face_data", faceDataIndex);
               values.put("auto_group", -1);

               ContentResolver cr = mActivity.getContentResolver();
               mManualFaceTagUri = cr.insert(Columns.FACES_URI, values);
            }
       }
       return mManualFaceTagUri;
    }


    /**
     * Reads the contact's lookup key and display name from uri and links them to the PhotoView's
     * current face. A null uri only tells the PhotoView the name did not change. A name is stored
     * only when the contact row was found and the face id is positive; otherwise an invalid-name
     * toast appears.
     */
    @Override
    public void assignName(Uri uri, boolean checkUserId) {
        String displayName = null;
        String lookupkey = null;
        String joinedLookupkey = null;
        StringBuilder nameBuffer = new StringBuilder();

        if (uri == null) {
            GalleryUtils.getString(mActivity.getAndroidContext(), R.string.untagged);
            mPhotoView.nameChanged(false);
        } else {

            int faceID = mPhotoView.getCurFaceId();
            ContentResolver cr = ((Activity)mActivity).getContentResolver();

            Cursor cursor = null;
            try {
                cursor = cr.query(uri, new String[] {"lookup", "display_name"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    lookupkey = cursor.getString(0);
                    displayName = cursor.getString(1);
                    ArcLog.i("Assign Name", "Assgin Name : ");
                }
            } finally {
                Utils.closeSilently(cursor);
            }

            // A dotted lookup key is kept whole for the caller-ID check and the joined-name
            // record, while only its first part goes into the stored name. Example: key "a1.b2"
            // with name "Ann" stores "a1/Ann" and records "a1.b2/Ann" as the joined name.
            if(lookupkey != null && lookupkey.contains(".")) {
                joinedLookupkey = lookupkey;
                String[] split = lookupkey.split("\\.");
                lookupkey = split[0];
            }

            // dsn keeps the plain display name for the joined name and the caller-ID message,
            // because displayName is rewritten to the lookup/name form below.
            String dsn = displayName;
            if (displayName != null && faceID > 0 && lookupkey != null) {
                ContactProvider contactProvider = ((GalleryAppImpl)((Activity)mActivity).getApplication()).getContactProvider();
                String lookupKeyMe = contactProvider.getProfileLookupKey();
                // When the key matches the owner's profile key, the fixed name "profile/Me" is
                // stored instead of lookup/name; with no profile key every contact uses the
                // lookup/name form.
                if (lookupKeyMe != null) {
                    if (lookupKeyMe.equals(lookupkey)) {
                        // device owner
                        displayName = "profile/Me";
                    } else {
                        nameBuffer.append(lookupkey).append("/").append(displayName);
                        displayName = nameBuffer.toString();
                    }
                } else {
                    nameBuffer.append(lookupkey).append("/").append(displayName);
                    displayName = nameBuffer.toString();
                }

                // The PhotoView's current face is cleared before the database update, so the
                // faceID read above is what identifies the face being named.
                mPhotoView.nameChanged(true);
                mPhotoView.clearCurFace();

                int personId = assignName(displayName, faceID, true);
                mPhotoView.setAssignedName(displayName, String.valueOf(personId));

                // Stays an empty string, and is passed as such to updateJoinedName, when the
                // lookup key has no dot.
                String jonedName = "";
                if (joinedLookupkey != null) {
                    nameBuffer = new StringBuilder();
                    jonedName = nameBuffer.append(joinedLookupkey).append("/").append(dsn).toString();
                }

                // When requested, and the caller-ID check on the contact (using the joined key
                // when present) returns true, the user is offered to crop this face as the
                // caller-ID photo.
                if (checkUserId && lookupkey != null) {
                    ContactProvider provider = new ContactProvider(mActivity.getAndroidContext());
                    boolean ret = provider.checkCallerIdPhoto(joinedLookupkey == null ? lookupkey : joinedLookupkey);
                    if (ret) {
                        String message = String.format(((Activity)mActivity).getString(R.string.set_callerid_message), dsn );
                        showAlertDialog(mActivity.getAndroidContext(), R.string.set_as_caller_id, message);
                    }
                }

                PersonList.updateJoinedName(mActivity.getAndroidContext(), personId, jonedName);

                // Stores the first part of the lookup key, which setAsCallerId reads later.
                mPhotoView.setCurContactLookupKey(lookupkey);

            } else {
                GalleryUtils.toastMsg(mActivity.getAndroidContext(),R.string.alert_msg_invalid_name,Toast.LENGTH_LONG);
            }
        }
        ArcLog.i("FaceTagFeature","Assign Name : ");
    }

    /**
     * addPerson returns the person id for the name; only ids above 1 count as a real person, so
     * for 1 or less the face is left unchanged and the id is returned as is. After linking the
     * face, its auto_group is read, and a positive value leads to recommendFaces for that face and
     * person. Query failures are logged and treated as auto_group 0.
     */
    private int assignName(String name, int faceID, boolean recommeded) {
        ContentResolver cr = ((Activity)mActivity).getContentResolver();
        int personId = PersonList.addPerson((Activity) mActivity, name);
        // person id 1 is the unknown person
        if (personId > 1)
        {
            MediaObject.setArcVersionNumber();
            FaceList.setPerson((Activity) mActivity, faceID, personId);

            int autoGroup = 0;
            Cursor cursor = null;
            try {
                cursor = cr.query(Columns.FACES_URI, new String[]{"auto_group"}, "_id=?", new String[]{String.valueOf(faceID)}, null);
                if(cursor != null && cursor.moveToFirst()) {
                    autoGroup = cursor.getInt(0);
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                Utils.closeSilently(cursor);
            }

            if(autoGroup > 0) {
                FaceList.recommendFaces(mActivity.getAndroidContext(), null, faceID, personId);
            }
        }
        return personId;
    }

    /**
     * Dismissing fires the dialog's onDismiss, which also sets mAddContactsDialog to null and sets
     * mIsClicked back to true.
     */
    @Override
    public void dismissAlertDialog() {
        if (mAddContactsDialog != null) {
                if (mAddContactsDialog.isShowing()) {
                    mAddContactsDialog.dismiss();
            }
        }
    }

    /**
     * Leaves mFaceTagAlert set; its onDismiss listener clears the dialog-open flag.
     */
    @Override
    public void dismissfacetagDialog() {
        if (mFaceTagAlert != null) {
            if (mFaceTagAlert.isShowing()) {
                mFaceTagAlert.dismiss();
            }
        }
    }

    /**
     * The face rectangle is captured when the dialog is built, so a later face change on the
     * PhotoView does not alter this crop. Nothing happens when mPhotoView is null, and a dialog
     * already opened here is dismissed and replaced.
     */
    @Override
    public void showAlertDialog(Context context, int titleId, String message) {

        if (mPhotoView != null) {
            final RectF rectScaled = mPhotoView.getScaledFaceRectForCrop();

            dismissAlertDialog();
            mAddContactsDialog = null;

            mIsClicked = true;

            mAddContactsDialog = new AlertDialog.Builder(context)
                    .setTitle(titleId)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing to do
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MediaItem curPhoto = getCurrentPhoto();
                            if (curPhoto != null) {
                                // mIsClicked lets OK start at most one crop per open dialog;
                                // onDismiss sets it back to true.
                                if (mIsClicked == true) {
                                    mIsClicked = false;
                                    // Crop request for a square 256 by 256 result, with the face
                                    // rectangle passed as left, top, right, bottom; the output
                                    // goes to the caller-ID save path and the result comes back
                                    // under REQUEST_CROP_SET_AS_CALLER_ID.
                                    Intent intent = new Intent("com.android.camera.action.CROP");

                                    intent.setClass(mActivity.getAndroidContext(), CropImage.class);

                                     intent.putExtra("is-caller-id", true);
                                     if (rectScaled != null) {
                                         float[] values = new float[4];
                                         values[0] = rectScaled.left;
                                         values[1] = rectScaled.top;
                                         values[2] = rectScaled.right;
                                         values[3] = rectScaled.bottom;
                                         intent.putExtra("face-position", values);
                                     }

                                     Uri data = curPhoto.getContentUri();
                                     intent.putExtra("aspectX", 1);
                                     intent.putExtra("aspectY", 1);
                                     intent.putExtra("outputX", 256);
                                     intent.putExtra("outputY", 256);
                                     intent.putExtra("return-data", true);

                                     String callerIDPath = CropImage.getCallerIdSavePath();
                                     intent.putExtra("output",
                                             Uri.parse(callerIDPath));
                                     intent.setData(data);

                                     ((Activity) mActivity).startActivityForResult(intent, DetailViewState.REQUEST_CROP_SET_AS_CALLER_ID);
                                }
                            }
                        }
                    }).create();

            mAddContactsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    mIsClicked = true;
                    if (mAddContactsDialog != null) {
                        mAddContactsDialog = null;
                    }
                }
            });

            mAddContactsDialog.show();
          }
    }

    /**
     * A null item, or a URI without a numeric id, skips all work. In buddy-sharing mode the
     * photo's face_count is read by raw SQL, e.g. id 42 gives "select face_count from files where
     * _id=42"; any value other than -1 counts as already scanned and the PhotoView reloads the
     * photo. Whenever the id is positive, a face scan is then requested for this single item.
     */
    @Override
    public void setScanPriority(MediaItem item) {
        long id = 0;
        if (item != null) {
            Uri itemUri = item.getContentUri();
            try {
                id = ContentUris.parseId(itemUri);
            } catch (Exception ne) {
            }
            boolean isScanned = false;
            if (id > 0) {
                if (mIsBuddyPhotoSharing == true) {
                    ContentResolver cr = mActivity.getContentResolver();
                    final Uri RAW_SQL_MAIN = Columns.RAW_SQL_URI.buildUpon().appendPath("main").build();
                    final String FACES_URI_STR = "select face_count from files";
                    Uri FACES_URI_DELETE = RAW_SQL_MAIN.buildUpon().appendEncodedPath(FACES_URI_STR + " where " + "_id" + "=" + id).build();
                    Cursor cursor = null;
                    try {
                        cursor = cr.query(FACES_URI_DELETE, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int faceData = cursor.getInt(0);

                            if (faceData != -1) {
                                isScanned = true;
                            } else {
                                isScanned = false;
                            }
                        }
                    } finally {
                        Utils.closeSilently(cursor);
                    }

                    if (isScanned) {
                        mPhotoView.setCurrentPhoto(item, true);
                    }
                }
                LinkedList<MediaObject> list = new LinkedList<MediaObject>();
                list.add(item);
                GalleryUtils.requestFaceScan(mContext, list, false);
            }
        }
    }

    /**
     * Removes every space character in place, e.g. "010 1234" becomes "0101234"; other whitespace
     * such as tabs is kept.
     */
    private void trimBlank(String[] strings) {
        if (strings != null) {
            int length = strings.length;
            for (int i = 0; i < length; i++) {
                strings[i] = strings[i].replace(" ", "");
            }
        }
    }

    private SynchronizedHandler mHandler;

    /**
     * The first marked entry of the selection proxy counts as the current photo; returns null when
     * nothing is marked or that entry is not a MediaItem, and each caller checks for null.
     */
    private MediaItem getCurrentPhoto(){
        MediaItem result = null;
        if(mSelectionProxy.getNumberOfMarkedAsSelected()>0){
            MediaObject object = mSelectionProxy.get(0);
            if(object instanceof MediaItem){
                result = (MediaItem)object;
            }
        }
        return result;
    }
}
