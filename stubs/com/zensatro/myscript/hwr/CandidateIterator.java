/* Stand-in for the recognition engine's CandidateIterator (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.hwr.VO_HWR_T;

import java.util.List;

/** Walks the candidates of a result or of a segment, best first. */
public final class CandidateIterator extends EngineObject {
    static final class Position {
        final List<InkRecognition.Candidate> candidates;
        int index;

        Position(List<InkRecognition.Candidate> candidates) {
            this.candidates = candidates;
        }
    }

    private CandidateIterator(Engine engine, long reference) {
        super(engine, reference);
    }

    static CandidateIterator of(Engine engine, List<InkRecognition.Candidate> candidates) {
        return new CandidateIterator(engine, Library.newObject(engine.getNativeReference(),
                VO_HWR_T.VO_CandidateIterator.getValue(), new Position(candidates)));
    }

    private InkRecognition.Candidate current() {
        Position p = (Position) Library.object(getNativeReference()).state;
        if (p.index >= p.candidates.size()) {
            throw new IllegalStateException("the iterator is at its end");
        }
        return p.candidates.get(p.index);
    }

    public boolean isAtEnd() {
        Position p = (Position) Library.object(getNativeReference()).state;
        return p.index >= p.candidates.size();
    }

    public void next() {
        current();
        ((Position) Library.object(getNativeReference()).state).index++;
    }

    public String getLabel() {
        return current().label;
    }

    /** The segments the current candidate is made of (words of a text, characters of a word). */
    public SegmentIterator getSegments() {
        return SegmentIterator.of(getEngine(), current().segments);
    }
}
