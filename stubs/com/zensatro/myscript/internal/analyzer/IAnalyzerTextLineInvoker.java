/* Stand-in for the recognition engine's internal analyzer text line invoker (vendor handwriting SDK). */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.analyzer.AnalyzerUnderline;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.FloatStructuredInput;
import com.zensatro.myscript.hwr.MissingAlphabetKnowledgeException;
import com.zensatro.myscript.hwr.RecognitionResult;
import com.zensatro.myscript.hwr.StructuredInputRecognizer;
import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.Library;

public final class IAnalyzerTextLineInvoker {

    public voAnalyzerTextLineData getData(EngineObject textLine) {
        return (voAnalyzerTextLineData) ElementState.of(textLine).data;
    }

    public int getInkRangeCount(EngineObject textLine) {
        return ElementState.of(textLine).inkRanges.size();
    }

    public voAnalyzerInkRange getInkRangeAt(EngineObject textLine, int index) {
        return ElementState.inkRange(ElementState.of(textLine), index);
    }

    /** Reads the line's strokes with the recognizer attached to the analyzer. */
    public RecognitionResult getResult(EngineObject textLine) {
        ElementState s = ElementState.of(textLine);
        if (s.recognizer == null) {
            throw new MissingAlphabetKnowledgeException("the analyzer had no recognizer");
        }
        StructuredInputRecognizer recognizer = (StructuredInputRecognizer) EngineObjectFactory.create(
                textLine.getEngine(), s.recognizer.type, Library.reference(s.recognizer));
        FloatStructuredInput input = FloatStructuredInput.create(textLine.getEngine());
        try {
            for (float[][] stroke : s.ink) {
                input.addStroke(stroke[0], stroke[1]);
            }
            recognizer.setSource(input);
            recognizer.run();
            return recognizer.getResult();
        } finally {
            input.dispose();
            recognizer.dispose();
        }
    }

    public int getUnderlineCount(EngineObject textLine) {
        return ElementState.of(textLine).underlines.size();
    }

    public AnalyzerUnderline getUnderlineAt(EngineObject textLine, int index) {
        return ElementState.wrap(textLine.getEngine(), ElementState.of(textLine).underlines, index);
    }
}
