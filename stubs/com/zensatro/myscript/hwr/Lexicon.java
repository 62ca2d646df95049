/* Stand-in for the recognition engine's Lexicon (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

import com.zensatro.myscript.engine.Engine;
import com.zensatro.myscript.engine.EngineObject;
import com.zensatro.myscript.engine.ModificationAccessDeniedException;
import com.zensatro.myscript.internal.engine.Library;
import com.zensatro.myscript.internal.hwr.VO_HWR_T;

import java.util.TreeSet;

/** A user word list; words are added, then it is compiled and attached to a recognizer. */
public final class Lexicon extends EngineObject {
    static final int TYPE = VO_HWR_T.VO_Lexicon.getValue();

    static final class Words {
        final TreeSet<String> words = new TreeSet<String>();
        boolean compiled;
    }

    static {
        Library.defineType(TYPE, new Library.TypeDefinition() {
            public Object newState() {
                return new Words();
            }
        });
    }

    private Lexicon(Engine engine, long reference) {
        super(engine, reference);
    }

    public static Lexicon create(Engine engine) throws NullPointerException {
        if (engine == null) {
            throw new NullPointerException("invalid engine: null is not allowed");
        }
        return new Lexicon(engine, Library.createObject(engine.getNativeReference(), TYPE));
    }

    private Words words() {
        return (Words) Library.object(getNativeReference()).state;
    }

    public void addWord(String word) throws NullPointerException, IllegalArgumentException, ModificationAccessDeniedException {
        if (word == null) {
            throw new NullPointerException("invalid word: null is not allowed");
        }
        if (word.isEmpty()) {
            throw new IllegalArgumentException("invalid word: empty");
        }
        Words w = words();
        if (w.compiled) {
            throw new ModificationAccessDeniedException("the lexicon is compiled");
        }
        w.words.add(word);
    }

    /**
     * This only sets the flag that addWord and attach check, and builds no compiled form, unlike
     * the real engine, which compiles the word list into its own lexicon data.
     */
    public void compile() {
        words().compiled = true;
    }

    public int getWordCount() {
        return words().words.size();
    }
}
