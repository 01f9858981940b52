/*
 * Runs one Dropbox download per execute: doInBackground writes the file of the first FileMetadata
 * and stores any failure in the exception field, and onPostExecute reads that field to pick which
 * callback to call.
 */
package com.velrevio.babykicks.util.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.util.dropbox.sdk.DbxClient;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads a backup off the UI thread to Constants.downpath/Constants.zipname, where the restore
 * unzips it; the callback runs on the UI thread.
 */
public class DownloadFileTask extends AsyncTask<FileMetadata, Void, File> {
    private final DbxClient client;
    private final Callback callback;
    private Exception exception;

    public interface Callback {
        void onDownloaded(File result);

        void onError(Exception e);
    }

    public DownloadFileTask(Context context, DbxClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(FileMetadata... params) {
        try {
            File file = new File(Constants.downpath, Constants.zipname);
            // Creates the download folder if it is missing, so the FileOutputStream can open the
            // file.
            file.getParentFile().mkdirs();
            // Try-with-resources closes the file even when the download throws; an earlier backup
            // at the same path is overwritten.
            try (OutputStream out = new FileOutputStream(file)) {
                client.download(params[0].getPath(), out);
            }
            return file;
        } catch (Exception e) {
            // Any exception, including one from a missing params[0], is kept instead of thrown,
            // because a throw on the worker thread would never reach the callback.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        // An error takes precedence; a null result only comes with a stored exception, so
        // onDownloaded always gets the written file.
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onDownloaded(result);
        }
    }
}
