/* Part of the recognition engine stand-in (vendor handwriting SDK): the content of a knowledge resource or
 * profile, read from the resource files that the resource manager host serves. */
package com.zensatro.myscript.internal.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A resource file is UTF-8 text: a first line "VORES kind", then "word w" lines (linguistic
 * knowledge) and "glyph label x,y x,y ; x,y ..." lines (one labelled ink sample, strokes split
 * by ';', label as hex code points joined by '+').
 */
public final class InkData {
    public static final String ALPHABET = "alphabet";
    public static final String LINGUISTIC = "linguistic";
    public static final String SYMBOLS = "symbols";
    public static final String ANALYZER = "analyzer";
    public static final String PROFILE = "profile";

    /** One labelled ink sample. */
    public static final class Glyph {
        public final String label;
        public final List<float[][]> strokes;

        public Glyph(String label, List<float[][]> strokes) {
            this.label = label;
            this.strokes = strokes;
        }
    }

    public final String kind;
    public final List<Glyph> glyphs = new ArrayList<Glyph>();
    public final List<String> words = new ArrayList<String>();

    public InkData(String kind) {
        this.kind = kind;
    }

    public static InkData read(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String header = in.readLine();
            if (header == null || !header.startsWith("VORES ")) {
                throw new IOException("not an engine resource: " + file);
            }
            InkData data = new InkData(header.substring(6).trim());
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("word ")) {
                    data.words.add(line.substring(5).trim());
                } else if (line.startsWith("glyph ")) {
                    data.glyphs.add(parseGlyph(line.substring(6).trim()));
                }
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static Glyph parseGlyph(String text) throws IOException {
        int space = text.indexOf(' ');
        if (space < 0) {
            throw new IOException("glyph without ink: " + text);
        }
        StringBuilder label = new StringBuilder();
        for (String cp : text.substring(0, space).split("\\+")) {
            label.appendCodePoint(Integer.parseInt(cp, 16));
        }
        List<float[][]> strokes = new ArrayList<float[][]>();
        for (String stroke : text.substring(space + 1).split(";")) {
            String[] points = stroke.trim().split("\\s+");
            float[][] xy = new float[2][points.length];
            for (int i = 0; i < points.length; i++) {
                String[] p = points[i].split(",");
                xy[0][i] = Float.parseFloat(p[0]);
                xy[1][i] = Float.parseFloat(p[1]);
            }
            strokes.add(xy);
        }
        return new Glyph(label.toString(), strokes);
    }

    /** The glyph line for a sample, in the form read() takes. */
    public static String glyphLine(String label, List<float[][]> strokes) {
        StringBuilder sb = new StringBuilder("glyph ");
        for (int i = 0; i < label.length(); ) {
            int cp = label.codePointAt(i);
            if (i > 0) {
                sb.append('+');
            }
            sb.append(Integer.toHexString(cp));
            i += Character.charCount(cp);
        }
        sb.append(' ');
        for (int s = 0; s < strokes.size(); s++) {
            if (s > 0) {
                sb.append(" ; ");
            }
            float[][] xy = strokes.get(s);
            for (int i = 0; i < xy[0].length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(xy[0][i]).append(',').append(xy[1][i]);
            }
        }
        return sb.toString();
    }
}
