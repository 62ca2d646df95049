/*
 * Single entry point to the recognition engine for text, gesture and stroke analysis. The
 * constructor sets the native library path and creates only the helpers that the Switch asks for.
 * prepare and analyseDocument each start a fresh Engine, which is kept in a field and passed to
 * the helper chosen by RecognitionType. recognize uses the Engine started by prepare, and close
 * releases the helper and then the Engine, so the order for a type is prepare, recognize, close.
 */
package com.samsung.android.strokemanager.vo;

import android.content.Context;
import android.util.Log;

import com.samsung.android.strokemanager.StrokeManager;
import com.samsung.android.strokemanager.data.CandidateData;
import com.samsung.android.strokemanager.data.Stroker;
import com.samsung.android.strokemanager.vo.certification.MyCertificate;
import com.zensatro.myscript.engine.Engine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VOManager {
    /**
     * Replaced by startEngine on every prepare or analyseDocument call, and set to null by
     * destroyEngine.
     */
    private Engine mEngine;
    private Context mContext = null;
    /**
     * Which helpers exist depends on the Switch: TEXT requests need TEXT_ONLY or ALL, GESTURE
     * requests need GESTURE_ONLY or ALL, and analyseDocument needs TEXT_ONLY or ALL.
     */
    private VOHWR mVOHWR = null;
    private VOUDS mVOUDS = null;
    private VOAnalyzer mVOAnalyzer = null;
    private String mEnginePath = null;
    private EngineConfig mEngineConfig = null;
    private RMHelper mHelper;

    /**
     * enableOTA throws IllegalStateException when the engine library file is missing, so a failed
     * construction leaves no helpers created.
     */
    public VOManager(Context c, StrokeManager.Switch isActive) throws IllegalStateException {
        mContext = c;
        mHelper = new RMHelper(mContext);
        mEngineConfig = new EngineConfig(c, mHelper);
        mEnginePath  = mHelper.getEngineList();

        // Sets the library property before any startEngine call can create an Engine.
        enableOTA();

        if(isActive == StrokeManager.Switch.TEXT_ONLY){
            mVOHWR = new VOHWR(mContext);
            mVOAnalyzer = new VOAnalyzer(mContext);
        }
        else if (isActive == StrokeManager.Switch.GESTURE_ONLY){
            mVOUDS = new VOUDS(mEnginePath);
        }
        else if (isActive == StrokeManager.Switch.ALL){
            mVOHWR = new VOHWR(mContext);
            mVOUDS = new VOUDS(mEnginePath);
            mVOAnalyzer = new VOAnalyzer(mContext);
        }
    }

    private void enableOTA() throws IllegalStateException {
        File fileEngine = new File(mEnginePath + "/libMyScriptEngine.so");
        // The file must both exist and have an absolute path; otherwise the constructor throws.
        if(fileEngine.exists() && fileEngine.isAbsolute()){
            System.setProperty("com.zensatro.myscript.engine.library", fileEngine.toString());
        }
        else{
            Log.d("StrokeManager", "setProperty Fail");
            throw new IllegalStateException("VO engine is not loaded");
        }
    }

    /**
     * Disposes any current Engine first, so only one is held at a time; returns false when
     * creation yields null.
     */
    private boolean startEngine() {

        destroyEngine();

        mEngine = Engine.create(MyCertificate.getBytes());
        if (mEngine == null) {
            Log.d("StrokeManager", "VOManager Engine creation failed");
        return false;
    } else {
        return true;
    }
    }

    private void destroyEngine() {
        if (mEngine != null && !mEngine.isDisposed()) {
            mEngine.dispose();
            mEngine = null;
        }
    }

    public boolean prepare( final String NCGingLanguage, final StrokeManager.RecognitionType mRecognizerType, final  ArrayList<String> userDic) {
        startEngine();
        // TEXT prepares the handwriting helper with the language and user dictionary, GESTURE
        // prepares the gesture helper, and any other type returns false.
        return StrokeManager.RecognitionType.TEXT == mRecognizerType ?  mVOHWR.prepare(mEngine, mHelper, mEngineConfig, NCGingLanguage, userDic)
                    : StrokeManager.RecognitionType.GESTURE == mRecognizerType ? mVOUDS.prepare(mEngine, mHelper)
                    : false;
    }

    /**
     * TEXT uses both Strokers, GESTURE uses only back, and any other type returns an empty list;
     * the TEXT path can return null when recognition fails.
     */
    public List<CandidateData> recognize(final Stroker back, final Stroker front, final StrokeManager.RecognitionType mRecognizerType) {
        List<CandidateData> tmpList = new ArrayList<CandidateData>();

        if(StrokeManager.RecognitionType.TEXT == mRecognizerType){
            tmpList = mVOHWR.startRecognition(mEngine, back, front);
            }
        else if (StrokeManager.RecognitionType.GESTURE == mRecognizerType)
            tmpList = mVOUDS.startRecognition(mEngine, back);
        return tmpList;
        }

    public void close(final StrokeManager.RecognitionType mRecognizerType){
        if(StrokeManager.RecognitionType.TEXT == mRecognizerType){
            mVOHWR.close();
        }else if (StrokeManager.RecognitionType.GESTURE == mRecognizerType){
            mVOUDS.close();
        }
        // Runs after the helper has released the objects it created from this Engine.
        destroyEngine();

    }

    /**
     * The analyzer's boolean is not passed on; its only effect is the dust flags it sets on ink.
     * An empty Stroker skips the analysis, and the Engine is destroyed right after the analysis
     * runs.
     */
    public void analyseDocument(final String NCGingLanguage, final Stroker ink) {
        startEngine();
        if (ink.getStrokeCount() > 0) {
                mVOAnalyzer.analyseDocuments(mEngine, mHelper, mEngineConfig, ink, NCGingLanguage);
                destroyEngine();
        }
    }

    public String[] getAvailableLangList(){
        return mHelper.getLangList();
    }
}
