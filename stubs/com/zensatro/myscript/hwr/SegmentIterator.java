/* Stand-in for the recognition engine's SegmentIterator (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.hwr.VO_HWR_T;

import java.util.List;

/** Walks the segments of a candidate in input order. */
public final class SegmentIterator extends EngineObject {
    static final class Position {
        final List<InkRecognition.Segment> segments;
        int index;

        Position(List<InkRecognition.Segment> segments) {
            this.segments = segments;
        }
    }

    private SegmentIterator(Engine engine, long reference) {
        super(engine, reference);
    }

    static SegmentIterator of(Engine engine, List<InkRecognition.Segment> segments) {
        return new SegmentIterator(engine, Library.newObject(engine.getNativeReference(),
                VO_HWR_T.VO_SegmentIterator.getValue(), new Position(segments)));
    }

    private Position position() {
        return (Position) Library.object(getNativeReference()).state;
    }

    private InkRecognition.Segment current() {
        Position p = position();
        if (p.index >= p.segments.size()) {
            throw new IllegalStateException("the iterator is at its end");
        }
        return p.segments.get(p.index);
    }

    public boolean isAtEnd() {
        Position p = position();
        return p.index >= p.segments.size();
    }

    public void next() {
        current();
        position().index++;
    }

    public CandidateIterator getCandidates() {
        return CandidateIterator.of(getEngine(), current().candidates);
    }

    /** The strokes the segment covers, as one range from its first to its last stroke. */
    public InputRange getInputRange() {
        InkRecognition.Segment s = current();
        return new InputRange(new InputRangeElement[] {
                new InputRangeElement(new InputItemLocator(s.first), new InputItemLocator(s.last)) });
    }
}
