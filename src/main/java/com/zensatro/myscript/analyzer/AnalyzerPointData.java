/*
 * Immutable 2D float coordinate that serves as the building block of line and text-line geometry,
 * with value-based equality and hashing.
 */
package com.zensatro.myscript.analyzer;

/**
 * <p>
 * Representation of the 2D coordinates of a point in an analyzer element.
 * </p>
 */
public final class AnalyzerPointData {
    private final float x;
    private final float y;

    /**
     * Unlike the other data classes here, this constructor is public, so callers outside the
     * package can build points themselves.
     */
    public AnalyzerPointData(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(final Object object) {
        return object == this
                || (object != null
                        && object.getClass() == this.getClass()
                        && this.x == ((AnalyzerPointData) object).x && this.y == ((AnalyzerPointData) object).y);
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    @Override
    public final int hashCode() {
        // Hashes the float bit patterns in x-then-y order. For example, (0.0, 0.0) gives (0 + 629)
        // * 37 + 0 = 23273.
        return (Float.floatToIntBits(this.x) + 629) * 37
                + Float.floatToIntBits(this.y);
    }

    @Override
    public final String toString() {
        return new StringBuffer().append('(').append(this.x).append(',')
                .append(this.y).append(')').toString();
    }
}
