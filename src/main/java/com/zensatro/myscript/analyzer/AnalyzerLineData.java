/*
 * Immutable segment between two points. Equality, hashing and text form all delegate to the two
 * AnalyzerPointData values in order, so a segment and its reverse are not equal.
 */
package com.zensatro.myscript.analyzer;

/**
 * <p>
 * Representation of Line data, i.e. geometry of a line.
 * </p>
 */
public final class AnalyzerLineData {
    private final AnalyzerPointData p1;
    private final AnalyzerPointData p2;

    /**
     * Rejecting nulls here lets equals, hashCode and toString dereference p1 and p2 without
     * further checks.
     */
    AnalyzerLineData(final AnalyzerPointData p1, final AnalyzerPointData p2)
            throws NullPointerException {
        if (p1 == null) {
            throw new NullPointerException("invalid p1: null is not allowed");
        }
        if (p2 == null) {
            throw new NullPointerException("invalid p2: null is not allowed");
        }
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public final boolean equals(final Object object) {
        return object == this
                || (object != null
                        && object.getClass() == this.getClass()
                        && this.p1.equals(((AnalyzerLineData) object).p1) && this.p2
                        .equals(((AnalyzerLineData) object).p2));
    }

    public final AnalyzerPointData getP1() {
        return this.p1;
    }

    public final AnalyzerPointData getP2() {
        return this.p2;
    }

    @Override
    public final int hashCode() {
        // Because p1 is folded in before p2, swapping the endpoints generally changes the hash.
        return (this.p1.hashCode() + 629) * 37 + this.p2.hashCode();
    }

    @Override
    public final String toString() {
        // Points (1,2) and (3,4) print as ((1.0,2.0)-(3.0,4.0)).
        return new StringBuffer().append('(').append(this.p1).append('-')
                .append(this.p2).append(')').toString();
    }
}
