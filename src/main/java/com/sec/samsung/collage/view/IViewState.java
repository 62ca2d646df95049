/*
 * Declares the callbacks a view state implements: setup through initialize and onCreate, result
 * delivery, options-menu creation, preparation and selection, back handling, and pause, resume and
 * destroy, all returning void.
 */
package com.sec.samsung.collage.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public interface IViewState {
    public void initialize(Context context, Bundle state);
    public void onCreate(Bundle savedInstanceState);
    public void onStateResult(int requestCode, int resultCode, Intent data);
    public void onCreateOptionsMenu(Menu menu);
    public void onPrepareOptionMenu(Menu menu);
    public void onOptionsItemSelected(MenuItem item);
    public void onBackPressed();
    public void onPause();
    public void onResume();
    public void onDestroy();
}
