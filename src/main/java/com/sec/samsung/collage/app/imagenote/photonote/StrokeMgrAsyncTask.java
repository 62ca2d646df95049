/*
 * Runs handwriting recognition on a pen page off the UI thread and saves the recognized words and
 * their regions to the StrokeDbHelper table, keyed by the photo's media item id. The constructor
 * converts the page to strokes and builds a handler. doInBackground recognizes the strokes, joins
 * the results, and updates or inserts a row. When a Uri is given but its media item cannot yet be
 * found, the joined text waits in mValues while the handler polls every 500 ms, and
 * insertPhotoFrame writes the row once the item appears. mIsAbleToSave, set when doInBackground
 * itself finds the item, makes the handler skip its insert.
 */
package com.sec.samsung.collage.app.imagenote.photonote;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.strokemanager.StrokeManager;
import com.samsung.android.strokemanager.data.CandidateData;
import com.samsung.android.strokemanager.data.Stroker;
import com.samsung.android.strokemanager.util.ConvertData;
import com.sec.android.gallery3d.app.GalleryAppImpl;
import com.sec.android.gallery3d.data.DataManager;
import com.sec.android.gallery3d.data.LocalImage;

import java.util.List;

public class StrokeMgrAsyncTask extends AsyncTask<SpenPageDoc, Void, List<CandidateData>> {

    private Context mContext = null;
    private StrokeManager mStrokeMgr = null;
    private Stroker mStroker = null;
    private String mFilePath = null;
    private Uri mUri = null;
    private StrokeDbHelper mDbHelper = null;
    private boolean mIsAbleToSave = false;
    private final static int MSG_PHOTOFRAME_INSERT = 1;
    private Handler mInsertHandler = null;
    /**
     * Holds the word and region strings handed from doInBackground to insertPhotoFrame, in that
     * order.
     */
    private String[] mValues = new String[2];


    private DataManager mDataManager;

    public StrokeMgrAsyncTask(Context context, String Language, String filePath, Uri uri, SpenPageDoc pageDoc) {
        mContext = context;
        mStrokeMgr = new StrokeManager(context);
        mStrokeMgr.setLanguage(Language);
        // Strokes are converted here on the constructing thread; doInBackground ignores its own
        // arguments and recognizes this stored copy.
        mStroker = ConvertData.convertSpenPageDocToStroker(pageDoc, context);
        mFilePath = filePath;
        mUri = uri;
        mDataManager = ((GalleryAppImpl)mContext.getApplicationContext()).getDataManager();

        // The no-argument Handler runs handleMessage on the looper of the thread that constructs
        // this task, so construction needs a thread with a looper, such as the UI thread.
        mInsertHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case MSG_PHOTOFRAME_INSERT:

                        // Each delayed message repeats this check, so polling continues every 500
                        // ms for as long as the item stays missing.
                        if (mDataManager.getMediaItem(mUri.getPath()).isEmpty()) {
                            // retry until the media item becomes available
                            mInsertHandler.sendEmptyMessageDelayed(MSG_PHOTOFRAME_INSERT,500);
                        } else {
                            if (!mIsAbleToSave) {
                                insertPhotoFrame();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private synchronized StrokeDbHelper getDbHelper() {
        if (mDbHelper == null) {
            mDbHelper = StrokeDbHelper.getInstance(mContext);
        }
        return mDbHelper;
    }

    @Override
    protected List<CandidateData> doInBackground(SpenPageDoc... spenPageDoc) {
        List<CandidateData> dataList = null;
        String word = "";
        String region = "";
        try {
            // A NullPointerException from recognition leaves dataList null, so the task returns
            // null and saves nothing.
            dataList = mStrokeMgr.startRecognize(mStroker);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (dataList == null) {
            return dataList;
        } else {
            if (!dataList.isEmpty()) {
                ContentValues values = new ContentValues();

                for (int i = 0; i < dataList.size(); i++) {
                    if (!dataList.get(i).getCandidateList().isEmpty()) {
                        // A '|' goes before every non-empty entry except index 0, which keeps
                        // words and regions aligned: entries "cat" and "dog" give cat|dog. If
                        // entry 0 has no candidates, the text starts with '|'.
                        if (i != 0) {

                            word += "|";
                            region += "|";
                        }
                        // Only the top candidate of each entry is kept.
                        word = word + dataList.get(i).getCandidateList().get(0);
                        region = region + dataList.get(i).getRectFString();
                    }
                }
                values.put(StrokeDbHelper.COLUMN_WORD, word);
                values.put(StrokeDbHelper.COLUMN_REGION, region);
                if (mUri != null) {
                    // The item is not yet known to the DataManager, so the text is stashed and the
                    // handler inserts it once the item appears.
                    if (mDataManager.getMediaItem(mUri.getPath()).isEmpty()) {
                        mValues[0] = word;
                        mValues[1] = region;
                        mInsertHandler.sendEmptyMessage(
                                MSG_PHOTOFRAME_INSERT);
                    }

                }

                int mediaId = -1;
                // The photo column gets the media store images URI plus '/' and the id, so id 42
                // ends in /42. It stays without an id when no item is found.
                String uriPass = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/";

                // Type 1 marks a row found by file path and type 2 one found by Uri. In the Uri
                // branch the type and save flag are set even when the item is not a LocalImage,
                // leaving mediaId at -1.
                if (mUri == null && mDataManager.getMediaItem(mFilePath).isEmpty() != true) {
                    if (mDataManager.getMediaItem(mFilePath).get(0) instanceof LocalImage) {
                        LocalImage localImage = (LocalImage) mDataManager.getMediaItem(mFilePath).get(0);
                        mediaId = localImage.getItemId();

                        values.put(StrokeDbHelper.COLUMN_MEDIA_ID, mediaId);
                        uriPass = uriPass + mediaId;
                        values.put(StrokeDbHelper.COLUMN_TYPE, 1);
                        mIsAbleToSave = true;
                    }
                } else if (mUri != null && mDataManager.getMediaItem(mUri.getPath()).isEmpty() != true) {
                    if (mDataManager.getMediaItem(mUri.getPath()).get(0) instanceof LocalImage) {
                        LocalImage localImage = (LocalImage) mDataManager.getMediaItem(mUri.getPath()).get(0);
                        mediaId = localImage.getItemId();
                        values.put(StrokeDbHelper.COLUMN_MEDIA_ID, mediaId);

                    }
                    uriPass = uriPass + mediaId;
                    values.put(StrokeDbHelper.COLUMN_TYPE, 2);
                    mIsAbleToSave = true;
                }

                values.put(StrokeDbHelper.COLUMN_PHOTO, uriPass);

                // An existing row for the id is updated; otherwise a row is inserted only if an
                // item was found above. With mediaId -1, selectMediaId returns -1 unless a row
                // with media id -1 exists.
                if (getDbHelper().selectMediaId(mediaId) > -1) {
                    getDbHelper().update(values, mediaId);
                    return dataList;
                } else {
                    if (mIsAbleToSave) {
                        getDbHelper().insert(values);
                    }

                }
                return dataList;

            } else {
                return dataList;
            }
        }
    }

    /**
     * Runs on the handler's thread with the values stashed by doInBackground. It assumes the item
     * at mUri is now present; an item that is not a LocalImage is not stored.
     */
    private void insertPhotoFrame() {
        ContentValues values = new ContentValues();
        int mediaId = -1;
        String uriPass = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/";

        if (!(mDataManager.getMediaItem(mUri.getPath()).get(0) instanceof LocalImage)) {
            return;
        }
        LocalImage localImage = (LocalImage) mDataManager.getMediaItem(mUri.getPath()).get(0);
        mediaId = localImage.getItemId();
        uriPass = uriPass + mediaId;
        values.put(StrokeDbHelper.COLUMN_WORD, mValues[0]);
        values.put(StrokeDbHelper.COLUMN_REGION, mValues[1]);
        values.put(StrokeDbHelper.COLUMN_MEDIA_ID, mediaId);
        values.put(StrokeDbHelper.COLUMN_PHOTO, uriPass);
        // Rows from this path are always type 2, matching the Uri branch of doInBackground.
        values.put(StrokeDbHelper.COLUMN_TYPE, 2);
        getDbHelper().insert(values);

    }

    @Override
    protected void onPostExecute(List<CandidateData> result) {
        if (mStrokeMgr != null) {
            // Releases the recognizer on the UI thread once background work ends. The handler may
            // still run insertPhotoFrame later, which does not use it.
            mStrokeMgr.close();
        }
        super.onPostExecute(result);
    }
}
