/* Stand-in for the recognition engine's analyzer ServiceInitializer (vendor handwriting SDK): binds the
 * analyzer's engine types to their Java classes and sets up the analyzer module of the engine. */
package com.zensatro.myscript.internal.analyzer;

import com.zensatro.myscript.internal.engine.EngineObjectFactory;
import com.zensatro.myscript.internal.engine.Library;

public final class ServiceInitializer {
    private ServiceInitializer() {
    }

    /** Loading this class runs the registration below once. */
    public static void initialize() {
    }

    private static final Library.TypeDefinition ELEMENT = new Library.TypeDefinition() {
        public Object newState() {
            return new ElementState();
        }
    };

    static {
        String[][] classes = {
                { "VO_Analyzer", "com.zensatro.myscript.analyzer.Analyzer" },
                { "VO_AnalyzerDocument", "com.zensatro.myscript.analyzer.AnalyzerDocument" },
                { "VO_AnalyzerKnowledge", "com.zensatro.myscript.analyzer.AnalyzerKnowledge" },
                { "VO_AnalyzerGroup", "com.zensatro.myscript.analyzer.AnalyzerGroup" },
                { "VO_AnalyzerShape", "com.zensatro.myscript.analyzer.AnalyzerShape" },
                { "VO_AnalyzerTable", "com.zensatro.myscript.analyzer.AnalyzerTable" },
                { "VO_AnalyzerTextLine", "com.zensatro.myscript.analyzer.AnalyzerTextLine" },
                { "VO_AnalyzerLine", "com.zensatro.myscript.analyzer.AnalyzerLine" },
                { "VO_AnalyzerCell", "com.zensatro.myscript.analyzer.AnalyzerCell" },
                { "VO_AnalyzerUnderline", "com.zensatro.myscript.analyzer.AnalyzerUnderline" } };
        int[] elements = new int[classes.length - 2];
        int e = 0;
        for (String[] c : classes) {
            int type;
            try {
                type = ((VO_ANALYZER_T) VO_ANALYZER_T.class.getField(c[0]).get(null)).getValue();
                EngineObjectFactory.register(type, Class.forName(c[1]));
            } catch (ReflectiveOperationException ex) {
                throw (NoClassDefFoundError) new NoClassDefFoundError(c[1]).initCause(ex);
            }
            if (!c[0].equals("VO_Analyzer") && !c[0].equals("VO_AnalyzerKnowledge")) {
                Library.defineType(type, ELEMENT);
                elements[e++] = type;
            }
        }
        Library.defineType(VO_ANALYZER_T.VO_Analyzer.getValue(), new Library.TypeDefinition() {
            public Object newState() {
                return new Object();
            }
        });
        Library.defineProperty(VO_ANALYZER_T.VO_Analyzer.getValue(), VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue(),
                VO_ANALYZER_PROCESSING_LEVEL.VO_ANALYZER_PROCESSING_LEVEL_ALL.getValue());
        int element = VO_ANALYZER_T.VO_AnalyzerElement.getValue();
        Library.defineTypeProperty(element, VO_ANALYZER_ELEMENT_TPROP.VO_USER_ANALYZER_ELEMENT_LIMIT.getValue(), 1024);
        Library.defineCountProperty(element, VO_ANALYZER_ELEMENT_TPROP.VO_USER_ANALYZER_ELEMENT_COUNT.getValue(),
                VO_ANALYZER_ELEMENT_TPROP.VO_USER_ANALYZER_ELEMENT_LIMIT.getValue(), elements);
    }
}
