/*
 * One-shot AsyncTask that runs the connectivity check in the background and hands the answer to a
 * callback on the main thread.
 */
package com.fentaza.exercises.utilsExercises;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Checks the connection off the main thread and answers on it.
 */
public class InternetAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public interface AsyncResult {
        void onResult(boolean network);
    }

    private final Context context;
    private final AsyncResult result;

    private InternetAsyncTask(Context context, AsyncResult result) {
        // Only the application context is kept, so an activity that starts the check is not held
        // alive while the check runs.
        this.context = context.getApplicationContext();
        this.result = result;
    }

    public static InternetAsyncTask newInstance(Context context, AsyncResult result) {
        return new InternetAsyncTask(context, result);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return new util.Utils(context).bNetwork;
    }

    @Override
    protected void onPostExecute(Boolean network) {
        // Runs on the main thread, so the callback may touch views.
        result.onResult(network);
    }
}
