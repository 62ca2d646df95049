/* Stand-in for the recognition engine's internal analyzer document processor invoker (vendor handwriting
 * SDK): the layout analysis itself. */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.analyzer.MissingAnalyzerKnowledgeException;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.CanceledException;
import com.zensatro.myscript.hwr.MissingAlphabetKnowledgeException;
import com.zensatro.myscript.internal.engine.InkData;
import com.zensatro.myscript.internal.engine.Library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sorts the strokes of a document into text and non-text: a stroke more than NON_TEXT_RATIO
 * times the document's usual stroke size is drawing, not writing. Text strokes that share a
 * height band form text lines, read by the analyzer's recognizer.
 */
public final class IAnalyzerDocumentProcessorInvoker {
    static final float NON_TEXT_RATIO = 4f;

    public void process(EngineObject analyzer, EngineObject document, IProgress progress) {
        if (analyzer == null || document == null) {
            throw new NullPointerException("invalid target or document: null is not allowed");
        }
        Library.NativeObject a = Library.object(analyzer.getNativeReference());
        boolean knowledge = false;
        Library.NativeObject recognizer = null;
        synchronized (a.attached) {
            for (Library.NativeObject o : a.attached) {
                if (o.state instanceof InkData && InkData.ANALYZER.equals(((InkData) o.state).kind)) {
                    knowledge = true;
                } else if (o.type == com.zensatro.myscript.internal.hwr.VO_HWR_T.VO_StructuredInputRecognizer.getValue()) {
                    recognizer = o;
                }
            }
        }
        if (!knowledge) {
            throw new MissingAnalyzerKnowledgeException("no analyzer knowledge attached");
        }
        long level = Library.property(a, VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue());
        if (level >= VO_ANALYZER_PROCESSING_LEVEL.VO_ANALYZER_PROCESSING_LEVEL_RECOGNITION.getValue()
                && !hasAlphabet(recognizer)) {
            throw new MissingAlphabetKnowledgeException("the analyzer's recognizer has no alphabet knowledge");
        }
        ElementState doc = ElementState.of(document);
        synchronized (doc) {
            int n = doc.strokes.size();
            float[][] boxes = new float[n][];
            float[] sizes = new float[n];
            for (int i = 0; i < n; i++) {
                boxes[i] = box(doc.strokes.get(i));
                sizes[i] = Math.max(boxes[i][2] - boxes[i][0], boxes[i][3] - boxes[i][1]);
            }
            float[] sorted = sizes.clone();
            Arrays.sort(sorted);
            float usual = n == 0 ? 0 : Math.max(sorted[n / 2], 1f);
            doc.strokeTypes = new int[n];
            doc.confidences = new float[n];
            for (int i = 0; i < n; i++) {
                boolean drawing = sizes[i] > NON_TEXT_RATIO * usual;
                doc.strokeTypes[i] = (drawing ? VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_NON_TEXT
                        : VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_TEXT).getValue();
                float ratio = sizes[i] / (NON_TEXT_RATIO * usual);
                doc.confidences[i] = Math.min(1f, Math.abs(1f - ratio));
                notify(progress, i + 1, n);
            }
            doc.textLines.clear();
            if (level >= VO_ANALYZER_PROCESSING_LEVEL.VO_ANALYZER_PROCESSING_LEVEL_TEXTLINE.getValue()) {
                makeTextLines(document, doc, boxes, recognizer);
            }
        }
    }

    private static boolean hasAlphabet(Library.NativeObject recognizer) {
        if (recognizer == null) {
            return false;
        }
        synchronized (recognizer.attached) {
            for (Library.NativeObject o : recognizer.attached) {
                if (o.state instanceof InkData && InkData.ALPHABET.equals(((InkData) o.state).kind)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void notify(IProgress progress, int done, int todo) {
        if (progress != null && !progress.update(done, todo)) {
            throw new CanceledException("analysis canceled");
        }
    }

    private static float[] box(float[][] s) {
        float[] b = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        for (int i = 0; i < s[0].length; i++) {
            b[0] = Math.min(b[0], s[0][i]);
            b[1] = Math.min(b[1], s[1][i]);
            b[2] = Math.max(b[2], s[0][i]);
            b[3] = Math.max(b[3], s[1][i]);
        }
        return b;
    }

    /** Text strokes whose vertical centre falls in a line's band join it; others start a line. */
    private static void makeTextLines(EngineObject document, ElementState doc, float[][] boxes,
            Library.NativeObject recognizer) {
        int text = VO_ANALYZER_STROKE_TYPE.VO_ANALYZER_STROKE_TYPE_TEXT.getValue();
        List<float[]> bands = new ArrayList<float[]>();
        List<List<Integer>> members = new ArrayList<List<Integer>>();
        for (int i = 0; i < boxes.length; i++) {
            if (doc.strokeTypes[i] != text) {
                continue;
            }
            float centre = (boxes[i][1] + boxes[i][3]) / 2;
            int line = -1;
            for (int l = 0; l < bands.size(); l++) {
                if (centre >= bands.get(l)[1] && centre <= bands.get(l)[3]) {
                    line = l;
                    break;
                }
            }
            if (line < 0) {
                bands.add(boxes[i].clone());
                members.add(new ArrayList<Integer>());
                line = bands.size() - 1;
            }
            float[] b = bands.get(line);
            b[0] = Math.min(b[0], boxes[i][0]);
            b[1] = Math.min(b[1], boxes[i][1]);
            b[2] = Math.max(b[2], boxes[i][2]);
            b[3] = Math.max(b[3], boxes[i][3]);
            members.get(line).add(i);
        }
        long engine = document.getEngine().getNativeReference();
        int type = VO_ANALYZER_T.VO_AnalyzerTextLine.getValue();
        for (int l = 0; l < bands.size(); l++) {
            ElementState line = new ElementState();
            float[] b = bands.get(l);
            voAnalyzerTextLineData data = new voAnalyzerTextLineData();
            data.topLeftPoint.x.set(b[0]);
            data.topLeftPoint.y.set(b[1]);
            data.width.set(b[2] - b[0]);
            data.height.set(b[3] - b[1]);
            data.orientation.set(0f);
            data.baselinePos.set(b[3]);
            data.textHeight.set(b[3] - b[1]);
            data.justificationType.set(VO_ANALYZER_JUSTIFICATION_TYPE.VO_ANALYZER_JUSTIFICATION_TYPE_LEFT_ALIGN.getValue());
            line.data = data;
            for (int i : members.get(l)) {
                float[][] s = doc.strokes.get(i);
                line.inkRanges.add(new float[] { i, 0, s[0].length - 1 });
                line.ink.add(s);
            }
            line.recognizer = recognizer;
            doc.textLines.add(Library.object(Library.newObject(engine, type, line)));
        }
    }
}
