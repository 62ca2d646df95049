/*
 * Holds a list of candidate strings and a rectangle, handing them out either as live references or
 * as fresh copies depending on the method used.
 */
package com.samsung.android.strokemanager.data;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class CandidateData {
    private List<String> candidate;
    private RectF rectF;

    public CandidateData(){
        candidate = null;
        rectF = null;
        candidate = new ArrayList<String>();
        rectF = new RectF();
    }
    /**
     * Copies each string and the four edges, so later edits to the caller's list or rectangle do
     * not reach this object.
     */
    public CandidateData (List<String> candidate, RectF rectF){
        this.candidate = new ArrayList<String>();
        this.rectF = new RectF();
        for (int i = 0; i < candidate.size(); i++){
            this.candidate.add(candidate.get(i));
        }
        this.rectF.left = rectF.left;
        this.rectF.top = rectF.top;
        this.rectF.right = rectF.right;
        this.rectF.bottom = rectF.bottom;
    }
    /**
     * Unlike the copying constructor, this keeps the caller's own objects, so the caller's later
     * edits show through here.
     */
    public void change (List<String> candidate, RectF rectF){
        this.candidate = candidate;
        this.rectF = rectF;
    }
    public List<String> getCandidate() {
        return candidate;
    }
    public RectF getRectF(){
        return rectF;
    }
    public void setCandidate(List<String> candidate){
        this.candidate = candidate;
    }
    /**
     * Writes into the held rectangle rather than replacing it, so a reference taken earlier from
     * getRectF sees the new edges.
     */
    public void setRectF(RectF rectF){
        this.rectF.left = rectF.left;
        this.rectF.top = rectF.top;
        this.rectF.right = rectF.right;
        this.rectF.bottom = rectF.bottom;
    }
    /**
     * Returns a new list, so callers may add or remove items without changing the stored
     * candidates.
     */
    public List<String> getCandidateList(){
        List<String> tmpList;
        tmpList = new ArrayList<String>();
        for (int i = 0; i < candidate.size(); i++){
            tmpList.add(candidate.get(i));
        }
        return tmpList;
    }
    /**
     * For edges 1, 2, 3 and 4 this gives "1.0,2.0,3.0,4.0".
     */
    public String getRectFString(){
        String rect;
        rect = new StringBuilder().append(Float.toString(rectF.left)).append(",")
                .append(Float.toString(rectF.top)).append(",")
                .append(Float.toString(rectF.right)).append(",")
                .append(Float.toString(rectF.bottom)).toString();
        return rect;
    }
}
