/*
 * Sorts the strokes of a Stroker into text and non-text using the engine's analyzer, and sets the
 * dust flag on the non-text strokes of the caller's Stroker. analyseDocuments creates an analyzer
 * and attaches the standard analyzer knowledge to it. It then creates a structured-input
 * recognizer, loads the language resources into it, and attaches the recognizer to the analyzer.
 * Strokes are copied in order into an analyzer document, which is processed and read back by
 * index. The three engine objects are held in fields only for one call; they are created from the
 * Engine the caller passes in and released by dispose.
 */
package com.samsung.android.strokemanager.vo;

import android.content.Context;
import android.util.Log;

import com.samsung.android.strokemanager.Constants;
import com.samsung.android.strokemanager.data.Stroke;
import com.samsung.android.strokemanager.data.Stroker;
import com.samsung.android.strokemanager.util.LanguageUtils;
import com.zensatro.myscript.analyzer.Analyzer;
import com.zensatro.myscript.analyzer.AnalyzerDocument;
import com.zensatro.myscript.analyzer.AnalyzerKnowledge;
import com.zensatro.myscript.analyzer.AnalyzerProcessingLevel;
import com.zensatro.myscript.analyzer.AnalyzerStrokeType;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IOFailureException;
import com.zensatro.myscript.hwr.MissingAlphabetKnowledgeException;
import com.zensatro.myscript.hwr.Resource;
import com.zensatro.myscript.hwr.StructuredInputRecognizer;

public class VOAnalyzer {

    /**
     * Set by analyseDocuments and only meaningful during that call; attachResource and
     * attachResourceLang read it, so it must be created before either runs.
     */
    private Analyzer mAnalyzer ;
    private StructuredInputRecognizer mRecognizer = null;
    private AnalyzerDocument mDocument ;
    /**
     * Used only when no language name is passed, to turn the device locale string into the folder
     * name that EngineConfig expects.
     */
    private LanguageInfo mLanguageInfo = null;

    public VOAnalyzer(Context context) {
        mLanguageInfo = new LanguageInfo();
    }

    /**
     * Returns true only if processing finishes and the document holds at least one stroke. A null
     * lang falls back to the device locale. Document stroke i is ink stroke i, because strokes are
     * added in Stroker order, and that pairing is what lets results be written back by index.
     */
    public boolean analyseDocuments(Engine mEngine, RMHelper helper, EngineConfig engineCongig, Stroker ink, String lang) {
        Log.d("StrokeManager", "Analyzer << analyseDocuments >>");

        mAnalyzer= Analyzer.create(mEngine);
        if (mAnalyzer==null ) {
            Log.d("StrokeManager", "Analyzer analyzer creation failed");
            return false;
        }
        // Returns nothing; an exception thrown while attaching the knowledge is caught inside, so
        // the run goes on to create the recognizer either way.
        attachResource(mEngine, helper);

        mRecognizer = StructuredInputRecognizer.create(mEngine);
        if (mRecognizer==null ) {
            Log.d("StrokeManager", "Analyzer recognizercreation failed");
            return false;
        }
        // The recognizer must exist before this call, since the language resources are attached to
        // mRecognizer; on failure the analyzer and recognizer have already been disposed inside.
        if (!attachResourceLang(mEngine, helper, engineCongig, lang)){
            Log.d("StrokeManager", "Analyzer attachResourceLang failed");
            return false;
        }

        mDocument = AnalyzerDocument.create(mEngine);
        if (mDocument==null ) {
            Log.d("StrokeManager", "Analyzer analyzer document creation failed");
            return false;
        }

        try{
            // Done only after the language resources are loaded into the recognizer, so the
            // analyzer gets a recognizer that is already set up.
            mAnalyzer.attach(mRecognizer);
        }catch(Exception e){
            Log.d("StrokeManager", "Analyzer attaching failed"+e.getMessage());
            dispose();
            return false;
        }

        mAnalyzer.setProcessingLevel(AnalyzerProcessingLevel.ALL);
        try {
            for (int i = 0; i < ink.getStrokeCount(); i++) {
                Stroke inkStroke = ink.getStroke(i);
            // Coordinates go in rounded; an IllegalArgumentException from any stroke aborts the
            // whole run rather than skipping that stroke.
            mDocument.addStroke(inkStroke.getRoundedPointsX(), inkStroke.getRoundedPointsY());
            }
        } catch (IllegalArgumentException e) {
            dispose();
            return false;
        }

            try{
        // Only a missing-alphabet failure is caught here; any other exception from process reaches
        // the caller without dispose being run.
        mAnalyzer.process(mDocument);
            }catch(MissingAlphabetKnowledgeException e){
                dispose();
                return false;
            }

        // The count is read from the document, not from ink; for example, an empty Stroker gives 0
        // here and the method returns false.
        int nDocuCount=mDocument.getStrokeCount();
        if (nDocuCount<=0){
            Log.d("StrokeManager", "Analyzer no analysis result");
            dispose();
            return false;
        }

        // Strokes classified as non-text are marked as dust
        for (int i = 0; i < nDocuCount; i++) {

            if(mDocument.getStrokeTypeAt(i)==AnalyzerStrokeType.NON_TEXT){
                ink.getStroke(i).setDust(true);
                Log.d("StrokeManager", "Analyzer Dust stroke is ["+ i + "]");
            }
        }
        // Releases all three objects on the success path; the dust flags already set on ink
        // remain.
        dispose();
        Log.d("StrokeManager", "Analyzer << close >>");
        return true;
    }


    /**
     * The knowledge file path is the helper's engine directory plus the file separator and
     * "ank-standard.res". The loaded object is disposed once attaching has been tried, whether it
     * succeeded or threw.
     */
    private void attachResource(Engine mEngine, RMHelper helper) {

        String szAnalyzerKnowledgePath = helper.getEngineList() + Constants.FILE_SEPARATOR + "ank-standard.res";
        AnalyzerKnowledge ank = (AnalyzerKnowledge)EngineObject.load(mEngine, szAnalyzerKnowledgePath);

        try{
            mAnalyzer.attach(ank);
        }catch(Exception e){
            if(ank!=null && !ank.isDisposed()){
                ank.dispose();
            }
        }
        if(ank!=null && !ank.isDisposed()){
            ank.dispose();
        }

    }





    /**
     * Picks the language: a null name uses the helper's locale string mapped through LanguageInfo,
     * and otherwise the name is used as given. EngineConfig turns that name into the two resource
     * paths. Returns false only on IOFailureException, after disposing the analyzer and
     * recognizer; the document does not exist yet at that point.
     */
    private boolean attachResourceLang(Engine mEngine, RMHelper helper,
            EngineConfig engineCongig, String NCGingLanguage){
        Log.d("StrokeManager", "Analyzer << attachResource >>");
        String strLoadLanguage = null;

        if(NCGingLanguage == null){
            strLoadLanguage=LanguageUtils.getLocaleString(helper);
            strLoadLanguage = mLanguageInfo.getVODBFolder(strLoadLanguage);
        }
        else{
            strLoadLanguage=NCGingLanguage;
        }

        String AK = engineCongig.getAkResourcePath(strLoadLanguage);
        String LK = engineCongig.getLkResourcePath(strLoadLanguage);
        try {
            // Both resources are loaded before either is attached, so a load failure leaves the
            // recognizer with nothing attached from this call.
            Resource akStd = (Resource) EngineObject.load(mEngine, AK);
            Resource lkStd = (Resource) EngineObject.load(mEngine, LK);
            mRecognizer.attach(akStd);
            mRecognizer.attach(lkStd);
            // The loaded handles are released once they are attached to the recognizer.
            if (akStd != null && !akStd.isDisposed()) {
                akStd.dispose();
            }
            if (lkStd != null && !lkStd.isDisposed()) {
                lkStd.dispose();
            }
        } catch (IOFailureException e) {
            e.printStackTrace();
        if (mAnalyzer != null && !mAnalyzer.isDisposed())
            mAnalyzer.dispose();
        if (mRecognizer != null && !mRecognizer.isDisposed())
            mRecognizer.dispose();
        Log.d("StrokeManager", "Analyzer << dispose >>");
        return false;
        }
        return true;
    }

    /**
     * The null and isDisposed checks let this run when some objects were never created or were
     * already released. It disposes the recognizer, then the document, then the analyzer.
     */
    private void dispose() {
        if (mRecognizer!= null && !mRecognizer.isDisposed())
        mRecognizer.dispose();
        if (mDocument!= null && !mDocument.isDisposed())
        mDocument.dispose();
        if (mAnalyzer!= null && !mAnalyzer.isDisposed())
        mAnalyzer.dispose();
    }

}
