/* Stand-in for the recognition engine's ShapeSegment (vendor handwriting SDK, shape module). */
package com.zensatro.myscript.shape;

/** The strokes a recognised shape was drawn with, from its first to its last stroke. */
public final class ShapeSegment {
    private final int firstStroke;
    private final int lastStroke;

    public ShapeSegment(int firstStroke, int lastStroke) {
        this.firstStroke = firstStroke;
        this.lastStroke = lastStroke;
    }

    public int getFirstStroke() {
        return firstStroke;
    }

    public int getLastStroke() {
        return lastStroke;
    }
}
