/*
 * Runs handwriting text recognition and turns each recognized segment into a CandidateData holding
 * a label list and a bounding rectangle. prepare creates the recognizer, attaches an optional
 * compiled user lexicon, then attaches the language resources. startRecognition feeds the text
 * strokes of one Stroker to the recognizer and builds rectangles from another Stroker, using the
 * stroke indexes the result reports. close releases the input and the recognizer held in the
 * fields these calls share, so the order is prepare, then startRecognition, then close.
 */
package com.samsung.android.strokemanager.vo;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.strokemanager.data.CandidateData;
import com.samsung.android.strokemanager.data.Stroker;
import com.samsung.android.strokemanager.util.LanguageUtils;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.FloatStructuredInput;
import com.zensatro.myscript.engine.IOFailureException;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;
import com.zensatro.myscript.hwr.CandidateIterator;
import com.zensatro.myscript.hwr.Lexicon;
import com.zensatro.myscript.hwr.RecognitionResult;
import com.zensatro.myscript.hwr.Resource;
import com.zensatro.myscript.hwr.SegmentIterator;
import com.zensatro.myscript.hwr.StructuredInputRecognizer;

import java.util.ArrayList;
import java.util.List;

public class VOHWR {
    /**
     * Only consulted when prepare gets no language name.
     */
    private LanguageInfo mLanguageInfo = new LanguageInfo();

    /**
     * Created in prepare, read by startRecognition and registerUserDic, and released and set to
     * null in close.
     */
    private StructuredInputRecognizer mRecognizer  = null;
    /**
     * Created anew by every startRecognition call and released in close.
     */
    private FloatStructuredInput mInput = null;

    public VOHWR(Context context) {
    }

    /**
     * Returns false if the recognizer cannot be created, or if a resource fails to load with
     * IOFailureException, in which case the recognizer is disposed as well. An
     * IllegalStateException from the user dictionary step is printed and preparation goes on
     * without it.
     */
    public boolean prepare(Engine mEngine, RMHelper helper, EngineConfig engineCongig, String NCGingLanguage, ArrayList<String> userDic) {
        Log.d("StrokeManager", "HWR << prepare >>");
        mRecognizer = StructuredInputRecognizer.create(mEngine);
        if (mRecognizer==null ) {
            Log.d("StrokeManager", "HWR creation failed");
            return false;
        }

        try {
            // A null or empty list skips the lexicon; otherwise the lexicon is attached before the
            // language resources.
            if (userDic!=null && userDic.size() >0 ) {
                registerUserDic(mEngine, userDic);
            } else {
                Log.d("StrokeManager", "HWR Non userdic");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        String strLoadLanguage = null;

        // Same rule as the analyzer: a null name falls back to the helper's locale string mapped
        // through LanguageInfo.
        if(NCGingLanguage == null){
            strLoadLanguage = LanguageUtils.getLocaleString(helper);
            strLoadLanguage = mLanguageInfo.getVODBFolder(strLoadLanguage);
        }
        else{
            strLoadLanguage=NCGingLanguage;
        }

        String AK = engineCongig.getAkResourcePath(strLoadLanguage);
        String LK = engineCongig.getLkResourcePath(strLoadLanguage);

        try{
            Resource akStd  = (Resource) EngineObject.load(mEngine, AK);
            Resource lkStd = (Resource) EngineObject.load(mEngine, LK);
            mRecognizer .attach(akStd);
            mRecognizer .attach(lkStd);
            // The loaded handles are released once they are attached to the recognizer.
            if(akStd!=null && !akStd.isDisposed()){
                akStd.dispose();
            }
            if(lkStd!=null && !lkStd.isDisposed()){
                lkStd.dispose();
            }

        }catch(IOFailureException e)
        {
            e.printStackTrace();
            if(mRecognizer!=null && !mRecognizer.isDisposed()){
                mRecognizer.dispose();
            }
            return false;
        }
        return true;
    }

    /**
     * front supplies the coordinates that are recognized, and back supplies the rectangles;
     * component indexes from the result are used directly as indexes into back. Returns null if
     * the input cannot be created or the run throws, and otherwise a list that can be empty.
     */
    public List<CandidateData> startRecognition(Engine mEngine, Stroker back, Stroker front) {
        Log.d("StrokeManager", "HWR << startRecognition >>");
        List<CandidateData> tmpResultList = new ArrayList<CandidateData>();

        mInput = FloatStructuredInput.create(mEngine);

        if (mInput == null){
            Log.d("StrokeManager", "HWR Structured input creation failed");
            return null;
        }
        // The input is emptied and bound as the recognizer's source before any stroke is added, so
        // the run sees only this call's strokes.
        mInput.clear(false);
        mRecognizer.setSource(mInput);
        for(int i = 0; i<front.getStrokeCount(); i++) {
            // Gesture and dust strokes, such as those VOAnalyzer flags as non-text, are left out
            // of the input.
            if(!front.getStroke(i).isGesture() && !front.getStroke(i).isDust()){
                mInput.addStroke(front.getIndexStrokeX(i), front.getIndexStrokeY(i));
            }
        }

        try{
            // Any failure yields null rather than an empty list, so callers must check for null.
            mRecognizer.run();
        }catch(Exception e){
            Log.d("StrokeManager", "HWR fail mRecognizer.run()");
            return null;
        }

        RecognitionResult result = mRecognizer.getResult();
        CandidateIterator tmpCandidates = result.getCandidates();
        // Counting consumes an iterator, so a fresh one is taken for reading the segments
        int tmpCount = getSegmentCount(tmpCandidates.getSegments());
        SegmentIterator textWordResult = tmpCandidates.getSegments();

        // Exactly one segment takes the else branch, which gives one entry framed by the whole
        // back rectangle. Any other count gives one entry per non-space segment; for example,
        // "hello", " ", "world" gives a count of 3 and two entries. A count of 0 gives an empty
        // list.
        if(tmpCount != 1){
        // Both are emptied after each entry is built, so every segment starts with no label and an
        // empty rectangle.
        List<String> tmpString = new ArrayList<String>();
        RectF tmpStrokeRect = new RectF();

        for(int i = 0; i< tmpCount ; i++){
            CandidateIterator tmpCandi = textWordResult.getCandidates();
            // Only the label at the current position of the segment's candidate iterator is used;
            // space-like labels skip the entry but still advance the segment iterator in the else
            // branch.
            if(!isSpace(tmpCandi.getLabel())){
            tmpString.add(tmpCandi.getLabel());
            Log.d("StrokeManager", "HWR Recognizer Candidate : "+tmpCandi.getLabel());

            // The first and last component of the first range element give an inclusive stroke
            // span; for example, 2 and 4 take the union of back strokes 2, 3 and 4.
            int fStrokeIndex = textWordResult.getInputRange().getElements()[0].getFirst().getComponentIndex();
            int lStrokeIndex = textWordResult.getInputRange().getElements()[0].getLast().getComponentIndex();

            for(int j = fStrokeIndex; j <= lStrokeIndex; j++){
                // An empty RectF takes the other rectangle outright on union, so the first stroke
                // sets the box and later ones widen it.
                tmpStrokeRect.union(back.getStroke(j).getRectF());
            }

            tmpResultList.add(new CandidateData(tmpString, tmpStrokeRect));
            tmpString.clear();
            tmpStrokeRect.setEmpty();


            if (tmpCandi != null && !tmpCandi.isDisposed())
                 tmpCandi.dispose();
            // The loop is bounded by tmpCount from the separate counting pass, not by isAtEnd on
            // this iterator.
            textWordResult.next();
        }
        else{
            textWordResult.next();
        }
    }

        if(textWordResult!=null && !textWordResult.isDisposed()){
            textWordResult.dispose();
        }
        }else{
            // For a single segment no per-stroke span is read; the entry is framed by the whole
            // back Stroker rectangle.
            CandidateData tmpData = new CandidateData();
            CandidateIterator tmpCandi = textWordResult.getCandidates();
            tmpData.getCandidate().add(tmpCandi.getLabel());
            Log.d("StrokeManager", "HWR Candidate : "+tmpCandi.getLabel());
            tmpData.setRectF(back.getStrokerRect());
            tmpResultList.add(tmpData);


            if (tmpCandi != null && !tmpCandi.isDisposed())
                 tmpCandi.dispose();

            if(textWordResult!=null && !textWordResult.isDisposed()){
                textWordResult.dispose();
            }
            }

        // The candidate iterator and the result are released on both branches before returning.
        if (tmpCandidates != null && !tmpCandidates.isDisposed())
             tmpCandidates.dispose();
        if (result != null && !result.isDisposed())
             result.dispose();

        return tmpResultList;
    }

    /**
     * Fields are set to null after disposing, so a second close does nothing, and prepare must run
     * again before the next recognition.
     */
    public void close()
    {
        Log.d("StrokeManager", "HWR << close >>");
        if (mInput != null && !mInput.isDisposed()){
            mInput.dispose();
            mInput = null;
        }
        if (mRecognizer != null && !mRecognizer.isDisposed()){
            mRecognizer.dispose();
            mRecognizer = null;
        }
    }

    /**
     * Exact matches only, against newline, empty, space and no-break space; a label like "  " with
     * two spaces is not treated as space.
     */
    private boolean isSpace(String string) {
        if ("\n".equals(string) || "".equals(string) || " ".equals(string) || "\u00A0".equals(string))
            return true;
        return false;
    }

    /**
     * Uses up the iterator passed in. Starting at 1 and subtracting 1 gives the number of next
     * calls made before isAtEnd; for example, three segments run the loop three times, count
     * reaches 4, and 3 is returned.
     */
    private int getSegmentCount(SegmentIterator it) {
        int count = 1;
        while(!it.isAtEnd()){
            count++;
            it.next();
        }
        return count-1;
    }
    /**
     * Needs mRecognizer to exist already, so prepare creates it before calling this. Each word's
     * failure is printed and the loop moves to the next word. If the lexicon cannot be created,
     * only an error is logged and nothing is attached.
     */
    public void registerUserDic(Engine mEngine, ArrayList<String> userDic){
        Lexicon mLexicon = Lexicon.create(mEngine);

        if (mLexicon == null) {
            Log.e("StrokeManager", "voLexiconEngine() failed");
        }else{
            for (String tmpString : userDic) {
                try{
                    mLexicon.addWord(tmpString);
                } catch(NullPointerException e) {
                    e.printStackTrace();
                } catch(ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                } catch(ModificationAccessDeniedException e) {
                    e.printStackTrace();
                }
            }
           // The lexicon is compiled after all words are added and before it is attached; the
           // local handle is then disposed.
           mLexicon.compile();
           Log.d("StrokeManager", "User Dic count = " + mLexicon.getWordCount());
           mRecognizer.attach(mLexicon);
        if (mLexicon != null && !mLexicon.isDisposed()){
            mLexicon.dispose();
        }
    }
    }
}
