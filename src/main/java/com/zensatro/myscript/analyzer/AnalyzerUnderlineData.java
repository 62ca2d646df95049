/*
 * Immutable pair of character positions marking where an underline starts and ends within its
 * text, with value-based equality.
 */
package com.zensatro.myscript.analyzer;

/**
 * <p>
 * Representation of the characters supporting an Underline.
 * </p>
 */
public final class AnalyzerUnderlineData {
    private final int firstCharacter;
    private final int lastCharacter;

    /**
     * Positions are stored as given; nothing here enforces that firstCharacter is at most
     * lastCharacter.
     */
    AnalyzerUnderlineData(final int firstCharacter, final int lastCharacter) {
        this.firstCharacter = firstCharacter;
        this.lastCharacter = lastCharacter;
    }

    @Override
    public final boolean equals(final Object object) {
        return object == this
                || (object != null
                        && object.getClass() == this.getClass() && this.firstCharacter == ((AnalyzerUnderlineData) object).firstCharacter && this.lastCharacter == ((AnalyzerUnderlineData) object).lastCharacter);
    }

    public final int getFirstCharacter() {
        return this.firstCharacter;
    }

    public final int getLastCharacter() {
        return this.lastCharacter;
    }

    @Override
    public final int hashCode() {
        // For characters 4 and 9: (629 + 4) * 37 + 9 = 23430.
        return (629 + this.firstCharacter) * 37 + this.lastCharacter;
    }

    @Override
    public final String toString() {
        // The same pair prints as "4-9".
        return new StringBuffer().append(this.firstCharacter).append('-')
                .append(this.lastCharacter).toString();
    }
}
