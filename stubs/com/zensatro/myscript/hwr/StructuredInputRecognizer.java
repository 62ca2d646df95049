/* Stand-in for the recognition engine's StructuredInputRecognizer (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.FloatStructuredInput;
import com.zensatro.myscript.engine.IAttachTarget;
import com.zensatro.myscript.engine.IntStructuredInput;
import com.zensatro.myscript.engine.InvalidObjectException;
import com.zensatro.myscript.engine.NotCompiledException;
import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.hwr.VO_HWR_T;

import java.util.List;

/**
 * Recognizes the ink of its source with the knowledge attached to it: alphabet and linguistic
 * knowledge and lexicons read text, symbol knowledge reads gestures, a profile adds the user's
 * own samples, a collector keeps what was read.
 */
public final class StructuredInputRecognizer extends EngineObject implements IAttachTarget {
    static final int TYPE = VO_HWR_T.VO_StructuredInputRecognizer.getValue();

    static final class State {
        EngineObject source;
        List<InkRecognition.Candidate> result;
    }

    static {
        Library.defineType(TYPE, new Library.TypeDefinition() {
            public Object newState() {
                return new State();
            }
        });
    }

    private StructuredInputRecognizer(Engine engine, long reference) {
        super(engine, reference);
    }

    public static StructuredInputRecognizer create(Engine engine) throws NullPointerException {
        if (engine == null) {
            throw new NullPointerException("invalid engine: null is not allowed");
        }
        return new StructuredInputRecognizer(engine, Library.createObject(engine.getNativeReference(), TYPE));
    }

    private State state() {
        return (State) Library.object(getNativeReference()).state;
    }

    public void attach(EngineObject object) throws NullPointerException, InvalidObjectException, NotCompiledException {
        if (object == null) {
            throw new NullPointerException("invalid object: null is not allowed");
        }
        Object s = Library.object(object.getNativeReference()).state;
        if (s instanceof Lexicon.Words && !((Lexicon.Words) s).compiled) {
            throw new NotCompiledException("the lexicon must be compiled before it is attached");
        }
        if (!(object instanceof Resource) && !(s instanceof Lexicon.Words)
                && !(s instanceof com.zensatro.myscript.internal.engine.InkData)) {
            throw new InvalidObjectException("a recognizer takes knowledge, lexicons and profiles only");
        }
        Library.attach(getNativeReference(), object.getNativeReference());
    }

    public void detach(EngineObject object) {
        if (object == null) {
            throw new NullPointerException("invalid object: null is not allowed");
        }
        Library.detach(getNativeReference(), object.getNativeReference());
    }

    public EngineObject getAttachedAt(int index) {
        Library.NativeObject o = Library.object(getNativeReference());
        Library.NativeObject a;
        synchronized (o.attached) {
            a = o.attached.get(index);
        }
        return EngineObjectFactory.create(getEngine(), a.type, Library.reference(a));
    }

    public int getAttachedCount() {
        Library.NativeObject o = Library.object(getNativeReference());
        synchronized (o.attached) {
            return o.attached.size();
        }
    }

    public void setSource(FloatStructuredInput input) {
        state().source = input;
    }

    public void setSource(IntStructuredInput input) {
        state().source = input;
    }

    /**
     * The run is synchronous and keeps only the last result. MissingAlphabetKnowledgeException
     * comes only when no alphabet and no symbol knowledge is attached, so a recognizer with only
     * lexicons or linguistic knowledge fails here.
     */
    public void run() throws IllegalStateException, MissingAlphabetKnowledgeException {
        State s = state();
        if (s.source == null || s.source.isDisposed()) {
            throw new IllegalStateException("the recognizer has no source");
        }
        s.result = InkRecognition.recognize(FloatStructuredInput.strokesOf(s.source),
                Library.object(getNativeReference()).attached);
    }

    public RecognitionResult getResult() throws IllegalStateException {
        State s = state();
        if (s.result == null) {
            throw new IllegalStateException("the recognizer has not run");
        }
        return RecognitionResult.of(getEngine(), s.result);
    }
}
