/*
 * Abstract base for background tasks that puts the owning activity into its loading state before
 * the work starts, leaving the background work and result handling to subclasses.
 */
package com.ixvelor.intnet;

import android.os.AsyncTask;

import com.pelneren.tytraffic.activity.BaseActivity;

public abstract class MyAsyncTask<T, P, R> extends AsyncTask<T, P, R> {
    BaseActivity ctx;
    boolean isDialogShowAway;
    public MyAsyncTask(BaseActivity ctx,boolean isDialogShowAway) {
        this.ctx = ctx;
        this.isDialogShowAway = isDialogShowAway;
    }
    
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the activity's loading indicator shows
        // first.
        ctx.startLoading();
    }

    @Override
    protected void onProgressUpdate(P... values) {
        super.onProgressUpdate(values);
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
