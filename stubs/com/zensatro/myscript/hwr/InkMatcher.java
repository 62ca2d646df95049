/* Part of the recognition engine stand-in (vendor handwriting SDK): shape matching of ink against the
 * labelled samples of the attached knowledge. */
package com.zensatro.myscript.hwr;

import java.util.List;

/**
 * Point-cloud matching: a sample and the ink are both resampled to N points along their
 * strokes, moved to their centroid and scaled by their larger side, and compared by a greedy
 * nearest-point pairing; a smaller distance is a closer shape.
 */
final class InkMatcher {
    static final int N = 32;

    private InkMatcher() {
    }

    /** The normalised cloud of some strokes, as x0,y0,x1,y1... */
    static float[] cloud(List<float[][]> strokes) {
        double total = 0;
        for (float[][] s : strokes) {
            total += length(s);
        }
        float[] out = new float[N * 2];
        int n = 0;
        int remaining = N;
        for (int si = 0; si < strokes.size(); si++) {
            float[][] s = strokes.get(si);
            int share = si == strokes.size() - 1 ? remaining
                    : Math.max(1, (int) Math.round(N * (total > 0 ? length(s) / total : 1.0 / strokes.size())));
            share = Math.min(share, remaining - (strokes.size() - 1 - si));
            if (share <= 0) {
                continue;
            }
            remaining -= share;
            double len = length(s);
            for (int k = 0; k < share; k++) {
                double at = share == 1 ? 0 : len * k / (share - 1);
                float[] p = pointAt(s, at);
                out[n * 2] = p[0];
                out[n * 2 + 1] = p[1];
                n++;
            }
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, out[i * 2]);
            maxX = Math.max(maxX, out[i * 2]);
            minY = Math.min(minY, out[i * 2 + 1]);
            maxY = Math.max(maxY, out[i * 2 + 1]);
            cx += out[i * 2];
            cy += out[i * 2 + 1];
        }
        cx /= n;
        cy /= n;
        float scale = Math.max(Math.max(maxX - minX, maxY - minY), 1e-3f);
        float[] cloud = new float[n * 2];
        for (int i = 0; i < n; i++) {
            cloud[i * 2] = (out[i * 2] - cx) / scale;
            cloud[i * 2 + 1] = (out[i * 2 + 1] - cy) / scale;
        }
        return cloud;
    }

    private static double length(float[][] s) {
        double d = 0;
        for (int i = 1; i < s[0].length; i++) {
            d += Math.hypot(s[0][i] - s[0][i - 1], s[1][i] - s[1][i - 1]);
        }
        return d;
    }

    private static float[] pointAt(float[][] s, double at) {
        double d = 0;
        for (int i = 1; i < s[0].length; i++) {
            double step = Math.hypot(s[0][i] - s[0][i - 1], s[1][i] - s[1][i - 1]);
            if (d + step >= at && step > 0) {
                double t = (at - d) / step;
                return new float[] { (float) (s[0][i - 1] + t * (s[0][i] - s[0][i - 1])),
                        (float) (s[1][i - 1] + t * (s[1][i] - s[1][i - 1])) };
            }
            d += step;
        }
        int last = s[0].length - 1;
        return new float[] { s[0][last], s[1][last] };
    }

    /** Greedy cloud distance, tried from several starting points, the smaller of both ways. */
    static double distance(float[] a, float[] b) {
        return Math.min(cloudDistance(a, b), cloudDistance(b, a));
    }

    private static double cloudDistance(float[] a, float[] b) {
        int n = Math.min(a.length, b.length) / 2;
        int step = Math.max(1, (int) Math.sqrt(n));
        double best = Double.MAX_VALUE;
        for (int start = 0; start < n; start += step) {
            boolean[] matched = new boolean[n];
            double sum = 0;
            int i = start;
            do {
                double min = Double.MAX_VALUE;
                int index = -1;
                for (int j = 0; j < n; j++) {
                    if (!matched[j]) {
                        double d = Math.hypot(a[i * 2] - b[j * 2], a[i * 2 + 1] - b[j * 2 + 1]);
                        if (d < min) {
                            min = d;
                            index = j;
                        }
                    }
                }
                matched[index] = true;
                double weight = 1 - ((i - start + n) % n) / (double) n;
                sum += weight * min;
                i = (i + 1) % n;
            } while (i != start);
            best = Math.min(best, sum);
        }
        return best;
    }
}
