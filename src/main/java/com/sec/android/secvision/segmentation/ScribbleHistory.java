/*
 * Keeps an undo/redo history of scribble paths: the list itself holds applied paths and a stack
 * holds undone ones. add appends and clears the redo stack, undo moves the last path onto the
 * stack, and redo moves it back with super.add so remaining redo entries survive.
 */
package com.sec.android.secvision.segmentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

class ScribbleHistory extends ArrayList<ScribblePath> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Stack<ScribblePath> redoStack = new Stack<ScribblePath>();

    public boolean canUndo() {
        // Needs at least two paths, so the first entry is never offered for undo.
        return this.size() > 1;
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        ScribblePath tempPath = popLast();
        redoStack.push(tempPath);
    }

    public void redo() {
        // Stack.pop throws EmptyStackException when nothing was undone; callers check canRedo
        // first.
        ScribblePath tempPath = redoStack.pop();
        super.add(tempPath);
    }

    public ScribblePath getLast() {
        int idx = this.size() - 1;
        ScribblePath path;
        if (idx < 0) {
            path = null;
        } else {
            path = this.get(idx);
        }
        return path;
    }

    public void removeLast() {
        int idx = this.size() - 1;
        if (idx >= 0) {
            this.remove(idx);
        }
    }

    public ScribblePath popLast() {
        // Returns null on an empty history, and removeLast then does nothing.
        ScribblePath path = getLast();
        removeLast();

        return path;
    }

    @Override
    public boolean add(ScribblePath newPath) {
        super.add(newPath);

        // Add a new path, then clear all redo paths.
        redoStack.clear();

        return true;
    }

    public String dump() {
        StringBuffer buf = new StringBuffer();
        buf.append("history size: " + this.size());
        buf.append(", ");
        buf.append("redo stack size: " + redoStack.size());
        return buf.toString();
    }
}
