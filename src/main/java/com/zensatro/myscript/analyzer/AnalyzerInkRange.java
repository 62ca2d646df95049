/*
 * Immutable value holding a stroke index and a first and last point. It is compared and hashed
 * field by field, so two ranges with the same three values can stand in for each other as map keys
 * or set members.
 */
package com.zensatro.myscript.analyzer;

/**
 * <p>
 * Representation of a range of ink points referenced by a stroke and an element.
 * </p>
 */
public final class AnalyzerInkRange {
    private final float firstPoint;
    private final float lastPoint;
    private final int stroke;

    /**
     * Package-private, so ranges are built only inside this package. Values are stored exactly as
     * given, with no range or ordering checks.
     */
    AnalyzerInkRange(final int stroke, final float firstPoint,
            final float lastPoint) {
        this.stroke = stroke;
        this.firstPoint = firstPoint;
        this.lastPoint = lastPoint;
    }

    @Override
    public final boolean equals(final Object object) {
        // Matching the exact class rather than using instanceof keeps equality symmetric. The
        // class is final, so the two behave the same here anyway.
        return object == this
                || (object != null
                        && object.getClass() == this.getClass()
                        && this.stroke == ((AnalyzerInkRange) object).stroke
                        && this.firstPoint == ((AnalyzerInkRange) object).firstPoint
                        && this.lastPoint == ((AnalyzerInkRange) object).lastPoint);
    }

    public final float getFirstPoint() {
        return this.firstPoint;
    }

    public final float getLastPoint() {
        return this.lastPoint;
    }

    public final int getStroke() {
        return this.stroke;
    }

    @Override
    public final int hashCode() {
        // Starts from the stroke, then multiplies by 37 and adds the raw bit pattern of each float
        // in turn. Swapping firstPoint and lastPoint therefore changes the hash.
        return ((629 + this.stroke) * 37 + Float.floatToIntBits(this.firstPoint))
                * 37 + Float.floatToIntBits(this.lastPoint);
    }

    @Override
    public final String toString() {
        // For stroke 3 and points 0.0 and 12.0 this yields "3:0.0-12.0".
        return new StringBuffer().append(this.stroke).append(':')
                .append(this.firstPoint).append('-').append(this.lastPoint)
                .toString();
    }
}
