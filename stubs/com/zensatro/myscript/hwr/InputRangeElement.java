/* Stand-in for the recognition engine's input range element (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

/** A run of the input from its first to its last item, both included. */
public final class InputRangeElement {
    private final InputItemLocator first;
    private final InputItemLocator last;

    InputRangeElement(InputItemLocator first, InputItemLocator last) {
        this.first = first;
        this.last = last;
    }

    public InputItemLocator getFirst() {
        return first;
    }

    public InputItemLocator getLast() {
        return last;
    }
}
