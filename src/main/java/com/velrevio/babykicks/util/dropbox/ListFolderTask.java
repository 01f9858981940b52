/*
 * Runs listFolder on a background thread for the path in the first parameter, then passes the
 * result or the caught exception to the callback on the UI thread.
 */
package com.velrevio.babykicks.util.dropbox;

import android.os.AsyncTask;

import com.velrevio.babykicks.util.dropbox.sdk.DbxClient;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.ListFolderResult;

/**
 * Lists a Dropbox folder off the UI thread; the callback runs on the UI thread.
 */
public class ListFolderTask extends AsyncTask<String, Void, ListFolderResult> {
    private final DbxClient client;
    private final Callback callback;
    /**
     * Set only in doInBackground; when it is set, onPostExecute calls onError and skips onListed.
     */
    private Exception exception;

    public interface Callback {
        void onListed(ListFolderResult result);

        void onError(Exception e);
    }

    public ListFolderTask(DbxClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {
        try {
            // Any exception is caught and kept rather than ending the worker, including one from
            // an empty params array.
            return client.listFolder(params[0]);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onListed(result);
        }
    }
}
