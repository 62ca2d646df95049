/*
 * Converts a batch of selected gallery items into MP4 videos, then asks for the share dialog.
 * execute reads the context, the item list and a share flag from the notification, and checks free
 * space on the storage that holds the first item. For each item, it either swaps an already
 * existing .mp4 into the selection or queues the item as a ConvertInfo record. ConversionAsyncTask
 * converts the queued files on a worker thread, inserts each into the video media store and
 * broadcasts a media scan. It then polls mFinishMediaScan, which mMediaScanReceiver sets, before
 * swapping the converted videos into the selection. Both paths end by sending
 * SHOW_IMAGE_VIDEO_SHARE_DIALOG with the context and the type flag.
 */
package com.sec.samsung.collage.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.sec.android.app.collage.R;
import com.sec.android.gallery3d.app.GalleryActivity;
import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.MediaItem;
import com.sec.android.gallery3d.data.Path;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.android.secvision.sef.SEF;
import com.sec.android.secvision.sef.SEFConverter;
import com.sec.samsung.collage.core.GalleryFacade;
import com.sec.samsung.collage.model.SelectionModeProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ConvertMultiFormatToMP4Cmd extends SimpleCommand
{
    private static final String TAG = ConvertMultiFormatToMP4Cmd.class.getSimpleName();
    private Context mContext;
    /**
     * Share flag taken from the notification body and passed back unchanged in the
     * SHOW_IMAGE_VIDEO_SHARE_DIALOG payload.
     */
    private Boolean type;

    /**
     * Static so that isWorkingConversionAsyncTask can report on the last started task without an
     * instance; each execute call that has files to convert replaces it.
     */
    private static ConversionAsyncTask mConversionAsyncTask = null;

    /**
     * Set by checkLowStorage when the save path is on /storage/extSdCard/; it selects the SD-card
     * wording in both low-space dialogs.
     */
    private Boolean mUseSDCard = false;

    /**
     * Written by mMediaScanReceiver and polled by doInBackground on the worker thread; it is
     * cleared just before the scan broadcast so that the wait covers this scan.
     */
    private boolean mFinishMediaScan = false;

    /**
     * Registered by registerReceiver for ACTION_MEDIA_SCANNER_FINISHED on the file scheme; it
     * marks the end of the scan that sendBroadcast requests.
     */
    private BroadcastReceiver mMediaScanReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

	    	Log.i("TAG","received : "+action);
		if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
	    		mFinishMediaScan = true;               
                }
	}
    };

    /**
     * Low-space warning built by createDialogForMyFiles or createDialogNoMyFiles and shown by
     * checkLowStorage.
     */
    private Dialog mDialog;

    @Override
    public void execute(INotification noti)
    {
        // The body layout is: [0] a Context that must also be a GalleryActivity, [1] an ArrayList
        // of MediaItem, [2] the Boolean type flag.
        Object[] params = (Object[])noti.getBody();
        mContext = (Context)params[0];
        ArrayList<MediaItem> mMediaList = (ArrayList<MediaItem>)params[1];
        type = (Boolean)params[2];
	
        SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance(
                (GalleryActivity) mContext).retrieveProxy(
                "SELECTION_MODE_PROXY");

	// Space is measured against the first item's path only, at 10 MB per item for the whole list,
	// so the list must hold at least one item. When the check fails, selection mode is exited
	// instead.
	if (checkLowStorage(mContext, mMediaList.get(0).getFilePath(), mMediaList.size())) {

                    ArrayList<ConvertInfo> mConvertInfoList = new ArrayList<ConvertInfo>();
                    for (int i = 0; i < mMediaList.size(); i++) {
                            String inFilePath = mMediaList.get(i).getFilePath();
                            Log.i("","FilePath "+inFilePath);
                            String outFilePath = getOutputFilePath(inFilePath);

                            // A video with the derived name already exists, for example
                            // /DCIM/a.mp4 for /DCIM/a.jpg, so the item is not converted again and
                            // the selection gets that video in its place.
                            if (isExist(outFilePath)) {
                                    selectionModeProxy.remove(mMediaList.get(i));
                                    addSelectionModeProxy(selectionModeProxy, outFilePath);
                            } else {
                                    mConvertInfoList.add(new ConvertInfo(inFilePath, outFilePath,
                                                    mMediaList.get(i)));
                            }
                    }

                    // Every item already had its video, so the share dialog is requested at once
                    // with the same context and flag.
                    if (mConvertInfoList.isEmpty()) {
                            Object[] params2 = { mContext, type };
                            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                                            "SHOW_IMAGE_VIDEO_SHARE_DIALOG", params2);
                    } else {
                            // Conversion runs in the background; its onPostExecute sends the same
                            // share notification when it is done.
                            mConversionAsyncTask = new ConversionAsyncTask();
                            mConversionAsyncTask.execute(mConvertInfoList);
                    }
	} else {
            // Reached when space is short, after checkLowStorage has shown its warning, or when
            // StatFs failed.
            GalleryFacade.getInstance(
                    (GalleryActivity) mContext).sendNotification(
                    "EXIT_SELECTION_MODE");
	}

    }

    /**
     * Builds mDialog without showing it; the variant depends on whether checkMyfiles finds the
     * package it looks up.
     */
    public void createDialog(long freeSpace) {
        if (checkMyfiles()) {
            createDialogForMyFiles(freeSpace);
        } else {
            createDialogNoMyFiles(freeSpace);
        }
    }

    /**
     * With that package installed, OK opens it through callMyFiles and Cancel only dismisses. The
     * message gets the free space in whole MB; for example, 7,340,032 bytes / 1024 / 1024 = 7.
     */
    private void createDialogForMyFiles(long freeSpace) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        int id = R.string.do_not_have_enough_space_5;
        if (mUseSDCard)
            id = R.string.do_not_have_enough_space_7; // sd card message
        builder.setTitle(mContext.getString(R.string.warning));
        builder.setCancelable(false);
        builder.setMessage(mContext.getString(id, freeSpace / 1024 / 1024));
        builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    callMyFiles();
                }
            });
        builder.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

        mDialog = builder.create();
    }

    /**
     * Without that package, only an OK button that dismisses is offered; the message still carries
     * the free space in whole MB.
     */
    private void createDialogNoMyFiles(long freeSpace) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        int id = R.string.do_not_have_enough_space_4;
        if (mUseSDCard)

            id = R.string.do_not_have_enough_space_6; // sd card message
        builder.setTitle(mContext.getString(R.string.warning));
        builder.setCancelable(false);
        builder.setMessage(mContext.getString(id, freeSpace / 1024 / 1024));
        builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

        mDialog = builder.create();
    }

    /**
     * Returns true when the package manager reports the package; a missing package or any other
     * exception yields false.
     */
    private boolean checkMyfiles() {
        boolean isMyfilesExist = false;

        try {
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(
                "com.sec.android.app.myfiles", 0);
            if (pkgInfo != null) {
                isMyfilesExist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            	isMyfilesExist = false;
        } catch (Exception e) {
            isMyfilesExist = false;
            e.printStackTrace();
        }

        return isMyfilesExist;
    }

    /**
     * Reached only from the OK button of the dialog built after checkMyfiles found the package, so
     * the launch intent is expected to exist.
     */
    private void callMyFiles() {

        Intent i = new Intent();
        i = mContext.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        mContext.startActivity(i);
    }

    /**
     * Returns true when conversion may go ahead. Free space is read from the external storage
     * root, or from /storage/extSdCard/ when savePath starts with it, and 10 MB per item is
     * required; with 3 items, the threshold is 31,457,280 bytes. When space is short, the warning
     * is built and shown and false is returned. A RuntimeException, for example from StatFs, also
     * yields false.
     */
    private boolean checkLowStorage(Context context, String savePath, int imageCount) {
        String tmpPath = Environment.getExternalStorageDirectory().toString();
        // Cleared on every call so that a later check on internal storage does not keep the
        // SD-card wording.
        mUseSDCard = false;
        boolean isEnabled = false;

	try{
        if (savePath.startsWith("/storage/extSdCard/")) {
            tmpPath = "/storage/extSdCard/";
            mUseSDCard = true;
        }
        StatFs stat = new StatFs(tmpPath);
        // The block count is widened to long before the multiply, so large volumes do not overflow
        // int.
        long availBlockCount = (long)stat.getAvailableBlocks()
                        * stat.getBlockSize();

        // The constant is widened to long first, so the per-item product is computed in long.
        if (availBlockCount < (long) IMAGE_CONVERSION_MIN_BYTES * imageCount) {
            createDialog(availBlockCount);
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
                return false;
            }
        }
        isEnabled = true;
	}catch(RuntimeException ex){
                System.out.println(" checkLowStorageforMedia() for "+tmpPath );
                ex.printStackTrace();

	}

        return isEnabled;
    }

    /**
     * True only when the advanced sound-scene share feature is enabled and the last started task
     * reports RUNNING; any exception counts as not working.
     */
    public static boolean isWorkingConversionAsyncTask() {
        boolean isWorking = false;
        if (GalleryFeature.mUseAdvancedSoundSceneShare) {
            try {
                if (mConversionAsyncTask != null) {
                    if (mConversionAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        isWorking = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isWorking;
    }

    /**
     * One conversion job: source path, target .mp4 path, source item and an imageType code.
     * getImageType yields 1 for sound shot, 2 for golf shot and 0 otherwise.
     */
    static class ConvertInfo {
        public String inPath;
        public String outPath;
        public MediaItem mediaItem;
        public static final int TYPE_SOUNDSHOT = 1;
        public static final int TYPE_GOLFSHOT = 2;
        public static final int TYPE_3DTOUR = 3;

        public int imageType;

        /**
         * Leaves mediaItem null, so after conversion the converted video is added to the selection
         * while no source item is removed.
         */
        public ConvertInfo(String inPath, String outPath, int imageType) {
            this.inPath = inPath;
            this.outPath = outPath;
            this.imageType = imageType;
        }

        /**
         * Keeps the source item so that the post-scan step can drop it from the selection. execute
         * uses this form, so mediaItem is set there.
         */
        public ConvertInfo(String inPath, String outPath, MediaItem mediaItem) {
            this(inPath, outPath, getImageType(mediaItem));
            this.mediaItem = mediaItem;
        }

        /**
         * Golf is checked first, so an item that is golf and also has the sound-scene attribute
         * gets TYPE_GOLFSHOT; an item with neither gets 0.
         */
        private static int getImageType(MediaItem mediaItem) {
            int tmpImageType = 0;
            if (mediaItem.isGolf()) {
                tmpImageType = ConvertInfo.TYPE_GOLFSHOT;
            } else if (mediaItem.hasAttribute(MediaItem.ATTR_SOUND_SCENE)) { // sound & shot attribute
                tmpImageType = ConvertInfo.TYPE_SOUNDSHOT;
            }
            return tmpImageType;
        }
    }

    /**
     * Runs the conversion on a worker thread. A non-cancelable progress dialog is shown in
     * onPreExecute, and the share notification is sent in onPostExecute.
     */
    private class ConversionAsyncTask extends AsyncTask<ArrayList<ConvertInfo>, Integer, Void> {
        private ProgressDialog mDialog;
        private ArrayList<ConvertInfo> infoList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(ArrayList<ConvertInfo>... info) {

            int i =0;
        
	    try{

            // Only info[0] is read, which matches the single list that execute passes.
            infoList = info[0];
            Log.i("","ALEX new "+infoList.size());

            for (i = 0; i < infoList.size(); i ++) {
		    // outPath is derived again from inPath, which gives the same value that execute
		    // stored.
		    infoList.get(i).outPath = getOutputFilePath(infoList.get(i).inPath);
                    convert(infoList.get(i).inPath, infoList.get(i).outPath, infoList.get(i).imageType);
                    // Inserted as a video row right after conversion, so getUriFrom can later find
                    // it by its _data path.
                    updateItemDB(infoList.get(i).outPath);
            }

            // The receiver is registered before the flag is cleared and the scan is requested, so
            // the finish event of this scan can be seen.
            registerReceiver();

	    mFinishMediaScan = false;

            sendBroadcast();

	    // wait for the media scanner to finish
	    int timeout_counter = 0;
	    // Polls every 200 ms; after 50 polls, about 10 seconds, it stops waiting and goes on with
	    // the selection update anyway.
	    while(!mFinishMediaScan)
	    {
		    timeout_counter = timeout_counter + 1;
		    Thread.sleep(200);

		    if(timeout_counter == 50)// > than 10 Sec
		    {
			    Log.i(TAG,"timeout, more than 10 Sec");
			    break;
		    }
	    }


            // Each source item is swapped for its converted video; the proxy is looked up for
            // every item, and the swap is skipped when none is registered.
            for (i = 0; i < infoList.size(); i ++) {
                    SelectionModeProxy selectionModeProxy = (SelectionModeProxy) GalleryFacade.getInstance(
                            (GalleryActivity) mContext).retrieveProxy("SELECTION_MODE_PROXY");

                    MediaItem tmpItem = infoList.get(i).mediaItem;

                    // The original item is swapped for the converted one when mediaItem is set.
                    if (selectionModeProxy != null) {
                        if (tmpItem != null) {
                            selectionModeProxy.remove(tmpItem);
                        }
                        addSelectionModeProxy(selectionModeProxy, infoList.get(i).outPath);
                    }

            }
	    }catch(InterruptedException ex){
		    ex.printStackTrace();
	    }

	    return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed first; then the share dialog is requested with the
            // same payload as the no-conversion path in execute.
            hideProgressDialog();

            Object[] params2 = { mContext, type };
            GalleryFacade.getInstance((GalleryActivity) mContext).sendNotification(
                "SHOW_IMAGE_VIDEO_SHARE_DIALOG", params2);
        }

        private void showProgressDialog() {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage(mContext.getResources().getString(R.string.processing));
            // Not cancelable, so the user cannot dismiss it while the worker runs.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        private void hideProgressDialog() {
            // Any exception from dismiss is only logged, so the share notification below is still
            // sent.
            try {
                mDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Writes the MP4 at outFilePath through SEFConverter.convertToMP4; the version lookups
         * afterwards only feed the log.
         */
        private void convert(String inFilePath, String outFilePath, int imageType) {
            Log.d(TAG, " ALEX new input filepath : " + inFilePath);
            Log.d(TAG, "ALEX new output filepath : " + outFilePath);
            SEFConverter.convertToMP4(inFilePath, outFilePath);
	    SEF.getVersion();
	    Log.i("","ALEX new "+SEF.getVersion());
        }
    }

    /**
     * Required free space per item in checkLowStorage: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int IMAGE_CONVERSION_MIN_BYTES = 10 * 1024 * 1024;
    private static final int DEFAULT_OUTPUT_SIZE = 150;

    private boolean isExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * The receiver is bound to mContext and matches scanner-finished events on file URIs.
     */
    private void registerReceiver() 
    {
            IntentFilter media_Intent = new IntentFilter();
            media_Intent.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            media_Intent.addDataScheme("file");
            mContext.registerReceiver(mMediaScanReceiver, media_Intent);
    }

    /**
     * Removes f and, for a directory, its contents depth-first; a directory is deleted only when
     * it is empty after its children are removed. The results of File.delete are not checked.
     */
    public static void delete(File f) throws IOException {
        if (f.isDirectory()) {
            if(f.list().length != 0)
            {
        	for (String c : f.list()) {
        		File tempFile = new File(f, c);
                 	delete(tempFile);
        	}

        	if (f.list().length == 0) {
            	f.delete();
                }
            }
            else
	    	f.delete();
        } else {
		f.delete();
        }
    }

    /**
     * Replaces everything from the last dot with .mp4, or appends .mp4 when there is no dot:
     * /DCIM/a.jpg and /DCIM/a both give /DCIM/a.mp4. The last dot may lie in a directory name, so
     * /DCIM/v.1/a gives /DCIM/v.mp4.
     */
    private String getOutputFilePath(String inPath) {
	String mp4Extension = ".mp4";

    	int extPos = inPath.lastIndexOf(".");
    	if (extPos != -1) {
        	return inPath.substring(0, extPos) + mp4Extension;
    	} else {
        	return inPath + mp4Extension;
    	}

    }

    /**
     * Adds a video row for the new file and stamps the taken, added and modified dates with the
     * current time in milliseconds. For /DCIM/a.mp4, the display name is a.mp4 and the title is a.
     * The file name must contain a dot, which getOutputFilePath provides.
     */
    private void updateItemDB(String newFileFullPath) {

        String newFileName = newFileFullPath.substring(newFileFullPath
                .lastIndexOf("/") + 1, newFileFullPath.length());
        String tempName = newFileName.substring(0, newFileName.lastIndexOf("."));
	String newDuration = GalleryUtils.getVideoDuration(newFileFullPath);
        long date = System.currentTimeMillis();

	Log.i("","ALEX new Duration and file path"+newDuration+"  "+newFileFullPath+" newFileName "+newFileName);

        ContentValues values = new ContentValues();
        values.put(ImageColumns.TITLE, tempName);
        values.put(ImageColumns.MIME_TYPE, "video/mp4");
        values.put(MediaColumns.DATA, newFileFullPath);
        values.put(MediaColumns.DISPLAY_NAME, newFileName);
        values.put(ImageColumns.DATA, newFileFullPath);
        values.put(ImageColumns.DATE_TAKEN, Long.valueOf(date));
        values.put(ImageColumns.DATE_ADDED, Long.valueOf(date));
        values.put(ImageColumns.DATE_MODIFIED, Long.valueOf(date));
	values.put(MediaStore.Video.Media.DURATION, newDuration);


        mContext.getContentResolver().insert(
            Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Requests a scan of the whole external storage root through a file URI; the receiver set up
     * by registerReceiver reports its end.
     */
    private void sendBroadcast()
    {
	String EXTERNAL_SD_DIRECTORY = Environment.getExternalStorageDirectory().toString();
	mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCAN", Uri.parse("file://"+ EXTERNAL_SD_DIRECTORY)));
    }

    /**
     * Resolves filePath to a media store URI, falling back to a file URI for paths ending in jpg.
     * It maps that URI to a MediaItem through the DataManager and adds the item to the selection.
     * A NullPointerException in any of these steps is caught and logged.
     */
    private void addSelectionModeProxy(SelectionModeProxy selectionModeProxy,
        String filePath) {
        try {
            Uri uri = getUriFrom(filePath);

            if (uri == null && filePath.endsWith("jpg")) {
                File file = new File(filePath);
                uri = Uri.fromFile(file);
            }
            GalleryApp application = (GalleryApp) mContext.getApplicationContext();
            DataManager dataManager = application.getDataManager();
            Path path = dataManager.findPathByUri(uri);
            MediaItem mediaItem = (MediaItem) dataManager.getMediaObject(path, false);
            selectionModeProxy.add(mediaItem);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the _id of the video row whose _data equals filePath and builds its content URI. It
     * returns null when no row matches or the query gives no cursor, and the cursor goes through
     * Utils.closeSilently in every case.
     */
    private Uri getUriFrom(String filePath) {
        final String[] projection = { Video.Media._ID };
        final String selection = "_data=?";
        final String[] selectionArgs = { filePath };

        Uri uri = null;
        Cursor cursor = null;
        int idx = 0;
        int id = 0;
        try {
            cursor = mContext.getContentResolver().query(
                Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (null != cursor && cursor.moveToFirst()) {
                id = cursor.getInt(idx);
                uri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI, (long) id);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return uri;
    }

    /**
     * Applies the same golf-before-sound-scene rule as ConvertInfo.getImageType.
     */
    private int getImageType(MediaItem mediaItem) {
        int tmpImageType = 0;

        if (mediaItem.isGolf()) {
            tmpImageType = ConvertInfo.TYPE_GOLFSHOT;
        } else if ((mediaItem.hasAttribute(MediaItem.ATTR_SOUND_SCENE))) { // sound & shot attribute
            tmpImageType = ConvertInfo.TYPE_SOUNDSHOT;
        }
        return tmpImageType;
    }

}
