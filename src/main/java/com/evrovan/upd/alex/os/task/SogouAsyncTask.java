package com.evrovan.upd.alex.os.task;

import android.os.AsyncTask;

/**
 * Background task base of the http handlers.
 */
public abstract class SogouAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
