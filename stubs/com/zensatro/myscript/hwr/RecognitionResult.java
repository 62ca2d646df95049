/* Stand-in for the recognition engine's RecognitionResult (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.hwr.VO_HWR_T;

import java.util.List;

/** The outcome of one recognizer run: its text candidates, best first. */
public final class RecognitionResult extends EngineObject {
    private RecognitionResult(Engine engine, long reference) {
        super(engine, reference);
    }

    static RecognitionResult of(Engine engine, List<InkRecognition.Candidate> candidates) {
        return new RecognitionResult(engine, Library.newObject(engine.getNativeReference(),
                VO_HWR_T.VO_RecognitionResult.getValue(), candidates));
    }

    @SuppressWarnings("unchecked")
    public CandidateIterator getCandidates() {
        List<InkRecognition.Candidate> candidates = (List<InkRecognition.Candidate>) Library.object(getNativeReference()).state;
        return CandidateIterator.of(getEngine(), candidates);
    }
}
