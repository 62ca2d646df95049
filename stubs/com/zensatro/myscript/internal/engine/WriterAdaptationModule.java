/* Part of the recognition engine stand-in (vendor handwriting SDK): the writer adaptation and user symbol
 * modules of the engine, whose Java wrappers are the project's writeradaptation and usersymbols classes. */
package com.zensatro.myscript.internal.engine;

import com.zensatro.myscript.engine.IProgress;
import com.zensatro.myscript.engine.InvalidOperationException;
import com.zensatro.myscript.internal.usersymbols.VO_USERSYMBOLS_I;
import com.zensatro.myscript.internal.usersymbols.VO_USERSYMBOLS_T;
import com.zensatro.myscript.internal.writeradaptation.VO_WRITERADAPTATION_T;

import java.util.ArrayList;
import java.util.List;

/**
 * A profile holds the user's own labelled samples, which recognizers it is attached to match
 * too. The user symbol collector teaches it a symbol (prepare, add strokes, process with the
 * symbol's code point); a writer adaptation collector keeps what a recognizer read, and the
 * trainer moves that into the profile.
 */
final class WriterAdaptationModule {
    static final String COLLECTOR = "collector";

    private WriterAdaptationModule() {
    }

    static void install() {
        Library.defineType(VO_WRITERADAPTATION_T.VO_WriterAdaptationCollector.getValue(), new Library.TypeDefinition() {
            public Object newState() {
                return new InkData(COLLECTOR);
            }
        });
        Library.defineType(VO_WRITERADAPTATION_T.VO_WriterAdaptationProfile.getValue(), new Library.TypeDefinition() {
            public Object newState() {
                return new InkData(InkData.PROFILE);
            }
        });
        Library.defineType(VO_WRITERADAPTATION_T.VO_WriterAdaptationTrainer.getValue(), new Library.TypeDefinition() {
            public Object newState() {
                return new Object();
            }
        });
        Library.defineRunnable(VO_WRITERADAPTATION_T.VO_WriterAdaptationTrainer.getValue(), new Library.RunDefinition() {
            public void run(Library.NativeObject trainer, IProgress progress) {
                train(trainer, progress);
            }
        });
        final int symbolCollector = VO_USERSYMBOLS_T.VO_UserSymbolCollector.getValue();
        Library.defineType(symbolCollector, new Library.TypeDefinition() {
            public Object newState() {
                return new ArrayList<float[][]>();
            }
        });
        Library.defineInterface(symbolCollector, VO_USERSYMBOLS_I.VO_IUserSymbolCollector.getValue(),
                new Library.InterfaceDefinition() {
                    public long invoke(Library.NativeObject target, int function, List<Object> p) {
                        return collectSymbol(target, function, p);
                    }
                });
    }

    private static InkData profileOf(Library.NativeObject target) {
        synchronized (target.attached) {
            for (Library.NativeObject o : target.attached) {
                if (o.state instanceof InkData && InkData.PROFILE.equals(((InkData) o.state).kind)) {
                    return (InkData) o.state;
                }
            }
        }
        throw new InvalidOperationException("no writer adaptation profile attached");
    }

    private static void train(Library.NativeObject trainer, IProgress progress) {
        InkData profile = profileOf(trainer);
        List<InkData> collectors = new ArrayList<InkData>();
        synchronized (trainer.attached) {
            for (Library.NativeObject o : trainer.attached) {
                if (o.state instanceof InkData && COLLECTOR.equals(((InkData) o.state).kind)) {
                    collectors.add((InkData) o.state);
                }
            }
        }
        for (int i = 0; i < collectors.size(); i++) {
            if (progress != null && !progress.update(i, collectors.size())) {
                throw new com.zensatro.myscript.engine.CanceledException("training canceled");
            }
            InkData c = collectors.get(i);
            synchronized (c) {
                synchronized (profile) {
                    profile.glyphs.addAll(c.glyphs);
                }
                c.glyphs.clear();
            }
        }
    }

    /** Functions 0 prepareNewSymbol, 1 addStroke, 2 processNewSymbol of the user symbol collector. */
    @SuppressWarnings("unchecked")
    private static long collectSymbol(Library.NativeObject target, int function, List<Object> p) {
        List<float[][]> sample = (List<float[][]>) target.state;
        switch (function) {
            case 0:
                sample.clear();
                return 1;
            case 1: {
                int count = (int) ((Structure.UInt32) p.get(6)).get();
                long xStride = ((Structure.OpaquePointer) p.get(3)).get();
                long yStride = ((Structure.OpaquePointer) p.get(5)).get();
                float[] x = Library.readFloats(((Structure.Pointer) p.get(2)).get(), xStride, count);
                float[] y = Library.readFloats(((Structure.Pointer) p.get(4)).get(), yStride, count);
                sample.add(new float[][] { x, y });
                return 1;
            }
            case 2: {
                if (sample.isEmpty()) {
                    throw new InvalidOperationException("the new symbol has no strokes");
                }
                int codePoint = ((Structure.Int32) p.get(2)).get();
                long progress = ((Structure.OpaquePointer) p.get(3)).get();
                if (progress != 0) {
                    Library.notifyProgress(progress, 0, 1);
                }
                InkData profile = profileOf(target);
                synchronized (profile) {
                    profile.glyphs.add(new InkData.Glyph(new String(Character.toChars(codePoint)),
                            new ArrayList<float[][]>(sample)));
                }
                sample.clear();
                if (progress != 0) {
                    Library.notifyProgress(progress, 1, 1);
                }
                return 1;
            }
            default:
                throw new InvalidOperationException("no function " + function);
        }
    }
}
