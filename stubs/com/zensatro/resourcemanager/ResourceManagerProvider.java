/* Stand-in for the device's handwriting resource manager provider (a vendor host app, not part of this
 * app): it installs the engine folder and the language packs in its own storage and serves their paths.
 * The start command and the tests register it under ResourceManagerContract.AUTHORITY, as the device has
 * it installed. */
package com.zensatro.resourcemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zensatro.myscript.internal.engine.InkData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceManagerProvider extends ContentProvider {
    static final String[] LANGUAGES = { "en_GB", "en_US" };
    private static final String[] WORDS = { "on", "no", "to", "too", "zoo", "ox", "cut", "nut", "lot", "cot" };

    private File root;

    @Override
    public boolean onCreate() {
        root = new File(getContext().getFilesDir(), "resourcemanager");
        try {
            install();
        } catch (IOException e) {
            throw new IllegalStateException("cannot install the handwriting resources", e);
        }
        return true;
    }

    private File engineDir() {
        return new File(root, "engine");
    }

    private File langDir(String lang) {
        return new File(new File(root, "langs"), lang);
    }

    private File akFile(String lang) {
        return new File(langDir(lang), lang + "-ak-cur.lite.res");
    }

    private File lkFile(String lang) {
        return new File(langDir(lang), lang + "-lk-text.lite.res");
    }

    private void install() throws IOException {
        write(new File(engineDir(), "libMyScriptEngine.so"), "handwriting engine library stand-in\n");
        write(new File(engineDir(), "notes.res"), symbols());
        write(new File(engineDir(), "profile.res"), "VORES " + InkData.PROFILE + "\n");
        write(new File(engineDir(), "ank-standard.res"), "VORES " + InkData.ANALYZER + "\n");
        for (String lang : LANGUAGES) {
            write(akFile(lang), alphabet());
            StringBuilder lk = new StringBuilder("VORES " + InkData.LINGUISTIC + "\n");
            for (String w : WORDS) {
                lk.append("word ").append(w).append('\n');
            }
            write(lkFile(lang), lk.toString());
        }
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    // ---- ink samples, in a 100 x 100 box, y down ----

    private static float[][] line(float... xy) {
        float[][] s = new float[2][xy.length / 2];
        for (int i = 0; i < xy.length / 2; i++) {
            s[0][i] = xy[i * 2];
            s[1][i] = xy[i * 2 + 1];
        }
        return s;
    }

    /** Points on an ellipse from one angle to another (degrees, 0 = right, 90 = down). */
    private static float[][] arc(float cx, float cy, float rx, float ry, float from, float to, int points) {
        float[][] s = new float[2][points];
        for (int i = 0; i < points; i++) {
            double a = Math.toRadians(from + (to - from) * i / (points - 1));
            s[0][i] = (float) (cx + rx * Math.cos(a));
            s[1][i] = (float) (cy + ry * Math.sin(a));
        }
        return s;
    }

    private static float[][] join(float[][]... parts) {
        int n = 0;
        for (float[][] p : parts) {
            n += p[0].length;
        }
        float[][] s = new float[2][n];
        int at = 0;
        for (float[][] p : parts) {
            System.arraycopy(p[0], 0, s[0], at, p[0].length);
            System.arraycopy(p[1], 0, s[1], at, p[1].length);
            at += p[0].length;
        }
        return s;
    }

    private static String glyph(int codePoint, float[][]... strokes) {
        return InkData.glyphLine(new String(Character.toChars(codePoint)), Arrays.asList(strokes)) + "\n";
    }

    private static String alphabet() {
        StringBuilder sb = new StringBuilder("VORES " + InkData.ALPHABET + "\n");
        sb.append(glyph('o', arc(50, 50, 50, 50, -90, -450, 24)));
        sb.append(glyph('c', arc(50, 50, 50, 50, -60, -300, 18)));
        sb.append(glyph('l', line(50, 0, 50, 100)));
        sb.append(glyph('-', line(0, 50, 100, 50)));
        sb.append(glyph('/', line(0, 100, 100, 0)));
        sb.append(glyph('\\', line(0, 0, 100, 100)));
        sb.append(glyph('v', line(0, 0, 50, 100, 100, 0)));
        sb.append(glyph('u', join(line(0, 0, 0, 50), arc(50, 50, 50, 50, 180, 0, 12), line(100, 50, 100, 0))));
        sb.append(glyph('n', join(line(0, 100, 0, 50), arc(50, 50, 50, 50, 180, 360, 12), line(100, 50, 100, 100))));
        sb.append(glyph('z', line(0, 0, 100, 0, 0, 100, 100, 100)));
        sb.append(glyph('x', line(0, 0, 100, 100), line(100, 0, 0, 100)));
        sb.append(glyph('t', line(50, 0, 50, 100), line(10, 30, 90, 30)));
        sb.append(glyph('+', line(50, 0, 50, 100), line(0, 50, 100, 50)));
        return sb.toString();
    }

    private static String symbols() {
        StringBuilder sb = new StringBuilder("VORES " + InkData.SYMBOLS + "\n");
        // closed loop
        sb.append(glyph(0xF1000, arc(50, 50, 50, 50, -90, -450, 32)));
        // heart, from its bottom tip round both lobes
        sb.append(glyph(0xF1001, join(line(50, 100, 5, 50), arc(27, 30, 24, 28, 150, 360, 10),
                arc(73, 30, 24, 28, 180, 390, 10), line(95, 50, 50, 100))));
        // smiling face
        sb.append(glyph(0xF1002, arc(50, 50, 50, 50, -90, -450, 24), line(35, 30, 35, 38), line(65, 30, 65, 38),
                arc(50, 55, 25, 20, 20, 160, 10)));
        // five-pointed star in one stroke
        float[] star = new float[12];
        for (int i = 0; i < 6; i++) {
            double a = Math.toRadians(-90 + 144 * i);
            star[i * 2] = (float) (50 + 50 * Math.cos(a));
            star[i * 2 + 1] = (float) (50 + 50 * Math.sin(a));
        }
        sb.append(glyph(0xF1003, line(star)));
        // check mark
        sb.append(glyph(0xF1004, line(0, 60, 35, 100, 100, 0)));
        // question mark
        sb.append(glyph(0xF1005, join(arc(50, 25, 30, 25, 180, 400, 12), line(60, 50, 50, 75)), line(50, 95, 50, 100)));
        // sharp
        sb.append(glyph(0xF1006, line(40, 0, 30, 100), line(70, 0, 60, 100), line(0, 35, 100, 35), line(0, 70, 100, 70)));
        return sb.toString();
    }

    // ---- queries ----

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && "engine".equals(path.get(0))) {
            MatrixCursor c = new MatrixCursor(new String[] { "path" });
            c.addRow(new Object[] { engineDir().getAbsolutePath() });
            return c;
        }
        if (path.isEmpty() || !"langs".equals(path.get(0))) {
            return null;
        }
        if (path.size() == 1) {
            MatrixCursor c = new MatrixCursor(new String[] { "lang" });
            for (String lang : LANGUAGES) {
                c.addRow(new Object[] { lang });
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] { "resource" });
        String lang = path.get(1);
        if (path.size() == 3 && Arrays.asList(LANGUAGES).contains(lang)) {
            List<File> files = new ArrayList<File>();
            String type = path.get(2);
            if ("langfile".equals(type) || "ak".equals(type)) {
                files.add(akFile(lang));
            } else if ("lk".equals(type)) {
                files.add(lkFile(lang));
            }
            for (File f : files) {
                c.addRow(new Object[] { f.getAbsolutePath() });
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the resource manager is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the resource manager is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the resource manager is read-only");
    }
}
