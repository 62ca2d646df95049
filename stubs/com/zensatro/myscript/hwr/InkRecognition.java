/* Part of the recognition engine stand-in (vendor handwriting SDK): turns the strokes of an input into
 * recognition candidates, computed from the ink and the attached knowledge. */
package com.zensatro.myscript.hwr;

import com.zensatro.myscript.internal.engine.InkData;
import com.zensatro.myscript.internal.engine.Library.NativeObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Strokes that overlap horizontally and lie close above or below each other form a character; characters further apart than half the
 * usual character size start a new word. Each character is labelled by the closest sample of the
 * attached alphabet (text) or symbol knowledge (gestures); a word is read as the lexicon word
 * its characters' close labels spell when there is one.
 */
final class InkRecognition {
    /** A symbol is taken only when its ink is at least this close to the sample. */
    static final double SYMBOL_DISTANCE = 1.0;
    static final String UNKNOWN = "\ufffd";
    private static final int ALTERNATIVES = 3;
    private static final int MAX_LEXICON_CHARS = 8;

    static final class Candidate {
        final String label;
        final List<Segment> segments;

        Candidate(String label, List<Segment> segments) {
            this.label = label;
            this.segments = segments;
        }
    }

    static final class Segment {
        final int first;
        final int last;
        final List<Candidate> candidates;

        Segment(int first, int last, List<Candidate> candidates) {
            this.first = first;
            this.last = last;
            this.candidates = candidates;
        }
    }

    private static final class Group {
        int first;
        int last;
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        final List<float[][]> ink = new ArrayList<float[][]>();

        void add(int index, float[][] stroke, float[] box) {
            if (ink.isEmpty()) {
                first = index;
            }
            last = index;
            ink.add(stroke);
            left = Math.min(left, box[0]);
            top = Math.min(top, box[1]);
            right = Math.max(right, box[2]);
            bottom = Math.max(bottom, box[3]);
        }

        float size() {
            return Math.max(right - left, bottom - top);
        }
    }

    private static final class Match {
        final String label;
        final double distance;

        Match(String label, double distance) {
            this.label = label;
            this.distance = distance;
        }
    }

    private InkRecognition() {
    }

    /**
     * Recognition here uses fixed rules on stroke bounding boxes and the nearest stored ink
     * sample, taken from the glyph lists held by attached objects, unlike the real engine, which
     * recognizes natively from its trained resource files, so results for the same ink differ from
     * the real engine's.
     */
    static List<Candidate> recognize(List<float[][]> strokes, List<NativeObject> attached) {
        List<InkData.Glyph> alphabet = new ArrayList<InkData.Glyph>();
        List<InkData.Glyph> symbols = new ArrayList<InkData.Glyph>();
        List<InkData.Glyph> profile = new ArrayList<InkData.Glyph>();
        List<InkData> collectors = new ArrayList<InkData>();
        Set<String> words = new HashSet<String>();
        boolean hasAlphabet = false;
        boolean hasSymbols = false;
        synchronized (attached) {
            for (NativeObject o : attached) {
                if (o.state instanceof InkData) {
                    InkData d = (InkData) o.state;
                    if (InkData.ALPHABET.equals(d.kind)) {
                        hasAlphabet = true;
                        alphabet.addAll(d.glyphs);
                    } else if (InkData.SYMBOLS.equals(d.kind)) {
                        hasSymbols = true;
                        symbols.addAll(d.glyphs);
                    } else if (InkData.LINGUISTIC.equals(d.kind)) {
                        for (String w : d.words) {
                            words.add(w.toLowerCase(Locale.ROOT));
                        }
                    } else if (InkData.PROFILE.equals(d.kind)) {
                        synchronized (d) {
                            profile.addAll(d.glyphs);
                        }
                    } else if ("collector".equals(d.kind)) {
                        collectors.add(d);
                    }
                } else if (o.state instanceof Lexicon.Words) {
                    for (String w : ((Lexicon.Words) o.state).words) {
                        words.add(w.toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        if (!hasAlphabet && !hasSymbols) {
            throw new MissingAlphabetKnowledgeException("no alphabet knowledge attached");
        }
        for (InkData.Glyph g : profile) {
            (isSymbolLabel(g.label) ? symbols : alphabet).add(g);
        }

        List<Group> groups = groups(strokes);
        List<List<Group>> lines = words(groups);
        List<Candidate> result = new ArrayList<Candidate>();
        // When symbol knowledge is attached, text reading is skipped even if alphabet knowledge is
        // present too, and the result always holds exactly one top-level candidate, whereas a real
        // recognition result usually also lists alternatives.
        if (hasSymbols) {
            result.add(symbolCandidate(lines, symbols, strokes.size(), collectors));
        } else {
            result.add(textCandidate(lines, alphabet, words, collectors));
        }
        return result;
    }

    static boolean isSymbolLabel(String label) {
        return label.codePointAt(0) >= 0xF0000;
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

    private static List<Group> groups(List<float[][]> strokes) {
        List<Group> groups = new ArrayList<Group>();
        Group current = null;
        for (int i = 0; i < strokes.size(); i++) {
            float[] b = box(strokes.get(i));
            if (current != null) {
                float height = Math.max(Math.max(current.bottom - current.top, b[3] - b[1]), 1f);
                float tolerance = 0.05f * height;
                if (b[0] > current.right + tolerance || b[2] < current.left - tolerance
                        || b[1] > current.bottom + height / 2 || b[3] < current.top - height / 2) {
                    current = null;
                }
            }
            if (current == null) {
                current = new Group();
                groups.add(current);
            }
            current.add(i, strokes.get(i), b);
        }
        return groups;
    }

    private static List<List<Group>> words(List<Group> groups) {
        List<List<Group>> words = new ArrayList<List<Group>>();
        if (groups.isEmpty()) {
            return words;
        }
        float[] sizes = new float[groups.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = groups.get(i).size();
        }
        Arrays.sort(sizes);
        float unit = Math.max(sizes[sizes.length / 2], 1f);
        List<Group> word = new ArrayList<Group>();
        for (Group g : groups) {
            if (!word.isEmpty()) {
                Group previous = word.get(word.size() - 1);
                if (Math.max(g.left - previous.right, previous.left - g.right) > 0.5f * unit) {
                    words.add(word);
                    word = new ArrayList<Group>();
                }
            }
            word.add(g);
        }
        words.add(word);
        return words;
    }

    private static List<Match> matches(Group g, List<InkData.Glyph> glyphs) {
        float[] cloud = InkMatcher.cloud(g.ink);
        List<Match> matches = new ArrayList<Match>();
        for (InkData.Glyph glyph : glyphs) {
            matches.add(new Match(glyph.label, InkMatcher.distance(cloud, InkMatcher.cloud(glyph.strokes))));
        }
        Collections.sort(matches, new Comparator<Match>() {
            public int compare(Match a, Match b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        // one entry per label, its best sample
        List<Match> distinct = new ArrayList<Match>();
        Set<String> seen = new HashSet<String>();
        for (Match m : matches) {
            if (seen.add(m.label)) {
                distinct.add(m);
            }
        }
        return distinct;
    }

    private static Candidate single(String label) {
        return new Candidate(label, new ArrayList<Segment>());
    }

    private static Candidate symbolCandidate(List<List<Group>> lines, List<InkData.Glyph> symbols, int strokeCount,
            List<InkData> collectors) {
        List<Segment> chars = new ArrayList<Segment>();
        StringBuilder label = new StringBuilder();
        for (List<Group> word : lines) {
            for (Group g : word) {
                String l = UNKNOWN;
                // A group is matched against the symbols only when it stands alone in its word;
                // every group of a word with several groups is labelled UNKNOWN.
                if (word.size() == 1) {
                    List<Match> m = matches(g, symbols);
                    if (!m.isEmpty() && m.get(0).distance <= SYMBOL_DISTANCE) {
                        l = m.get(0).label;
                        collect(collectors, l, g);
                    }
                }
                label.append(l);
                List<Candidate> c = new ArrayList<Candidate>();
                c.add(single(l));
                chars.add(new Segment(g.first, g.last, c));
            }
        }
        List<Candidate> wordCandidates = new ArrayList<Candidate>();
        wordCandidates.add(new Candidate(label.toString(), chars));
        List<Segment> segments = new ArrayList<Segment>();
        if (strokeCount > 0) {
            segments.add(new Segment(0, strokeCount - 1, wordCandidates));
        }
        return new Candidate(label.toString(), segments);
    }

    private static Candidate textCandidate(List<List<Group>> lines, List<InkData.Glyph> alphabet, Set<String> lexicon,
            List<InkData> collectors) {
        List<Segment> segments = new ArrayList<Segment>();
        StringBuilder text = new StringBuilder();
        for (List<Group> word : lines) {
            List<List<Match>> options = new ArrayList<List<Match>>();
            for (Group g : word) {
                List<Match> m = matches(g, alphabet);
                options.add(m.subList(0, Math.min(ALTERNATIVES, m.size())));
            }
            StringBuilder raw = new StringBuilder();
            for (List<Match> m : options) {
                raw.append(m.isEmpty() ? UNKNOWN : m.get(0).label);
            }
            String chosen = raw.toString();
            if (word.size() <= MAX_LEXICON_CHARS && !lexicon.isEmpty()) {
                String fromLexicon = bestWord(options, lexicon);
                if (fromLexicon != null) {
                    chosen = fromLexicon;
                }
            }
            List<Segment> chars = new ArrayList<Segment>();
            int at = 0;
            for (int i = 0; i < word.size(); i++) {
                Group g = word.get(i);
                int length = Character.charCount(chosen.codePointAt(at));
                String c = chosen.substring(at, at + length);
                at += length;
                List<Candidate> cc = new ArrayList<Candidate>();
                cc.add(single(c));
                for (Match m : options.get(i)) {
                    if (!m.label.equals(c)) {
                        cc.add(single(m.label));
                    }
                }
                chars.add(new Segment(g.first, g.last, cc));
                collect(collectors, c, g);
            }
            List<Candidate> wordCandidates = new ArrayList<Candidate>();
            wordCandidates.add(new Candidate(chosen, chars));
            if (!chosen.equals(raw.toString())) {
                wordCandidates.add(new Candidate(raw.toString(), chars));
            }
            int first = word.get(0).first;
            int last = word.get(word.size() - 1).last;
            if (!segments.isEmpty()) {
                int previousLast = segments.get(segments.size() - 1).last;
                List<Candidate> space = new ArrayList<Candidate>();
                space.add(single(" "));
                segments.add(new Segment(previousLast, first, space));
                text.append(' ');
            }
            segments.add(new Segment(first, last, wordCandidates));
            text.append(chosen);
        }
        return new Candidate(text.toString(), segments);
    }

    /** The lexicon word, spelt by one close label per character, with the smallest total distance. */
    private static String bestWord(List<List<Match>> options, Set<String> lexicon) {
        String[] best = { null };
        double[] bestDistance = { Double.MAX_VALUE };
        spell(options, 0, "", 0, lexicon, best, bestDistance);
        return best[0];
    }

    private static void spell(List<List<Match>> options, int index, String prefix, double distance, Set<String> lexicon,
            String[] best, double[] bestDistance) {
        if (distance >= bestDistance[0]) {
            return;
        }
        if (index == options.size()) {
            if (lexicon.contains(prefix.toLowerCase(Locale.ROOT))) {
                best[0] = prefix;
                bestDistance[0] = distance;
            }
            return;
        }
        List<Match> m = options.get(index);
        double top = m.isEmpty() ? 0 : m.get(0).distance;
        for (Match option : m) {
            // only labels about as close as the best one are read into a word
            if (option.distance <= top * 1.5 + 0.5) {
                spell(options, index + 1, prefix + option.label, distance + option.distance, lexicon, best, bestDistance);
            }
        }
    }

    private static void collect(List<InkData> collectors, String label, Group g) {
        for (InkData c : collectors) {
            synchronized (c) {
                c.glyphs.add(new InkData.Glyph(label, new ArrayList<float[][]>(g.ink)));
            }
        }
    }
}
