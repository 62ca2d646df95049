/*
 * Runs handwritten strokes through a structured-input recognizer and turns each recognized symbol
 * into a display string plus the bounding box of the strokes that formed it. prepare() must run
 * first: it builds the recognizer and loads the two resources from mlibPath. startRecognition()
 * then feeds a Stroker's strokes in, walks the result down to character segments, filters and maps
 * each label, and flags the matching strokes as gestures. close() releases the engine objects kept
 * in the fields, each only if still live.
 */
package com.samsung.android.strokemanager.vo;

import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.strokemanager.Constants;
import com.samsung.android.strokemanager.data.CandidateData;
import com.samsung.android.strokemanager.data.Stroker;
import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IOFailureException;
import com.zensatro.myscript.engine.IntStructuredInput;
import com.zensatro.myscript.hwr.CandidateIterator;
import com.zensatro.myscript.hwr.RecognitionResult;
import com.zensatro.myscript.hwr.Resource;
import com.zensatro.myscript.hwr.SegmentIterator;
import com.zensatro.myscript.hwr.StructuredInputRecognizer;
import com.zensatro.myscript.usersymbols.UserSymbolCollector;
import com.zensatro.myscript.writeradaptation.WriterAdaptationProfile;

import java.util.ArrayList;
import java.util.List;

public class VOUDS
{
    /**
     * Created in prepare(), given a new source on each startRecognition() call, and disposed in
     * close().
     */
    private StructuredInputRecognizer mRecognizer = null;
    /**
     * Replaced by a fresh input on every startRecognition() call; close() disposes only whichever
     * input is current at that time.
     */
    private IntStructuredInput mInput = null;
    private WriterAdaptationProfile mProfile = null;
    private UserSymbolCollector mUserSymbolCollector = null;
    /**
     * Directory that must hold notes.res and profile.res; the file names are joined to it with
     * Constants.FILE_SEPARATOR.
     */
    private String mlibPath = null;
    /**
     * Labels the recognizer can return for symbols; convertCodePointToFont() maps each of these by
     * exact string match to the FONT_ constant of the same suffix.
     */
    private static final String CODE_POINT_STAR     = "\uDB84\uDC03";
    
    private static final String CODE_POINT_CIRCLE   = "\uDB84\uDC00";
    private static final String CODE_POINT_HEART    = "\uDB84\uDC01";
    private static final String CODE_POINT_SMILE    = "\uDB84\uDC02";
    private static final String CODE_POINT_QUESTION = "\uDB84\uDC05";
 
    
   private static final String CODE_POINT_SHARP    = "\uDB84\uDC06";

    
    /**
     * Strings handed back to callers in CandidateData; the last two are the plain characters '?'
     * and '#'.
     */
    private static final String FONT_STAR     = "\uF892";
    private static final String FONT_CIRCLE   = "\uF893";
    private static final String FONT_HEART    = "\uF894";
    private static final String FONT_SMILE    = "\uF895";
    private static final String FONT_QUESTION = "?";
    private static final String FONT_SHARP    = "#";

    
    
    
    public VOUDS(String libPath)
    {
        mlibPath = libPath;
    }

    /**
     * Attaches notes.res and profile.res to both the recognizer and the user-symbol collector, in
     * that order. Returns false if either load throws IOFailureException; anything created before
     * the failure stays in the fields, and close() still releases it.
     */
    public boolean prepare(Engine engine, final RMHelper helper) {

        Log.d("StrokeManager", "UDS << prepare >>");
        
        boolean bRet = true;

        mRecognizer = StructuredInputRecognizer.create(engine);
        
        try
        {       
            
            Resource notesResource = (Resource) EngineObject.load(engine,
                    mlibPath + Constants.FILE_SEPARATOR + "notes.res");

            mRecognizer.attach(notesResource);

            mProfile = (WriterAdaptationProfile) EngineObject.load(engine,
                    mlibPath + Constants.FILE_SEPARATOR + "profile.res");
            
            mRecognizer.attach(mProfile);            

            mUserSymbolCollector = UserSymbolCollector.create(engine);      
            
            mUserSymbolCollector.attach(notesResource);
            
            mUserSymbolCollector.attach(mProfile);            

            // Only this local handle is released here; mProfile stays in its field and is disposed
            // in close().
            if (null != notesResource && !notesResource.isDisposed())
                notesResource.dispose();
            
        }
        catch(IOFailureException e)
        {
            e.printStackTrace();
            bRet = false;
            return bRet;
        }          
        
        return bRet;
    }
    
    
    /*
     *  UDS run Function
     */
    public List<CandidateData> startRecognition(Engine engine, Stroker sourData)
    {
        Log.d("StrokeManager", "UDS << startRecognition >>");
        
        List<CandidateData> resultList = new ArrayList<CandidateData>();
        List<String> tmpStringList     = new ArrayList<String>();
        
        RectF tmpRect   = new RectF();
       
        mInput = IntStructuredInput.create(engine);
        
        try 
        {
            // Strokes are added in Stroker order, so stroke i here is component index i in the
            // segment input ranges read below.
            for(int i = 0; i < sourData.getStrokeCount(); i++)
                mInput.addStroke(sourData.getRoundedIntStrokeX(i), sourData.getRoundedIntStrokeY(i));
            
        } catch (IllegalArgumentException e) 
        {
            e.printStackTrace();
            // A null return means the input could not be built or the run failed; an empty list
            // means the run worked but no segment was kept.
            return null;
        }
        
        mRecognizer.setSource(mInput);
        
        try
        {
            mRecognizer.run();            
        } catch(Exception e) 
        { 
            Log.d("StrokeManager", "VOUDS fail mRecognizer.run()"); 
            return null; 
        } 
        
        RecognitionResult  result = mRecognizer.getResult();
        
        // Descends from the top text candidate to the first word segment and its top word
        // candidate; only that word's character segments are walked below.
        CandidateIterator textCandidates = result.getCandidates();
        
        SegmentIterator wordSegments = textCandidates.getSegments();
        
        CandidateIterator wordCandidates = wordSegments.getCandidates();
        
        Log.d("StrokeManager", "UDS wordCandidates : " + wordCandidates.getLabel());
    
        // Writing UDS data
        SegmentIterator charSegments = wordCandidates.getSegments();
        // Each character segment either yields one CandidateData or is skipped; skipped segments
        // leave their strokes unflagged.
        while(!charSegments.isAtEnd())
        {           
            String recoResult = charSegments.getCandidates().getLabel();
                      
            // Blank, line-break, replacement and one more fixed label are dropped before any
            // mapping.
            if (isNotUsedChar(recoResult))
            {
                charSegments.next();
                continue;
            }
            
            String strValue = convertCodePointToFont(recoResult);
            
            // Labels outside the six known symbol labels map to null and are dropped too.
            if (strValue == null) 
            {
                charSegments.next();
                continue;
            }
            
            // Only writes the hex form to the log; strValue is unchanged.
            convertStringToHex(strValue);
            
            tmpStringList.add(strValue);
            
            // The first and last component indices bound the strokes of this symbol, e.g. first 2
            // and last 4 means strokes 2, 3 and 4 are merged and marked.
            int nFirstIndex = charSegments.getInputRange().getElements()[0].getFirst().getComponentIndex();
            int nLastIndex  = charSegments.getInputRange().getElements()[0].getLast().getComponentIndex();
            
            for(int j = nFirstIndex; j <= nLastIndex; j++)
            {
                // tmpRect starts empty, so the first union takes that stroke's bounds and later
                // ones grow the box.
                tmpRect.union(sourData.getStroke(j).getRectF());
                
                // mark the recognized strokes as gesture strokes
                sourData.getStroke(j).setGesture(true);
            }
            
            // tmpStringList and tmpRect are reused, so they are reset after each entry to keep one
            // symbol's string and box from carrying into the next.
            resultList.add(new CandidateData(tmpStringList, tmpRect));
            tmpStringList.clear();
            tmpRect.setEmpty();
            
            charSegments.next();          
        } // while                        
        
       // Iterators are released from the innermost outward, with the result last.
       if (null != charSegments && !charSegments.isDisposed()) charSegments.dispose();
       if (null != wordCandidates && !wordCandidates.isDisposed()) wordCandidates.dispose();
       if (null != wordSegments && !wordSegments.isDisposed())  wordSegments.dispose(); 
       if (null != textCandidates && !textCandidates.isDisposed()) textCandidates.dispose();
       if (null != result && !result.isDisposed()) result.dispose();
  
        return resultList;
    }
    
    
    /**
     * Returns true for the replacement character U+FFFD, newline, the empty string, space,
     * no-break space U+00A0 and one further fixed label; anything else is kept.
     */
    private boolean isNotUsedChar(String str)
    {
        if ("\ufffd".equals(str))
            return true;
    
        if ("\n".equals(str))
                return true;
        
        if ("".equals(str))
            return true;
        
        if (" ".equals(str))
            return true;
        
        if ("\u00a0".equals(str))
            return true;
                
        if ("\udb84\udc04".equals(str))
            return true;

        return false;
    }
    
    /**
     * Exact matches only; any other label, including ordinary letters, gives null.
     */
    private String convertCodePointToFont(String str)
    {        
        if (str.equals(CODE_POINT_STAR))
            return FONT_STAR;
  
        if (str.equals(CODE_POINT_CIRCLE))
            return FONT_CIRCLE;
        
        if (str.equals(CODE_POINT_HEART))
            return FONT_HEART;
        
        if (str.equals(CODE_POINT_SMILE))
            return FONT_SMILE;
        
        if (str.equals(CODE_POINT_QUESTION))
            return FONT_QUESTION;
        
        if (str.equals(CODE_POINT_SHARP))
            return FONT_SHARP;
        
        return null;
    }
    
    /**
     * Logs each UTF-16 unit as unpadded lowercase hex joined together, e.g. "?" logs "3f" and "#"
     * logs "23".
     */
    private void convertStringToHex(String str)
    {
        if (str != null)
        {           
            char[] buffer = str.toCharArray();
            StringBuffer sb = new StringBuffer();
        
            for (int i = 0; i < buffer.length; i++)
                sb.append(Integer.toHexString((int)buffer[i]));
        
            Log.d("StrokeManager", "UDS [ Value ] : " + sb.toString());
        } 
    }   

    
    /**
     * Each dispose is guarded by null and isDisposed checks, so calling close() before prepare()
     * or twice does no further disposal.
     */
    public void close()
    {
        Log.d("StrokeManager", "UDS << close >>");
        
        if (null != mInput && !mInput.isDisposed()) mInput.dispose();
        if (null != mProfile && !mProfile.isDisposed()) mProfile.dispose();
        if (null != mUserSymbolCollector && !mUserSymbolCollector.isDisposed()) mUserSymbolCollector.dispose();
       
        if (null != mRecognizer && !mRecognizer.isDisposed()) mRecognizer.dispose();
    }
}
