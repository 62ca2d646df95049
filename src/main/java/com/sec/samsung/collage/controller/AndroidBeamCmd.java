/*
 * Registers Android Beam callbacks on the default NFC adapter for the activity in the
 * notification. It picks an "SBeam" path or plain Beam from a boolean read out of the settings
 * package's shared preferences. On the plain path the URIs from OnGetFilePathListener are pushed.
 * On the SBeam path an NDEF message is built from a MIME record holding JSON (MAC, MIME type, file
 * list) plus an application record, and a service is started once the push completes. mNdefStatus
 * is shared across the callbacks: getFiles sets error states, createRecord shows a popup and
 * resets them, and the complete callback resets it after a push.
 */
package com.sec.samsung.collage.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Environment;
import android.util.secutil.Log;

import com.sec.android.app.collage.CollageView;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.util.GalleryUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

/**
 * Controls the AndroidBeam on/off related stuffs.
 */
public class AndroidBeamCmd extends SimpleCommand {

    /**
     * Interface definition for a callback to be invoked.
     */
    public interface OnGetFilePathListener {
        Uri[] onGetFilePath();
    }

    private static final String TAG = AndroidBeamCmd.class.getSimpleName();
    private Activity mActivity;
    private NfcAdapter mNfcAdapter;
    /**
     * Supplies the URIs to share each time a push is prepared; both the URI callback and getFiles
     * call it.
     */
    private OnGetFilePathListener mListener;

    /**
     * AndroidBeam-on/off related handlings
     */
    private static final String ACTION_SBEAM_POPUP = "com.sec.android.directshare.DirectSharePopUp";
    private static final String ACTION_ABEAM_POPUP = "com.android.nfc.AndroidBeamPopUp";
    private static final String ACTION_START = "com.sec.android.directshare.DIRECT_SHARE_START_ACTION";

    /*
     * Sbeam
     * Used in mSbeamPreference.getBoolean()
     */
    private static final String KEY_SBEAM_SUPPORT = "SBeam_support", KEY_SBEAM_ONOFF = "SBeam_on_off";

    private static final String EXTRA_KEY_POPUP_MODE = "POPUP_MODE";
    private static final String EXTRA_VAL_NO_FILE = "no_file_selected";
    private static final String EXTRA_VAL_CLOUD_FILE = "from_cloud_file";
    private static final String EXTRA_VAL_DRM_FILE = "from_drm_file";

    private static final String PACKAGE_NAME_SBEAM = "com.sec.android.directshare", PACKAGE_NAME_SETTINGS = "com.android.settings", PREP_NAME_SBEAM = "pref_sbeam";
    /**
     * Stays null when the settings package context cannot be created; isSbeamOn only reads it when
     * mIsSbeamSupported is true, which requires it to be set.
     */
    private SharedPreferences mSbeamPreference = null;
    private static final String TAGClass = "SbeamHelper";

    @Override
    public void execute(INotification noti) {
        // The body is [activity, listener]; the activity is later cast to CollageView for DRM
        // checks, so it must be one.
        Object[] params = (Object[]) noti.getBody();
        mActivity = (Activity) params[0];
        mListener = (OnGetFilePathListener) params[1];
        initBeamHelper();
    }

    private void initBeamHelper() {
        Context settingContext = null;
        try {
            // On failure settingContext stays null and the whole block below is skipped, so no
            // Beam callback is registered at all.
            settingContext = mActivity.createPackageContext(PACKAGE_NAME_SETTINGS, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, TAGClass + "Beam"
                    + "Helper : NameNotFoundException > " + e);
        } catch (SecurityException e) {
            Log.e(TAG, TAGClass + "Beam"
                    + "Helper : SecurityException > " + e);
        }

        if (settingContext != null) {
            mSbeamPreference = settingContext.getSharedPreferences(PREP_NAME_SBEAM,
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            mIsSbeamSupported = mSbeamPreference.getBoolean(KEY_SBEAM_SUPPORT, false);
            Log.d(TAG, TAGClass + "Sbeam" + "Helper : SBeam is "
                    + (mIsSbeamSupported ? "supported" : "not supported"));
            // The callback objects exist only when SBeam is supported; otherwise mBeamCb stays
            // null and the registrations below pass null.
            if (mIsSbeamSupported) {
                mBeamCb = new BeamPushCallback();
                mSbeamCompleteCb = new SbeamPushCompleteCallback();
            }
            mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
            if (mNfcAdapter == null) {
                Log.e(TAG, TAGClass + "Sbeam" + "Helper : setBeamUris > can't load nfcadapter");
                return;
            }
            mNdefStatus = STATUS_NONE;

            try {
                // Returns null when SBeam is on or no listener is set, so URIs are pushed only in
                // plain Beam mode.
                mNfcAdapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {
                    @Override
                    public Uri[] createBeamUris(NfcEvent event) {
                        Uri[] uris = null;
                        Log.d(TAG, "create beam uris");
                        if (mListener != null) {
                            if (isSbeamOn()) {
                                Log.d(TAG, "sbeam uri create");
                            } else {
                                Log.d(TAG, "abeam uri create");
                                uris = mListener.onGetFilePath();
                            }
                        }
                        return uris;
                    }
                }, mActivity);
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }

            // setSBeam
            if (isSbeamOn()) {
                Log.d(TAG, "setBeamUris : setSbeam");
                mNfcAdapter.setNdefPushMessageCallback(mBeamCb, mActivity);
                mNfcAdapter.setOnNdefPushCompleteCallback(mSbeamCompleteCb, mActivity);
                // Clearing the URI callback leaves the NDEF message as the only payload in SBeam
                // mode.
                mNfcAdapter.setBeamPushUrisCallback(null, mActivity);

            } else {// setABeam
                /*
                 * ABeam
                 */
                Log.d(TAG, "setBeamUris : setAbeam");
                // createNdefMessage returns null while SBeam is off, but createRecord still runs,
                // so the cloud, DRM and no-file popups appear in this mode too.
                mNfcAdapter.setNdefPushMessageCallback(mBeamCb, mActivity);
                mNfcAdapter.setOnNdefPushCompleteCallback(null, mActivity);
            }
        }

    }

    /**
     * NfcAdapter.CreateNdefMessageCallback()
     */

    private class BeamPushCallback implements NfcAdapter.CreateNdefMessageCallback {
        @Override
        public NdefMessage createNdefMessage(NfcEvent event) {
            Log.d(TAG, "createNdefMessage");
            NdefMessage msg = null;
            NdefRecord rec = createRecord();
            if (rec == null) {
                Log.d(TAG, "BeamPushCallback.createNdefMessage : failed [" + mNdefStatus + "]");
            } else {
                // Set whenever a record is built, even in plain mode; only the SBeam complete
                // callback acts on it.
                mNdefStatus = STATUS_PUSH;
                if (isSbeamOn()) {
                    msg = new NdefMessage(new NdefRecord[] {
                            rec, NdefRecord.createApplicationRecord(PACKAGE_NAME_SBEAM)
                    });
                }
            }
            return msg;
        }

        private NdefRecord createRecord() {
            NdefRecord r = null;
            Log.d(TAG, "create record");
            // getFiles runs first and may set an error status, so the checks below react to the
            // status it just set.
            File[] listFile = getFiles();
            // Each error branch opens the popup with its own mode extra and resets to STATUS_NONE
            // so the next push starts clean.
            if (STATUS_NO_FILE_SELECTED == mNdefStatus) {
                Intent intent = getBeamIntent();
                intent.putExtra(EXTRA_KEY_POPUP_MODE, EXTRA_VAL_NO_FILE);
                mActivity.startActivity(intent);
                mNdefStatus = STATUS_NONE;
            } else if (STATUS_IS_CLOUD_FILE == mNdefStatus) {
                Log.d(TAG, "is cloud file");
                Intent intent = getBeamIntent();
                Log.d(TAG, "set intent");
                intent.putExtra(EXTRA_KEY_POPUP_MODE, EXTRA_VAL_CLOUD_FILE);
                Log.d(TAG, "try to start");
                mActivity.startActivity(intent);
                Log.d(TAG, "start activity! cloud file");
                mNdefStatus = STATUS_NONE;
            } else if (STATUS_IS_DRM == mNdefStatus) {
                Intent intent = getBeamIntent();
                intent.putExtra(EXTRA_KEY_POPUP_MODE, EXTRA_VAL_DRM_FILE);
                mActivity.startActivity(intent);
                mNdefStatus = STATUS_NONE;
            } else if (listFile != null) {
                byte[] jsonObj = getJSONObject(listFile);
                byte[] mimeBytes = APP_MIME.getBytes();
                // The record gets an empty id; the payload is the JSON bytes.
                byte[] id = new byte[0];
                r = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, id, jsonObj);
            }
            return r;
        }

        private Intent getBeamIntent() {
            return isSbeamOn() ? new Intent(ACTION_SBEAM_POPUP) : new Intent(
                    ACTION_ABEAM_POPUP);
        }

        private File[] getFiles() {
            Uri[] uris = mListener.onGetFilePath();

            if (uris != null) {
                File[] files = new File[uris.length];
                int index = 0;
                for (Uri uri : uris) {
                    if (!uri.getScheme().equals("file")) {
                        mNdefStatus = STATUS_IS_CLOUD_FILE;
                        return null;
                    }
                    if (isDrmFile(uri.getPath())) {
                        mNdefStatus = STATUS_IS_DRM;
                        return null;
                    }
                    files[index++] = new File(uri.getPath());
                }
                return files;
            } else {
                mNdefStatus = STATUS_NO_FILE_SELECTED;
                return null;
            }

        }

        private boolean isDrmFile(String path) {
            return ((CollageView) mActivity).getDrmUtil().isDrm(path);
        }

        private byte[] getJSONObject(File[] listFile) {
            JSONObject entry = new JSONObject();
            try {
                entry.put("mac", getMacAddress());
                entry.put("mimeType", APP_MIME);
                entry.put("list", getFileList(listFile));
            } catch (JSONException e) {
                Log.e(TAG, TAGClass + "SbeamPushCallback.getJSONObject : " + APP_MIME + "/" + e);
            }
            // On a JSONException the fields put so far are still serialized; getBytes uses the
            // platform default charset.
            return entry.toString().getBytes();
        }

        /**
         * Builds a JSONArray with one entry per file in listFile.
         * 
         * @param listFile list of files
         * @throws JSONException
         */
        private JSONArray getFileList(File[] listFile) throws JSONException {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            JSONArray retList = new JSONArray();
            for (File file : listFile) {
                String filePath = file.getAbsolutePath();
                JSONObject fileInfo = new JSONObject();
                fileInfo.put("fileName", file.getName());
                fileInfo.put("fileLen", file.length());
                fileInfo.put("filepath", filePath);
                // Strips the external storage root: with root "/storage/emulated/0",
                // "/storage/emulated/0/DCIM/a.jpg" gives "/DCIM/a.jpg".
                fileInfo.put("subPath", filePath.replace(root, ""));
                retList.put(fileInfo);
            }
            return retList;
        }

        private String getMacAddress() {
            String macId = null;
            WifiManager wifi = (WifiManager) mActivity
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifi.getConnectionInfo();
            String macInfo = wInfo.getMacAddress();
            // Splits the MAC into its first two hex characters and the rest, including separators.
            String mac1 = macInfo.substring(0, 2);
            String mac2 = macInfo
                    .substring(2, macInfo.length());
            // Sets bit 1 of the first octet; a leading zero is kept in front.
            if (mac1.substring(0, 1).equals("0")) {
                // With "0a", 10 | 2 = 10 gives "a" and the leading "0" is restored, giving "0a";
                // with "00" it gives "02". toHexString drops the leading zero, hence the prefix.
                int i = Integer
                        .parseInt(mac1, 16);
                String mac1_1 = Integer.toHexString(i | 2);
                macId = ("0" + mac1_1 + mac2).toLowerCase();
            } else {
                // With "a4", 164 | 2 = 166 gives "a6"; values at 16 or above already print as two
                // digits.
                int i1 = Integer
                        .parseInt(mac1, 16);
                String mac1_1 = Integer.toHexString(i1 | 2);
                macId = (mac1_1 + mac2).toLowerCase();
            }
            return macId;
        }

    }

    /**
     * NfcAdapter.OnNdefPushCompleteCallback
     */
    private class SbeamPushCompleteCallback implements NfcAdapter.OnNdefPushCompleteCallback {
        @Override
        public void onNdefPushComplete(NfcEvent event) {
            Log.d(TAG, "SbeamPushCompleteCallback.onNdefPushComplete:[" + mNdefStatus + "]");
            // After a completed push the SBeam start service is launched; every status, including
            // the error ones, is then reset to STATUS_NONE.
            switch (mNdefStatus) {
                case STATUS_PUSH:
                    Intent i = new Intent(ACTION_START).setPackage(PACKAGE_NAME_SBEAM);
                    mActivity.startService(i);
                    // falls through to reset the status
                default:
                    mNdefStatus = STATUS_NONE;
                    break;
            }
        }
    }

    /**
     * Functions for the AndroidBeam-on/off check
     */
    private boolean isSbeamOn() {
        // Short-circuits to false when unsupported, so the preferences are never read in that
        // case.
        return mIsSbeamSupported ? mSbeamPreference.getBoolean(KEY_SBEAM_ONOFF, false) : false;
    }

    private BeamPushCallback mBeamCb = null;
    private SbeamPushCompleteCallback mSbeamCompleteCb = null;

    private boolean mIsSbeamSupported = false;

    /**
     * Holds one of the STATUS_* values below and starts at STATUS_NONE.
     */
    private int mNdefStatus = 0;

    private final int STATUS_NONE = 0;
    private final int STATUS_PUSH = 1;
    private final int STATUS_NO_FILE_SELECTED = 2;
    private final int STATUS_IS_CLOUD_FILE = 3;
    private final int STATUS_IS_DRM = 4;

    /**
     * Useful utilities for convenience.
     */
    public static class AndroidBeamUtils {

        public static boolean isBeamSupported(MediaItem item) {
            return !GalleryUtils.isMmsItem(item);
        }

        /**
         * Used dummy uri for preventing unexpected error When beam action is
         * started, file which will be send should have path. But, cloud file
         * doesn't have any path. So, fake uri is used for that case.
         */
        public static Uri getDummyCloudUri() {
            return Uri.parse("http://");
        }

        public static boolean isRemoteContents(Uri selectedUri) {
            // Treats the picasa provider prefix and any http URI as remote content.
            return (selectedUri.toString().startsWith("content://com.sec.android.gallery3d.provider/picasa") || selectedUri
                    .toString().startsWith("http://"));
        }

        public static Uri convertToFileUri(Context context, Uri uri) {
            Uri fileUri = null;
            try {
                // Any exception, including a null path from getFilePathFrom reaching new File,
                // leaves fileUri null.
                fileUri = Uri.fromFile(new File(GalleryUtils.getFilePathFrom(context, uri)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fileUri;
        }

    }

    /**
     * APP_MIME type for AndroidBeam
     */
    private final String APP_MIME = "text/DirectShareGallery";

}
