/* Stand-in for the recognition engine's input range (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

/** The part of the input a segment was read from. */
public final class InputRange {
    private final InputRangeElement[] elements;

    InputRange(InputRangeElement[] elements) {
        this.elements = elements;
    }

    public InputRangeElement[] getElements() {
        return elements.clone();
    }
}
