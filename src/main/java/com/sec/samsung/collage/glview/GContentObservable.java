/*
 * Keeps a list of GContentObserver callbacks and broadcasts change notifications to each of them.
 * A change can cover the whole data set or one index with an extra parameter. Both notify methods
 * iterate while holding the lock on mObservers, which Observable's register and unregister also
 * use.
 */
package com.sec.samsung.collage.glview;

import android.database.Observable;

public class GContentObservable extends Observable<GContentObserver> {
    @Override
    public void registerObserver(GContentObserver observer) {
        super.registerObserver(observer);
    }

    /**
     * Passes Index and parm unchanged to every registered observer, in registration order.
     */
    public void notifyDataSetChanged(int Index, int parm) {
        synchronized(mObservers) {
            for (GContentObserver observer: mObservers) {
                observer.onChanged(Index, parm);
            }
        }
    }

    public void notifyDataSetChanged() {
        synchronized(mObservers) {
            for (GContentObserver observer: mObservers) {
                observer.onChanged();
            }
        }
    }
}
