package com.velrevio.babykicks.util.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.velrevio.babykicks.constant.Constants;
import com.velrevio.babykicks.util.ZipUtils;
import com.velrevio.babykicks.util.dropbox.sdk.DbxClient;
import com.velrevio.babykicks.util.dropbox.sdk.model.files.FileMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Backs up off the UI thread: zips the live database and its journal, if any, into the local zip
 * and uploads it under its own name into the Dropbox folder ("" is the root). The callback runs
 * on the UI thread.
 */
public class DropboxUploadTask extends AsyncTask<String, Void, FileMetadata> {
    private final DbxClient client;
    private final Callback callback;
    private Exception exception;

    public interface Callback {
        void onUploaded(FileMetadata fileMetadata);

        void onError(Exception e);
    }

    public DropboxUploadTask(Context context, DbxClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        try {
            File zipFile = new File(params[0]);
            ZipUtils.zip(zipFile.getPath(), Constants.dbpath,
                    Constants.dbfile + File.separator + Constants.journalpath);
            try (InputStream in = new FileInputStream(zipFile)) {
                return client.upload(params[1] + "/" + zipFile.getName(), in);
            }
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onUploaded(result);
        }
    }
}
