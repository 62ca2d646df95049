/*
 * Gathers pen strokes into one working Stroker and runs recognition over it through VOManager,
 * collecting candidates in a shared list. Strokes come either from an S Pen page document,
 * filtered by the touch tolerance, or from a Stroker the caller prepares. Gesture recognition runs
 * first, and text recognition follows only when some stroke is not a gesture. Results are either
 * returned inline or, when queued on a background HandlerThread, handed to the candidate callback,
 * which must be set beforehand. The recognition entry points and doRecognize are synchronized on
 * the manager, so a background run and a caller never rebuild the working strokes at the same
 * time.
 */
package com.samsung.android.strokemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.strokemanager.callback.ICandidateCallBack;
import com.samsung.android.strokemanager.control.StrokeControl;
import com.samsung.android.strokemanager.data.CandidateData;
import com.samsung.android.strokemanager.data.Stroke;
import com.samsung.android.strokemanager.data.Stroker;
import com.samsung.android.strokemanager.data.StrokerList;
import com.samsung.android.strokemanager.util.LanguageUtils;
import com.samsung.android.strokemanager.view.DebugView;
import com.samsung.android.strokemanager.vo.VOManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class StrokeManager {

	public enum Switch {
		TEXT_ONLY, GESTURE_ONLY, ALL
	}
	
	public enum RecognitionType {
		TEXT, GESTURE, ANALYZE
	}
	
	/************************** Candidate Setting ********************/
	private static final Switch mSwitch = Switch.ALL;
	/*****************************************************************/
	/* Variables */
	private Context mContext = null;
	/**
	 * Receives the candidate list when recognition runs on the coordinator thread. It is set
	 * through setOnCandidateCallback.
	 */
	private ICandidateCallBack mCandidateCb = null;
	private HandlerThread mCoordinator = null;
	private Looper mLooper = null;
	/**
	 * Bound to the coordinator thread's looper. A RECOGNITION_START message makes it call
	 * doRecognize(true) on that thread.
	 */
	private Handler mRecognitionHandler = null;
	private VOManager mVOManager = null;
	/**
	 * Working strokes for the current run. Each startRecognize call rebuilds or replaces them.
	 */
	private Stroker mTextStroker = null;
	/**
	 * Shared by gesture and text passes: cleared at each start, appended to, then returned or
	 * passed to the callback, so callers hold this same list object.
	 */
	private List<CandidateData> mCandidateDataList = null;
	/**
	 * Kept points across the working strokes. Compared with TOTAL_PAGE_POINTS to decide on
	 * document analysis.
	 */
	private int mPagePoints = 0;
	private String mLanguage = null;
	private DebugView mDebugView = null;
	private List<RectF> mDebugRects = null;
	private List<RectF> mGestureDebugRects = null;
	private List<RectF> mTextDebugRects = null;
	private String[] mUserDictionary = null;
	/**
	 * Words handed to the text engine. setUserDictionary fills it, and addedSymbols are appended
	 * on every text pass.
	 */
	private ArrayList<String> mUserDicList = null;
	
	private String[] addedSymbols = { "#", "?" };
	/*********************************************************/

	// Constructor
	public StrokeManager(Context context) throws IllegalStateException {
		Log.d(Constants.TAG, "StrokeManager Ver. [ " + Constants.VERSION + " ]");
		mContext = context;

		// The pen feature's version becomes the level. A device without the feature keeps level 0,
		// so construction fails below level 2.
		int uspLevel = 0;
		for (android.content.pm.FeatureInfo f : mContext.getPackageManager().getSystemAvailableFeatures())
			if ("com.sec.feature.spen_usp".equals(f.name)) uspLevel = f.version;
		if (uspLevel < 2) {
			throw new IllegalStateException("This device is less than level 2");
		}

		initStrokeManager(mSwitch);
		mLanguage = LanguageUtils.getLanguage(mContext);
		mUserDicList = new ArrayList<String>();
	}

	private void initDebug() {
		mDebugRects = new ArrayList<RectF>();
		mGestureDebugRects = new ArrayList<RectF>();
		mTextDebugRects = new ArrayList<RectF>();
	}

	@SuppressLint("HandlerLeak")
	private void initStrokeManager(Switch swich) throws IllegalStateException {
		mVOManager = new VOManager(mContext, swich);
		mTextStroker = new Stroker();
		mCandidateDataList = new ArrayList<CandidateData>();
		mCoordinator = new HandlerThread("Coordinator");
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		mCoordinator.start();
		mLooper = mCoordinator.getLooper();
		mRecognitionHandler = new Handler(mLooper) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d(Constants.TAG, "Manager << mRecognitionHandler Receive Msg >> ");

				switch (msg.what) {
				case Constants.Msg.RECOGNITION_START:
					// Queued runs always report through the callback.
					doRecognize(true);
					break;
				}
			}
		};
	}

	/**
	 * Runs the gesture pass, then the text pass if any stroke is not dust, appending both passes'
	 * candidates to mCandidateDataList. It does nothing when the list is null after close or when
	 * no strokes are held. bCallBack decides whether the list goes to the callback.
	 */
	private synchronized void doRecognize(boolean bCallBack) {
		if (mCandidateDataList != null && mTextStroker.getStrokeCount() > 0) {
			boolean bMoreStroke = false;
			StrokerList rotatedStrokerList = new StrokerList();
			/** First Type */
			if (mSwitch == Switch.GESTURE_ONLY || mSwitch == Switch.ALL) {
				// Gesture candidates are appended first, so they precede text candidates in the
				// list.
				recognizeGesture(mTextStroker);
				for (int i = 0; i < mTextStroker.getStrokeCount(); i++) {
					if (!mTextStroker.getStroke(i).isGesture()) {
						bMoreStroke = true;
						break;
					}
				}
				// For example, with three strokes all flagged as gestures, the text pass is
				// skipped and only gesture candidates are reported.
				if (!bMoreStroke) {
					if (bCallBack)
						mCandidateCb.onRecognized(mCandidateDataList);
					Log.d(Constants.TAG, "Manager << end >> ------------------------------------------");
					return;
				}
			}
			bMoreStroke = false;
			/** !!!Second Type!!! */
			if (mSwitch == Switch.TEXT_ONLY || mSwitch == Switch.ALL) {
				// For example, 250 points in en_GB triggers analysis, while 150 points does not.
				if (mPagePoints > Constants.TOTAL_PAGE_POINTS
						&& !LanguageUtils.isChineseLanguage(mLanguage))
					mVOManager.analyseDocument(mLanguage, mTextStroker);
				for (int i = 0; i < mTextStroker.getStrokeCount(); i++) {
					if (!mTextStroker.getStroke(i).isDust()) {
						bMoreStroke = true;
						break;
					}
				}
				if (bMoreStroke) {
					// Splits the working strokes into corrected groups. recognizeText then makes
					// one recognize call per group.
					rotatedStrokerList = StrokeControl.getCorrectedStrokers(mTextStroker);
					recognizeText(rotatedStrokerList, mLanguage);
				}
			}
			if (bCallBack)
				mCandidateCb.onRecognized(mCandidateDataList);
			Log.d(Constants.TAG, "Manager << end >> ------------------------------------------");
		}
	}

	/**
	 * Prepares the text engine once with the user word list, then passes each group and its
	 * rotated copy to the engine, appending any returned candidates. The engine is closed whether
	 * prepare succeeded or not.
	 */
	private void recognizeText(StrokerList strokerList, String language) {
		int index = strokerList.getList().size();
		// Composite languages choose the composite rotation mode for each group.
		boolean isComposieLang = LanguageUtils.isCompositeLanguage(mLanguage);
		/* Hanwriting Recognition */
		List<CandidateData> textDataList = new ArrayList<CandidateData>();
		if (mUserDicList != null) {
			for (String symbol : addedSymbols) {
				mUserDicList.add(symbol);
			}
		}

		/** Hanwriting Recognition */
		if (mVOManager.prepare(mLanguage, RecognitionType.TEXT, mUserDicList)) {
			for (int i = 0; i < index; i++) {
				Stroker rotatedStroker = new Stroker();
				if (isComposieLang)
					rotatedStroker = StrokeControl.rotateSelectedStroker(strokerList.getList().get(i), true);
				else
					rotatedStroker = StrokeControl.rotateSelectedStroker(strokerList.getList().get(i), false);
				
				Log.d(Constants.TAG, "Manager recognizeText Added Stroke Cnt : "+ rotatedStroker.getStrokeCount());

				// A failing group is logged, and the loop goes on to the next group.
				try {
					textDataList = mVOManager.recognize(strokerList.getList().get(i), rotatedStroker, RecognitionType.TEXT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (textDataList != null)
					for (CandidateData textData : textDataList)
						mCandidateDataList.add(textData);
			}
			mVOManager.close(RecognitionType.TEXT);
		} else {
			Log.d(Constants.TAG, "Manager VOHWR prepare failed");
			mVOManager.close(RecognitionType.TEXT);
		}
	}

	/***
	 * Recognize to handwrite(Gesture) strokes
	 * 
	 * @throws NoSuchElementException
	 */
	private void recognizeGesture(Stroker stroker) throws NoSuchElementException {
		/* Gesture Recognition */
		List<CandidateData> textDataList = new ArrayList<CandidateData>();
		Log.d(Constants.TAG, "Manager recognizeGesture Added Stroke Cnt : "+ stroker.getStrokeCount());
		/** Gesture Recognition */
		if (mVOManager.prepare(mLanguage, RecognitionType.GESTURE, null)) {
			// The whole working stroker goes to the gesture engine in one call, with no rotated
			// copy.
			try {
				textDataList = mVOManager.recognize(stroker, null, RecognitionType.GESTURE);
			} catch (Exception e) {
				Log.d(Constants.TAG, "Manager Gesture Recognition Fail ");
				e.printStackTrace();
			}
			if (textDataList != null)
				for (CandidateData textData : textDataList)
					mCandidateDataList.add(textData);
			// Closed on both branches, matching the text pass.
			mVOManager.close(RecognitionType.GESTURE);
		} else {
			Log.d(Constants.TAG, "Manager VOUDS prepare failed");
			mVOManager.close(RecognitionType.GESTURE);
		}
	}

	public void showDebugView() {
	}

	@Deprecated
	public synchronized void startRecognize(SpenPageDoc pDoc) {
		Log.d(Constants.TAG, "Manager << startRecognize >> ----------------------------------");
		// Previous results and strokes are cleared before rebuilding from the page.
		mCandidateDataList.clear();
		mTextStroker.clear();
		List<RectF> rectList = new ArrayList<RectF>();
		if (mLanguage == null)
			mLanguage = LanguageUtils.getLanguage(mContext);
		boolean isComposieLang = LanguageUtils.isCompositeLanguage(mLanguage);

		List<SpenObjectBase> objectList = null;
		// Works on a clone of the page's stroke list. Any exception, including one from a null
		// pDoc, ends the call without recognition.
		try {
			// 1: stroke objects
			objectList = (List<SpenObjectBase>) pDoc.getObjectList(SpenObjectBase.TYPE_STROKE).clone();
		} catch (Exception e) {
			Log.e(Constants.TAG, "SpenPageDoc.getObjectList() has exception : " + e.getMessage());
			return;
		}

		if (pDoc != null) {
			mPagePoints = 0;
			// preX/preY carry over between strokes, so a stroke's first point is compared with the
			// previous stroke's last point, and the first stroke with (0,0).
			float preX = 0f;
			float preY = 0f;
			Iterator<SpenObjectBase> iter = objectList.iterator();
			while (iter.hasNext()) {
				SpenObjectBase objBase = iter.next();
				if (objBase != null && objBase instanceof SpenObjectStroke) {
					SpenObjectStroke objStroke = (SpenObjectStroke) objBase;
					Stroke stroke = new Stroke();
					if (objStroke != null && objStroke.getPoints() != null&& objStroke.getRect() != null) {
						if (isComposieLang)
							stroke.setRectF(objStroke.getRect(), true);
						else
							stroke.setRectF(objStroke.getRect(), false);

						for (PointF point : objStroke.getPoints()) {
							// The previous point advances even for dropped points. For example, x
							// steps of 0→1→2 with y fixed at 0 drop both points, since each step
							// is 1.
							if (Math.abs(point.x - preX) >= Constants.TOUCH_TOERANCE ||
								Math.abs(point.y - preY) >= Constants.TOUCH_TOERANCE)
								stroke.addPoint(point);
							preX = point.x;
							preY = point.y;
						}
						// Only kept points count toward the analysis threshold.
						mPagePoints += stroke.getPointCount();
						mTextStroker.addStroke(stroke.copy());
					}
				}
			}// while

		}

		/** Start recognition */
		if (mTextStroker.getStrokeCount() <= 0) {
			Log.d(Constants.TAG, "Manager there are no strokes for recognize");
		} else {
			// Recognition happens on the coordinator thread, and results arrive only through the
			// callback.
			Message msg = mRecognitionHandler.obtainMessage(Constants.Msg.RECOGNITION_START);
			mRecognitionHandler.sendMessage(msg);
		}
	}// method

	@Deprecated
	public synchronized List<CandidateData> startRecognize(SpenPageDoc pDoc, boolean needCallBack) {
		Log.d(Constants.TAG, "Manager << startRecognize >> ----------------------------------");
		
		// An invalid page returns null before any state is cleared.
		if (!pDoc.isValid()) {
			Log.d(Constants.TAG, "PageDoc is not valid");
			return null;
		}
		mCandidateDataList.clear();
		mTextStroker.clear();
		List<RectF> rectList = new ArrayList<RectF>();
		if (mLanguage == null)
			mLanguage = LanguageUtils.getLanguage(mContext);
		boolean isComposieLang = LanguageUtils.isCompositeLanguage(mLanguage);

		List<SpenObjectBase> objectList = null;
		try {
			// 1: stroke objects
			objectList = (List<SpenObjectBase>) pDoc.getObjectList(SpenObjectBase.TYPE_STROKE).clone();
		} catch (Exception e) {
			Log.e(Constants.TAG, "SpenPageDoc.getObjectList() has exception : " + e.getMessage());
			return null;
		}

		// A missing or empty stroke list returns null with the previous results already cleared.
		if (objectList == null || objectList.isEmpty()) {
			Log.d(Constants.TAG, "Manager there are no objBase for recognize");
			return null;
		} else {
			mPagePoints = 0;

			float preX = 0f;
			float preY = 0f;
			Iterator<SpenObjectBase> iter = objectList.iterator();
			while (iter.hasNext()) {
				SpenObjectBase objBase = iter.next();
				if (objBase != null && objBase instanceof SpenObjectStroke) {
					SpenObjectStroke objStroke = (SpenObjectStroke) objBase;
					Stroke stroke = new Stroke();
					if (objStroke != null && objStroke.getPoints() != null&& objStroke.getRect() != null) {
						if (isComposieLang)
							stroke.setRectF(objStroke.getRect(), true);
						else
							stroke.setRectF(objStroke.getRect(), false);

						for (PointF point : objStroke.getPoints()) {
							if (Math.abs(point.x - preX) >= Constants.TOUCH_TOERANCE 
									|| Math.abs(point.y - preY) >= Constants.TOUCH_TOERANCE)
								stroke.addPoint(point);
							preX = point.x;
							preY = point.y;
						}
						mPagePoints += stroke.getPointCount();
						mTextStroker.addStroke(stroke.copy());
					}
				}
			}// while

			Log.d(Constants.TAG, "Manager get point counts : " + mPagePoints);
			/** Start recognition */
			if (mTextStroker.getStrokeCount() <= 0) {
				Log.d(Constants.TAG, "Manager there are no strokes for recognize");
				return null;
			} else {
				// With needCallBack, the run is queued and null returns at once. Otherwise
				// recognition runs on the calling thread.
				if (needCallBack == true) {
					Message msg = mRecognitionHandler.obtainMessage(Constants.Msg.RECOGNITION_START);
					mRecognitionHandler.sendMessage(msg);
					return null;
				} else {
					doRecognize(false);
					
					// An empty result becomes one placeholder candidate, so this inline path
					// returns a non-empty list.
					if(mCandidateDataList.size() <= 0)
						mCandidateDataList.add(dummyData());
				}
			}
		}
		return mCandidateDataList;
	}// method

	/**
	 * Recognize function for Stroke data.
	 * 
	 * @param mStroker
	 *            : Stroker include strokes to recognize
	 */
	public synchronized List<CandidateData> startRecognize(Stroker mStroker) {
		Log.d(Constants.TAG, "Manager << startRecognize >> ----------------------------------");
		
		mCandidateDataList.clear();
		if(mStroker != null && mStroker.getStrokeCount() > 0)
		{
			// This path does no tolerance filtering, so the count is the stroker's own point
			// total.
			mPagePoints = mStroker.getSizeOfPoints();
			Log.d(Constants.TAG, "Manager get point counts : " + mPagePoints);
			
			mTextStroker.clear();
			// The old working stroker is cleared, then replaced by the result of mStroker.copy(),
			// which is what recognition works on.
			mTextStroker = mStroker.copy();
			if (mLanguage == null)
				mLanguage = LanguageUtils.getLanguage(mContext);
			// Always inline with no callback. A placeholder is added when nothing was recognized.
			doRecognize(false);
			if (mCandidateDataList.size() <= 0)
				mCandidateDataList.add(dummyData());
		}else{
			Log.d(Constants.TAG, "Manager there are no strokes for recognize");			
			// Null or strokeless input returns null and leaves the candidate list empty.
			return null;
		}

		return mCandidateDataList;
	}
	
	/**
	 * Placeholder candidate holding one space string and a zero rect at the origin.
	 */
	private CandidateData dummyData(){
		List<String> dummyString = new ArrayList<String>();
		dummyString.add(" ");
		RectF dummyRect = new RectF(0,0,0,0);
		return new CandidateData(dummyString, dummyRect);
	}

	public void setDebugView(DebugView view) {
	}

	public String[] getAvailableLangList() {
		return mVOManager.getAvailableLangList();
	}

	@Deprecated
	public void setLanguage(String language) {
		// Null keeps the current language.
		if (language != null)
			mLanguage = language;
	}

	public void setUserDictionary(int nArrayID, String language) {
		// Loads only when the given language equals the current one. The words are appended, so
		// repeated calls add them again.
		if (mLanguage.equals(language) == true) {
			try {
				// A missing array ID is logged and adds nothing.
				mUserDictionary = mContext.getResources().getStringArray(nArrayID);
				for (String word : mUserDictionary) {
					mUserDicList.add(word);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(Constants.TAG, "Manager This dictionary (" + language + ") is not matched : Setting Language (" + mLanguage + ")");
		}
	}

	public String getVersion() {
		return Constants.VERSION;
	}

	public void setOnCandidateCallback(ICandidateCallBack candidates) {
		mCandidateCb = candidates;
	}

	public synchronized void close() {
		Log.d(Constants.TAG, "Manager << close >> ");
		// Nulling the list makes later doRecognize calls skip work. Afterwards the looper and
		// thread are stopped and pending starts are removed.
		if (mCandidateDataList != null) {
			mCandidateDataList.clear();
			mCandidateDataList = null;
		}
		if (mLooper != null)
			mLooper.quit();
		if (mCoordinator != null)
			mCoordinator.quit();
		if (mRecognitionHandler != null)
			mRecognitionHandler.removeMessages(Constants.Msg.RECOGNITION_START);
	}
}
