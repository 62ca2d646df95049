/* Stand-in for the recognition engine's input locator (vendor handwriting SDK). */
package com.zensatro.myscript.hwr;

/** The place of an item of the input: its stroke (component) index. */
public final class InputItemLocator {
    private final int componentIndex;

    InputItemLocator(int componentIndex) {
        this.componentIndex = componentIndex;
    }

    public int getComponentIndex() {
        return componentIndex;
    }
}
